/*
 * Robolectric tests for how ActivitySettings moves values between shared preferences and the
 * static fields of AppSett, AppConfig and AddData. One test walks the settings screen from the
 * main menu, and the others call the static read and write methods directly, then check the
 * statics or the stored rows. Every test shares those statics, so freshStart gives each test a
 * newly opened database with no current vehicle, and closeAll resets the pro flag and closes the
 * database.
 */
package kb2.soft.carexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.database.DB;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.obj.ItemVeh;
import kb2.soft.carexpenses.obj.menu.Place;
import kb2.soft.carexpenses.obj.sett.ItemSettCard;
import kb2.soft.carexpenses.obj.sett.ItemSettCards;
import kb2.soft.carexpenses.obj.sett.ItemSettFilter;

/** The settings screen and the preferences the app reads and writes through ActivitySettings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application context; every preference and database access in these tests
     * goes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() {
        // The statics outlive a test: each test opens a database of its own.
        AddData.db = new DB(context);
        AddData.db.open();
        // No current vehicle is carried over from an earlier test; tests that need one set it or
        // create it themselves.
        AddData.CURRENT_VEH = null;
    }

    @After
    public void closeAll() {
        // The last test sets pro through a context whose app name reads as the pro name; resetting
        // it keeps later tests from seeing it on.
        AppConfig.pro = false;
        // The start leaves the database open; the next test finds it closed.
        for (int i = 0; i < 8; i++) AddData.closeDB();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so fragment transactions and posted work
        // finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateFormatChangesOnceTheSettingsAreLeft() {
        // setup runs the activity through create, start and resume.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The first start made a vehicle and made it current.
        assertEquals(context.getString(R.string.veh_restored_title), AddData.CURRENT_VEH.NAME);
        assertEquals(AddData.CURRENT_VEH.ID, AppSett.selected_vehicle_id);
        shadowOf(main).clickMenuItem(R.id.main_menu_settings);
        // The settings activity is built from the intent the menu click recorded, because
        // Robolectric does not start it on its own.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        FragmentSettings root = (FragmentSettings) settings.getFragmentManager().findFragmentById(R.id.llSettingsParent);
        ListView list = root.getView().findViewById(android.R.id.list);
        // Clicking row 3 of the root list opens the nested preference screen, added under the tag
        // TAG_NESTED, that holds the date format.
        list.performItemClick(null, 3, 0);
        idle();
        NestedPreferencesFragment nested = (NestedPreferencesFragment) settings.getFragmentManager().findFragmentByTag("TAG_NESTED");
        ListPreference format = (ListPreference) nested.findPreference(context.getString(R.string.sett_date_format));
        format.setValue("2");
        // Setting the value only stores the preference; AppSett keeps the old format until the
        // settings are left.
        assertEquals(0, AppSett.date_format);

        settings.onBackPressed();
        idle();
        // The first back press only pops the nested screen, so the back stack is empty and the
        // activity stays open.
        assertEquals(0, settings.getFragmentManager().getBackStackEntryCount());
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        // The second back press closes the activity and rereads the preferences: the new format
        // reaches AppSett and NEED_UPD_F_FUEL is raised.
        assertEquals(2, AppSett.date_format);
        assertTrue(AddData.NEED_UPD_F_FUEL);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void filterAndCardsReadBackAsWritten() {
        AddData.CURRENT_VEH = new ItemVeh(context);
        AppSett.FILTER[3].setCategoriesFilter(Arrays.asList(7, 2, 5));
        AppSett.StatFuelCards[1].setCards(Arrays.asList(new ItemSettCard(6), new ItemSettCard(3)));
        AppSett.StatExpCards[4].setCards(Arrays.<ItemSettCard>asList());
        // Round trip: write every setting, then replace two entries with empty objects, so only
        // values that came back from storage can pass. StatExpCards[4] keeps its empty list, which
        // the read replaces with its default.
        ActivitySettings.writePreference(context);
        AppSett.FILTER[3] = new ItemSettFilter();
        AppSett.StatFuelCards[1] = new ItemSettCards();
        ActivitySettings.readPreference(context);

        assertEquals(Arrays.asList(7, 2, 5), AppSett.FILTER[3].getFilterCategories());
        assertEquals("6,3", AppSett.StatFuelCards[1].getSettStatString());
        // The page's place is restored along with the card ids.
        assertEquals(Place.T_MENU_STAT_FUEL, AppSett.StatFuelCards[1].getPlace());
        // A page stored without cards gets the default one: the period numbered as the page.
        assertEquals("4", AppSett.StatExpCards[4].getSettStatString());
    }

    @Test
    public void tripCostFollowsItsBasisAndTheVehicleMileageUnit() {
        ItemVeh veh = new ItemVeh(context);
        veh.CURRENCY = "EUR";
        veh.add();
        AddData.CURRENT_VEH = veh;
        ActivitySettings.write_vehicle_preferences(context);
        // Writing and reading the vehicle preferences first brings the new vehicle's EUR currency
        // into the unit strings checked below.
        ActivitySettings.read_vehicle_preferences(context);
        // basis, the vehicle's mileage unit (0 km, 1 mile), coefficient, unit
        Object[][] cases = {
                {0, 0, 1f, "EUR/km"}, {2, 0, 100f, "EUR/100 km"}, {2, 1, 62.150406f, "EUR/100 km"},
                {4, 1, 1f, "EUR/mi"}, {4, 0, 1.609f, "EUR/mi"}, {7, 0, 1609f, "EUR/1000 mi"}};
        // Each case stores the basis as a string, switches the vehicle's mileage unit and rereads:
        // basis 2 on a mile vehicle gives 100 / 1.609 = 62.150406, and basis 7 on a km vehicle
        // gives 1000 * 1.609 = 1609.
        for (Object[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.sett_calc_trip_cost), String.valueOf(c[0])).commit();
            AddData.CURRENT_VEH.MIL_UNIT = (Integer) c[1];
            ActivitySettings.readPreference(context);
            // The delta is 0, so the coefficients must match exactly.
            assertEquals(((Float) c[2]).floatValue(), AppSett.calc_trip_cost_coef, 0);
            assertEquals(c[3], AppSett.unit_trip_cost);
        }
    }

    /**
     * Stores a refill with the given fuel type and tank and returns it with its new ID.
     */
    private static ItemRefill refill(int fuelType, int tank) {
        ItemRefill refill = new ItemRefill();
        refill.ID_FUELTYPE = fuelType;
        refill.CURRENT_TANK = tank;
        refill.NEED_RECALC_MILEAGE = false;
        refill.add();
        return refill;
    }

    private static int tankOf(ItemRefill refill) {
        AddData.openDB();
        // Reads the stored row back into the same object, so the returned tank is what the
        // database holds, not what the test last set.
        Cursor c = AddData.db.getFuel(refill.ID);
        c.moveToFirst();
        refill.read(c);
        c.close();
        AddData.closeDB();
        return refill.CURRENT_TANK;
    }

    @Test
    public void refillsMoveToTheTankOfTheirFuelTypeOnceOnly() {
        // Fuel type 4 of a new database goes to the second tank; type 0 is none.
        ItemRefill gas = refill(4, 0);
        ItemRefill trip = refill(0, 2);
        // Reading the vehicle preferences moves the stored refills: the type-4 refill goes from
        // tank 0 to tank 1, and the type-0 refill keeps tank 2.
        ActivitySettings.read_vehicle_preferences(context);
        assertEquals(1, tankOf(gas));
        assertEquals(2, tankOf(trip));

        gas.CURRENT_TANK = 0;
        gas.update();
        // Once a refill has been moved, putting it back into tank 0 by hand makes it stay there on
        // the next read.
        ActivitySettings.read_vehicle_preferences(context);
        assertEquals(0, tankOf(gas));
    }

    @Test
    public void proIsForcedOnOnlyWhenTheAppNameIsTheProName() {
        ActivitySettings.readPreferenceFlags(context);
        ActivitySettings.writePreferenceFlags(context);
        ActivitySettings.readPreferenceFlags(context);
        // Written and read back with the real app name, pro stays off.
        assertFalse(AppConfig.pro);

        final Resources res = context.getResources();
        // A context whose resources answer a lookup of app_name with the pro name; every other
        // string resolves as usual.
        Context proNamed = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return super.getString(id == R.string.app_name ? R.string.app_pro_name : id);
                    }
                };
            }
        };
        // Read through that context, the flags come back with pro on.
        ActivitySettings.readPreferenceFlags(proNamed);
        assertTrue(AppConfig.pro);
    }
}
