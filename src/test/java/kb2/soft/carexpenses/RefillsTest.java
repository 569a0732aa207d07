/*
 * Drives the refill list in ActivityMain and the refill editor ActivityAddRefill through
 * Robolectric. Refills are seeded straight into the database, then the tests check what the list
 * rows, toolbar menu, filter dialog and totals dialog show. Each test rebuilds the static AddData
 * state in setUp and adds one vehicle, to which every seeded refill belongs. Screens are read only
 * after the main looper is drained, because list updates, dialogs and toasts are posted rather
 * than run at once. Editors are built from the intent ActivityMain started, so they get exactly
 * the extras the list passed.
 */
package kb2.soft.carexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.obj.ItemVeh;

/** The refill list of ActivityMain (FragmentFuels) and the refill editor, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class RefillsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The single vehicle of each test, and the ID_VEHICLE of every refill made by refill().
     */
    private ItemVeh car;

    @Before
    public void setUp() {
        // The statics outlive a test: each test starts on a database of its own.
        if (AddData.db != null) for (int i = 0; i < 8; i++) AddData.closeDB();
        // Clearing CURRENT_VEH and FUEL drops the vehicle and the selected refill left by a
        // previous test, and the null db gives getDataBase nothing to reuse.
        AddData.db = null;
        AddData.CURRENT_VEH = null;
        AddData.FUEL = null;
        AddData.getDataBase(context);
        // The vehicle is built with the context and saved with TANK_COUNT 1 before any activity
        // starts.
        car = new ItemVeh(context);
        car.TANK_COUNT = 1;
        car.add();
    }

    @After
    public void tearDown() {
        // The fuel filter lives in static AppSett and the mark filter test changes it. Parsing an
        // empty setting string resets it so the next test does not inherit that change.
        AppSett.FILTER_FUEL.parseSettString("");
    }

    /**
     * Inserts a refill for the test vehicle. Here mark is the stored MARK value, not a spinner
     * position, and tank is the CURRENT_TANK index, 0 or 1 in these tests.
     */
    private ItemRefill refill(int date, int mileage, float volume, float cost, int mark, int tank) {
        ItemRefill refill = new ItemRefill();
        refill.ID_VEHICLE = car.ID;
        refill.DATE = date;
        refill.MILEAGE = mileage;
        refill.VOLUME = volume;
        refill.COST = cost;
        refill.MARK = mark;
        refill.CURRENT_TANK = tank;
        refill.NEED_RECALC_MILEAGE = false;
        refill.add();
        return refill;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityMain startMain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return main;
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The rows the list shows, each as "mileage|volume|cost|fuel type". */
    private static List<String> rows(ActivityMain main) {
        // Idling first lets pending adapter updates bind their rows. A hidden list yields an empty
        // result, and only laid-out children are read, so the result is the rows on screen in
        // display order.
        idle();
        RecyclerView list = main.findViewById(R.id.rvItems);
        List<String> rows = new ArrayList<String>();
        if (list.getVisibility() != View.VISIBLE) return rows;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tvMileage) + "|" + text(row, R.id.tvVolume) + "|" + text(row, R.id.tvCost) + "|" + text(row, R.id.tvFuelType));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Sends one touch event at the row's centre in the list's coordinates. A DOWN followed by an
     * UP makes a tap, and advancing the clock between them makes a long press.
     */
    private static void touch(RecyclerView list, View row, int action) {
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
    }

    /**
     * Opens the info dialog from the menu, takes its message text and dismisses the dialog, so the
     * next action starts with no dialog showing.
     */
    private static String totals(ActivityMain main) {
        menu(main, R.id.fragment_fuel_menu_info);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void refillAddedInTheEditorShowsInTheListAndTheTotalsAndATapEditsIt() {
        refill(20240301, 1000, 40, 60, 10, 0);
        ActivityMain main = startMain();
        // With one refill, the cost total is that refill's 60.
        assertTrue(totals(main).contains("$ 60.00"));

        menu(main, R.id.main_menu_refill_add);
        // The add item starts the editor; it is built from that started intent, and its delete
        // item is hidden because the refill is new.
        ActivityAddRefill editor = Robolectric.buildActivity(ActivityAddRefill.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.edit_menu_delete).isVisible());
        ((EditText) editor.findViewById(R.id.etRefillMileage)).setText("1500");
        ((EditText) editor.findViewById(R.id.etRefillVolume)).setText("30");
        ((EditText) editor.findViewById(R.id.etRefillPrice)).setText("1.5");
        ((EditText) editor.findViewById(R.id.etRefillCost)).setText("45");
        ((EditText) editor.findViewById(R.id.etRefillNote)).setText("Highway");
        // The enabled marks 1, 2, 4, 6, 7, 8, 10, 12: position 6 is a refill to a full tank.
        ((Spinner) editor.findViewById(R.id.spRefillMark)).setSelection(6);
        ((Spinner) editor.findViewById(R.id.spRefillFuelType)).setSelection(1);
        // Saving finishes the editor and toasts the "added" string.
        menu(editor, R.id.edit_menu_save);
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.added), ShadowToast.getTextOfLatestToast());

        // Newest first; 30 l over 500 km give the new row a consumption bar and the older one a void bar.
        List<String> rows = rows(main);
        assertEquals(2, rows.size());
        assertEquals("1500 km|30.00 l|$ 45.00|95", rows.get(0));
        assertEquals("1000 km|40.00 l|$ 60.00|", rows.get(1));
        RecyclerView list = main.findViewById(R.id.rvItems);
        assertEquals(60, ((LinearLayout.LayoutParams) list.getChildAt(0).findViewById(R.id.vBar0).getLayoutParams()).weight, 0);
        assertEquals(0, ((LinearLayout.LayoutParams) list.getChildAt(0).findViewById(R.id.vBarVoid).getLayoutParams()).weight, 0);
        assertEquals(60, ((LinearLayout.LayoutParams) list.getChildAt(1).findViewById(R.id.vBarVoid).getLayoutParams()).weight, 0);
        // The totals are cost 60 + 45 = 105, volume 40 + 30 = 70 and distance 1500 − 1000 = 500
        // km.
        String totals = totals(main);
        assertTrue(totals, totals.contains("$ 105.00") && totals.contains("70.00 l") && totals.contains("500.00 km"));

        // A tap opens the refill with its values; the change is saved and shown.
        touch(list, list.getChildAt(0), MotionEvent.ACTION_DOWN);
        touch(list, list.getChildAt(0), MotionEvent.ACTION_UP);
        editor = Robolectric.buildActivity(ActivityAddRefill.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("1.5", ((EditText) editor.findViewById(R.id.etRefillPrice)).getText().toString());
        assertEquals("Highway", ((EditText) editor.findViewById(R.id.etRefillNote)).getText().toString());
        // The editor loads the tapped refill into AddData.FUEL. Mark position 6 was saved as MARK
        // 10, and fuel type position 1 as ID_FUELTYPE 2, shown as "95" in the row.
        assertEquals(10, AddData.FUEL.MARK);
        assertEquals(2, AddData.FUEL.ID_FUELTYPE);
        ((EditText) editor.findViewById(R.id.etRefillCost)).setText("48");
        menu(editor, R.id.edit_menu_save);
        assertEquals(editor.getString(R.string.edited), ShadowToast.getTextOfLatestToast());
        // Raising the cost from 45 to 48 updates the row and brings the cost total to 60 + 48 =
        // 108.
        assertEquals("1500 km|30.00 l|$ 48.00|95", rows(main).get(0));
        assertTrue(totals(main).contains("$ 108.00"));
    }

    @Test
    public void refillMileageIsStoredThroughTheVehiclesConversion() {
        // The coefficients are saved with update before ActivityMain starts, so the editor works
        // with them.
        car.MILEAGE_COEF_A = 100;
        car.MILEAGE_COEF_B = 1.5f;
        car.MILEAGE_COEF_C = 20;
        car.update();
        ActivityMain main = startMain();
        menu(main, R.id.main_menu_refill_add);
        ActivityAddRefill editor = Robolectric.buildActivity(ActivityAddRefill.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.etRefillMileage)).setText("1200");
        ((EditText) editor.findViewById(R.id.etRefillVolume)).setText("30");
        ((EditText) editor.findViewById(R.id.etRefillCost)).setText("45");
        menu(editor, R.id.edit_menu_save);
        AddData.openDB();
        Cursor c = AddData.db.getFuelAll();
        c.moveToFirst();
        ItemRefill stored = new ItemRefill();
        stored.read(c);
        c.close();
        AddData.closeDB();
        // Read back raw from the table, an entered 1200 is stored as 1670 under coefficients 100,
        // 1.5 and 20.
        assertEquals(1670, stored.MILEAGE);
    }

    @Test
    public void markFilterHidesTheMarksLeftUnchecked() {
        // One refill each with marks 1, 2 and 10; all three are listed before the filter is
        // touched.
        refill(20240301, 1000, 0, 0, 1, 0);
        refill(20240302, 1100, 20, 30, 2, 0);
        refill(20240303, 1200, 25, 35, 10, 0);
        ActivityMain main = startMain();
        assertEquals(3, rows(main).size());

        menu(main, R.id.fragment_fuel_menu_view);
        // The filter is a dialog fragment tagged "dlgFuelPopupFilter" whose list items toggle
        // marks.
        DialogFragment filter = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlgFuelPopupFilter");
        AlertDialog dialog = (AlertDialog) filter.getDialog();
        // Positions 0 and 6 are the trip (1) and the refill to a full tank (10).
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 6, 6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> rows = rows(main);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("1100 km"));
        // The filter kept in AppSett agrees: mark 1 is excluded and mark 2 still included.
        assertFalse(AppSett.FILTER_FUEL.checkMarkIncluding(1));
        assertTrue(AppSett.FILTER_FUEL.checkMarkIncluding(2));
    }

    @Test
    public void tankSwitchShowsThatTanksRecordsOnly() {
        // One refill on tank 0 and one on tank 1.
        refill(20240301, 1000, 40, 60, 2, 0);
        refill(20240302, 1100, 30, 20, 2, 1);
        ActivityMain main = startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.fragment_fuel_menu_tank).isVisible());
        assertEquals(2, rows(main).size());
        // Each press of the tank item moves one step: tank 0 only, then tank 1 only, and the third
        // press shows both again.
        menu(main, R.id.fragment_fuel_menu_tank);
        List<String> rows = rows(main);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("1000 km"));
        menu(main, R.id.fragment_fuel_menu_tank);
        rows = rows(main);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("1100 km"));
        menu(main, R.id.fragment_fuel_menu_tank);
        assertEquals(2, rows(main).size());
    }

    @Test
    public void refillDeletedThroughTheContextMenuLeavesTheList() {
        refill(20240301, 1000, 40, 60, 2, 0);
        ItemRefill last = refill(20240302, 1100, 30, 20, 2, 0);
        ActivityMain main = startMain();
        RecyclerView list = main.findViewById(R.id.rvItems);
        touch(list, list.getChildAt(0), MotionEvent.ACTION_DOWN);
        // Advancing the clock past the long-press timeout, plus 100 ms, between DOWN and UP makes
        // the list treat the touch as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(list, list.getChildAt(0), MotionEvent.ACTION_UP);
        // The long press selects the top row, the newest refill, into AddData.FUEL and shows a
        // two-entry menu.
        assertEquals(last.ID, AddData.FUEL.ID);
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, menu.getListView().getCount());
        // Entry 1 deletes the refill with no further confirmation, as the toast after one idle
        // shows.
        menu.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(main.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        List<String> rows = rows(main);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("1000 km"));
        // The table count shows that the row is deleted, not only hidden from the list.
        AddData.openDB();
        Cursor c = AddData.db.getFuelAll();
        assertEquals(1, c.getCount());
        c.close();
        AddData.closeDB();
    }
}
