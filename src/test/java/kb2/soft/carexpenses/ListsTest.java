/*
 * Builds data straight through the item classes on a database opened in setUp, with one vehicle,
 * Car, as AddData.CURRENT_VEH, then opens the list screens with Robolectric at a fixed 480 by 800
 * layout and reads the rows their RecyclerView has laid out. pattern and expense make patterns
 * with a mileage or month period and expenses dated some days back; AddData.recalc runs again
 * after the data changes wherever a test reads events. AddData.PAT and AddData.cardEvents choose
 * what some screens show, so tests set or clear them before starting those screens.
 */
package kb2.soft.carexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.database.DB;
import kb2.soft.carexpenses.obj.ItemEvent;
import kb2.soft.carexpenses.obj.ItemExp;
import kb2.soft.carexpenses.obj.ItemExpPat;
import kb2.soft.carexpenses.obj.ItemNote;
import kb2.soft.carexpenses.obj.ItemPat;
import kb2.soft.carexpenses.obj.ItemVeh;
import kb2.soft.carexpenses.tool.UtilCalendar;
import kb2.soft.carexpenses.tool.UtilString;

/** The expense lists, the events and the reminder popup, through the activities that show them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AddData.db = new DB(context);
        AddData.db.open();
        // Cleared so no card selection from an earlier test narrows the events shown.
        AddData.cardEvents = null;
        ItemVeh veh = new ItemVeh();
        veh.NAME = "Car";
        veh.add();
        AddData.CURRENT_VEH = veh;
        // Recalculated once the vehicle exists, before any test adds data.
        AddData.recalc(context);
    }

    private static ItemPat pattern(String name, int mileage, int months) {
        ItemPat pat = new ItemPat();
        pat.NAME = name;
        pat.ID_CATEGORY = 1;
        // Period type from the two periods: mileage only 1, months only 2, both 3, neither 0; Oil
        // change with 10000 and 0 gets 1.
        pat.PERIOD_TYPE = mileage > 0 ? (months > 0 ? 3 : 1) : (months > 0 ? 2 : 0);
        pat.PERIOD_MILEAGE = mileage;
        pat.PERIOD_MONTH = months;
        pat.add();
        return pat;
    }

    private static int daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add moves back across month and year ends; the result is yyyyMMdd.
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return UtilCalendar.getDate(cal);
    }

    private static ItemExp expense(String name, int days_ago, int mileage, ItemPat... pats) {
        ItemExp exp = new ItemExp();
        exp.NAME = name;
        // Back to a Calendar at local midnight of that day.
        exp.DATE_CALENDAR = UtilCalendar.getDate(daysAgo(days_ago));
        exp.MILEAGE = mileage;
        for (ItemPat pat : pats) {
            ItemExpPat link = new ItemExpPat();
            // Each link carries both the pattern id and the pattern object.
            link.ID_PATTERN = pat.ID;
            link.PAT = pat;
            exp.EXPPAT_LIST.add(link);
        }
        exp.add();
        return exp;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work posted during setup before the window is laid out.
        shadowOf(activity.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Measure and layout make the RecyclerView create its row views; without them rows() would
        // find no children.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return activity;
    }

    private <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(context, cls));
    }

    /** The rows shown, each as "title | subtitle". */
    private static List<String> rows(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rvItems);
        List<String> rows = new ArrayList<String>();
        // Only rows laid out within the 800 pixels are children, so a longer list is read in part.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvSubTitle)).getText());
        }
        return rows;
    }

    private static EditText editText(View view) {
        // Depth-first: the first EditText met, or null when the tree has none.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText text = editText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<String>();
        // The title is the text before the first " | ".
        for (String row : rows(activity)) titles.add(row.substring(0, row.indexOf(" | ")));
        return titles;
    }

    @Test
    public void searchShowsTheCurrentVehiclesExpensesThatSameSearchMatches() {
        ItemPat oil = pattern("Oil change", 10000, 0);
        ItemPat filter = pattern("Air filter", 0, 0);
        ItemPat wash = pattern("Car wash", 0, 0);
        expense("New filter fitted", 30, 1000, oil);
        expense("Shop visit", 20, 2000, filter);
        expense("Tyres", 10, 3000, wash);
        // An expense of another vehicle, matching by both its name and its Oil change link, which
        // the results must leave out.
        ItemExp other = new ItemExp();
        ItemVeh van = new ItemVeh();
        van.add();
        other.ID_VEHICLE = van.ID;
        other.NAME = "Filter of the van";
        other.EXPPAT_LIST.add(new ItemExpPat());
        other.EXPPAT_LIST.get(0).PAT = oil;
        other.add();

        // The main menu asks for the text and opens the search results with it.
        AppCompatActivity main = start(ActivityMain.class);
        shadowOf(main).clickMenuItem(R.id.main_menu_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Upper case, yet the results match "Air filter" and the "filter" inside "New filter
        // fitted", so the search ignores case.
        editText(dialog.getWindow().getDecorView()).setText("FILTER");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals("FILTER", search.getStringExtra(SearchManager.QUERY));
        Activity activity = start(ActivityExpFromSearch.class, search);

        // Newest first: the pattern's name matches, then the expense's own name; the van's is left out.
        assertEquals(Arrays.asList("Air filter", "Oil change"), titles(activity));
        // The second row's subtitle is the expense's own name, while its title is the pattern's.
        assertTrue(rows(activity).get(1).endsWith("New filter fitted"));
    }

    @Test
    public void patternListShowsThatPatternsExpensesOnly() {
        ItemPat oil = pattern("Oil change", 10000, 0);
        ItemPat wash = pattern("Car wash", 0, 0);
        expense("First", 30, 1000, oil);
        expense("Both", 20, 2000, wash, oil);
        expense("Wash only", 10, 3000, wash);
        // AddData.PAT picks the pattern whose expenses the screen lists and whose name is its
        // title.
        AddData.PAT = oil;

        AppCompatActivity activity = start(ActivityExpFromStat.class);

        assertEquals("Oil change", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        List<String> rows = rows(activity);
        // Wash only is left out, and Both appears once though it has two patterns; newest first.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).endsWith("Both"));
        assertTrue(rows.get(1).endsWith("First"));
    }

    @Test
    public void patternDoneAt50000WithPeriod10000IsDueAt60000() {
        ItemPat oil = pattern("Oil change", 10000, 0);
        pattern("Car wash", 0, 0);
        expense("", 60, 50000, oil);
        // Tyres today at 58000 gives the vehicle's latest mileage.
        expense("", 0, 58000, pattern("Tyres", 0, 0));
        AddData.recalc(context);

        Activity activity = start(ActivityEventFromCard.class);

        AddData.openDB();
        Cursor c = AddData.db.getEventFilteredSorted("_id", "id_vehicle=?", String.valueOf(AddData.CURRENT_VEH.ID));
        // A single event: Car wash and Tyres have no period, so only Oil change makes one.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        ItemEvent event = new ItemEvent();
        event.readSimple(c);
        c.close();
        AddData.closeDB();
        assertEquals(oil.ID, event.ID_PATTERN);
        // Due at 50000 + 10000 = 60000, with 60000 - 58000 = 2000 left, and 8000 of the 10000
        // period run gives 80.
        assertEquals(60000, event.PERIOD_FUTURE_MILEAGE);
        assertEquals(2000, event.DIFF_MILEAGE);
        assertEquals(80, event.PROGRESS);
        String row = rows(activity).get(0);
        // Expected numbers are formatted with the app's own separators, so the check holds
        // whatever they are.
        assertTrue(row, row.startsWith("Oil change | " + UtilString.FloatFormatString(60000, 0, AppSett.digit_separator, AppSett.digit_thou)));
        assertTrue(row, row.contains(UtilString.FloatFormatString(2000, 0, AppSett.digit_separator, AppSett.digit_thou)));
    }

    @Test
    public void cardOf30DaysSelectsTheEventsDueWithin30Days() {
        // Inspection monthly, done 20 days ago, falls due in about 10 days; Insurance yearly in
        // about 345; Belt monthly, done 40 days ago, is about 10 days late; the monthly note from
        // 25 days ago is due in about 5.
        expense("", 20, 0, pattern("Inspection", 0, 1));
        expense("", 20, 0, pattern("Insurance", 0, 12));
        expense("", 40, 0, pattern("Belt", 0, 1));
        ItemNote note = new ItemNote();
        note.NOTE = "Check the lights";
        note.DATE_CALENDAR = UtilCalendar.getDate(daysAgo(25));
        note.PERIOD_TYPE = 2;
        note.PERIOD_MONTH = 1;
        note.ID_VEHICLE = AddData.CURRENT_VEH.ID;
        note.add();
        AddData.recalc(context);

        // The plain events screen lists all four.
        assertEquals(Arrays.asList("Belt", "Check the lights", "Inspection", "Insurance"),
                titles(start(ActivityEventFromCard.class)));
        AppCompatActivity main = start(ActivityMain.class);
        shadowOf(main).clickMenuItem(R.id.main_menu_events_coming);
        AppCompatActivity activity = start(ActivityEventFromCard.class, shadowOf(main).getNextStartedActivity());
        assertEquals(activity.getString(R.string.events_card_coming, 30),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The 30-day card drops Insurance, due in about 345 days, and keeps Belt although it is
        // already late.
        assertEquals(Arrays.asList("Belt", "Check the lights", "Inspection"), titles(activity));
    }

    private static DialogFragment popup(AppCompatActivity activity) {
        // The reminder popup is found by its fragment tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlg_notify");
    }

    private static String text(DialogFragment popup, int id) {
        return ((TextView) popup.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void dueReminderShowsAtStartAndOkMarksItShown() {
        ItemPat oil = pattern("Oil change", 1000, 0);
        ItemPat belt = pattern("Belt", 2000, 0);
        // Both done at 50000 with a current 58000: Oil change falls due at 51000, Belt at 52000,
        // so both are missed.
        expense("", 60, 50000, oil, belt);
        expense("", 0, 58000, pattern("Tyres", 0, 0));

        AppCompatActivity main = start(ActivityMain.class);
        DialogFragment popup = popup(main);
        assertEquals(main.getString(R.string.event_param_missed) + " !!!", text(popup, R.id.tvTitle));
        assertEquals("Oil change", text(popup, R.id.tvNote));
        assertTrue(text(popup, R.id.tvMileage).startsWith("51000"));
        // The other missed event is counted as "+ 1".
        assertEquals("+ 1 (" + main.getString(R.string.events) + ")", text(popup, R.id.tvAdditionally));
        // Details opens the pattern's expenses.
        popup.getView().findViewById(R.id.btnDetails).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityExpFromStat.class.getName(), next.getComponent().getClassName());
        // Details also sets AddData.PAT to the shown pattern.
        assertEquals(oil.ID, AddData.PAT.ID);

        // Not confirmed, the same reminder shows again at the next start.
        main = start(ActivityMain.class);
        popup = popup(main);
        assertEquals("Oil change", text(popup, R.id.tvNote));
        popup.getView().findViewById(R.id.tvAdditionally).performClick();
        assertEquals(ActivityEventFromCard.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(AddData.cardEvents);

        main = start(ActivityMain.class);
        popup(main).getView().findViewById(R.id.btnOk).performClick();
        // Confirmed, it does not come back; the other one still does, alone.
        main = start(ActivityMain.class);
        popup = popup(main);
        assertEquals("Belt", text(popup, R.id.tvNote));
        // With no other missed event, the count line is hidden.
        assertEquals(View.GONE, popup.getView().findViewById(R.id.tvAdditionally).getVisibility());
    }

    private static String title(Activity activity) {
        CharSequence title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
        // A toolbar with no title gives null rather than throwing.
        return title == null ? null : title.toString();
    }

    /** Recreated, as on a rotation, each screen keeps its bar, a single list and the popup. */
    @Test
    public void recreatedScreensKeepTheirBarTheirListAndThePopup() {
        ItemPat oil = pattern("Oil change", 1000, 0);
        expense("", 60, 50000, oil);
        expense("", 0, 58000, pattern("Tyres", 0, 0));
        // Set so the pattern screen below has a title to keep.
        AddData.PAT = oil;

        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        main.recreate();
        // Idle so the restored popup fragment is attached before it is looked up.
        shadowOf(main.get().getMainLooper()).idle();
        assertEquals("Oil change", text(popup(main.get()), R.id.tvNote));

        ActivityController<ActivityExpFromStat> stat = Robolectric.buildActivity(ActivityExpFromStat.class).setup();
        stat.recreate();
        assertEquals("Oil change", title(stat.get()));

        ActivityController<ActivityEventFromCard> events = Robolectric.buildActivity(ActivityEventFromCard.class).setup();
        events.recreate();
        // Started without a card, the events screen is titled with the events string.
        assertEquals(context.getString(R.string.events), title(events.get()));

        Intent search = new Intent(context, ActivityExpFromSearch.class).putExtra(SearchManager.QUERY, "oil");
        ActivityController<ActivityExpFromSearch> found = Robolectric.buildActivity(ActivityExpFromSearch.class, search).setup();
        found.recreate();
        // One fragment: the recreation must not add a second list on top of the restored one.
        assertEquals(1, found.get().getSupportFragmentManager().getFragments().size());
    }
}
