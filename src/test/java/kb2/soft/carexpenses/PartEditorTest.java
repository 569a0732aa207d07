/*
 * Drives the part editor activity and its first fragment through Robolectric, the way a user
 * would: typing into fields, toggling switches, picking from dialogs and pressing toolbar menu
 * items. Each test seeds rows through the item classes' add methods and opens the editor with or
 * without a part ID. It then acts on the views and reads the stored row back through the database
 * helper to check what was saved or deleted. The app code and the tests share the static
 * AddData.db and AddData.CURRENT_VEH, so setUp assigns both before any activity is built.
 */
package kb2.soft.carexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.database.DB;
import kb2.soft.carexpenses.obj.ItemExp;
import kb2.soft.carexpenses.obj.ItemExpPart;
import kb2.soft.carexpenses.obj.ItemPart;
import kb2.soft.carexpenses.obj.ItemVeh;

/** The part editor, ActivityAddPart with FragmentAddPart0, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartEditorTest {

    /**
     * The Robolectric application context, used to open the database and to look up drawable IDs
     * in assertions.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ItemVeh car;

    @Before
    public void setUp() {
        // A new DB is opened on the application context and stored in the static field that the
        // app code reads.
        AddData.db = new DB(context);
        AddData.db.open();
        // The van is added before the car, and only the car becomes the current vehicle.
        vehicle("Van");
        car = vehicle("Car");
        AddData.CURRENT_VEH = car;
    }

    /**
     * Returns the object after add, and the tests rely on its ID being filled by then.
     */
    private static ItemVeh vehicle(String name) {
        ItemVeh veh = new ItemVeh();
        veh.NAME = name;
        veh.add();
        return veh;
    }

    /**
     * A vehicle value of 0 gives a part that the car's part chooser still lists, as the main menu
     * test shows.
     */
    private static ItemPart part(String name, int vehicle) {
        ItemPart part = new ItemPart();
        part.NAME = name;
        part.ID_VEHICLE = vehicle;
        part.add();
        return part;
    }

    /** The stored part, or null when its row is gone. */
    private static ItemPart stored(int id) {
        // Opens the database only around this read and closes it after, so an activity opened
        // later is not affected. readFull is what fills IMAGES, which the image test checks.
        AddData.openDB();
        Cursor c = AddData.db.getPart(id);
        ItemPart part = null;
        if (c.moveToFirst()) {
            part = new ItemPart();
            part.readFull(c);
        }
        c.close();
        AddData.closeDB();
        return part;
    }

    /**
     * EXTRA_ID is put only for a positive id, so open(0) starts the editor on a new part. setup()
     * runs create, start and resume, so the views exist on return.
     */
    private static Activity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddPart.class);
        if (id > 0) intent.putExtra(ActivityAddPart.EXTRA_ID, id);
        return Robolectric.buildActivity(ActivityAddPart.class, intent).setup().get();
    }

    /**
     * Draining the main looper after the click lets toasts, dialogs and finish calls posted by the
     * menu handler complete before the caller asserts.
     */
    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void newPartIsSavedWithItsFieldsAndIcon() {
        Activity activity = open(0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // A part not yet saved has nothing to delete, so the toolbar hides the delete item.
        assertFalse(toolbar.getMenu().findItem(R.id.edit_menu_delete).isVisible());
        ((EditText) activity.findViewById(R.id.etPartName)).setText("Oil filter");
        ((EditText) activity.findViewById(R.id.etPartComment)).setText("Every 10000");
        ((Switch) activity.findViewById(R.id.swPartReusable)).setChecked(true);
        ((EditText) activity.findViewById(R.id.etPartRecycleMileage)).setText("20000");
        ((Switch) activity.findViewById(R.id.swPartOnlyVeh)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.spPartOnlyVeh)).setSelection(1);
        // Idling lets the spinner's selection settle before the icon picker opens. The ID_VEHICLE
        // asserted below shows that spinner position 1 is the car.
        shadowOf(activity.getMainLooper()).idle();

        // Tapping this row shows the icon picker as a dialog fragment tagged "dlg_icon", which is
        // reached through the support fragment manager.
        activity.findViewById(R.id.llCatColor).performClick();
        shadowOf(activity.getMainLooper()).idle();
        DialogFragment icons = (DialogFragment) ((ActivityAddPart) activity).getSupportFragmentManager()
                .findFragmentByTag("dlg_icon");
        // The grid is found by type in the dialog's decor view with find below, not by ID.
        GridView grid = find(icons.getDialog().getWindow().getDecorView(), GridView.class);
        assertEquals(92, grid.getAdapter().getCount());
        // Picking position 5 shows the drawable named ic_cat_05 in the avatar and, once saved,
        // stores AVATAR as 5.
        grid.performItemClick(null, 5, 5);
        shadowOf(activity.getMainLooper()).idle();
        ImageView avatar = activity.findViewById(R.id.ivPartAvatar);
        assertEquals(context.getResources().getIdentifier("ic_cat_05", "drawable", context.getPackageName()),
                shadowOf(avatar.getDrawable()).getCreatedFromResId());

        menu(activity, R.id.edit_menu_save);
        // Saving a new part finishes the editor and toasts the "added" string.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        AddData.openDB();
        // Sorted by _id, the table holds only the part just saved, read back with readSimple.
        Cursor c = AddData.db.getPartSorted("_id");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        ItemPart part = new ItemPart();
        part.readSimple(c);
        c.close();
        AddData.closeDB();
        assertEquals("Oil filter", part.NAME);
        assertEquals("Every 10000", part.COMMENT);
        assertEquals(car.ID, part.ID_VEHICLE);
        assertEquals(1, part.REUSABLE);
        assertEquals(20000, part.RECYCLE_MILEAGE);
        assertEquals(5, part.AVATAR);
    }

    @Test
    public void mainMenuListsTheVehiclesPartsAndOpensTheChosenOneForEditing() {
        // One part is on the car, one on the ID just below the car's, and one on vehicle 0.
        part("Belt", car.ID);
        part("Van mirror", car.ID - 1);
        ItemPart bulb = part("Bulb", 0);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // CURRENT_VEH is assigned again after ActivityMain is set up, so the part chooser is built
        // for the car.
        AddData.CURRENT_VEH = car;
        menu(main, R.id.main_menu_parts);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser lists two of the three parts, Belt and Bulb, with Bulb at position 1. The
        // part on the other vehicle is left out.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals("Bulb", chooser.getListView().getAdapter().getItem(1));
        chooser.getListView().performItemClick(null, 1, 1);
        // Choosing an entry starts the editor with that part's ID in EXTRA_ID, and the editor is
        // then built from the same intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(bulb.ID, started.getIntExtra(ActivityAddPart.EXTRA_ID, 0));

        Activity activity = Robolectric.buildActivity(ActivityAddPart.class, started).setup().get();
        assertEquals("Bulb", ((EditText) activity.findViewById(R.id.etPartName)).getText().toString());
        ((EditText) activity.findViewById(R.id.etPartName)).setText("Bulb H7");
        menu(activity, R.id.edit_menu_save);
        assertEquals(activity.getString(R.string.edited), ShadowToast.getTextOfLatestToast());
        assertEquals("Bulb H7", stored(bulb.ID).NAME);
        // Saving a rename keeps vehicle 0; it does not rebind the part to the current car.
        assertEquals(0, stored(bulb.ID).ID_VEHICLE);
    }

    @Test
    public void partUsedByAnExpenseIsKeptAndAnUnusedOneIsDeleted() {
        ItemPart used = part("Brake pads", car.ID);
        ItemExp exp = new ItemExp();
        AddData.openDB();
        // The expense is inserted directly, and getLastId fills exp.ID, which the link below
        // needs.
        AddData.db.addExp(exp);
        exp.getLastId();
        AddData.closeDB();
        ItemExpPart link = new ItemExpPart();
        link.ID_EXPENSE = exp.ID;
        link.ID_PART = used.ID;
        // This ItemExpPart row links the part to an expense; the link is what makes the delete
        // below refuse.
        link.add();
        Activity activity = open(used.ID);
        // With the link in place, delete only toasts the refusal: the editor stays open and the
        // row keeps its name.
        menu(activity, R.id.edit_menu_delete);
        assertEquals(activity.getString(R.string.pat_not_delete_exp), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("Brake pads", stored(used.ID).NAME);

        ItemPart unused = part("Wipers", car.ID);
        activity = open(unused.ID);
        menu(activity, R.id.edit_menu_delete);
        // For an unlinked part, delete first asks for confirmation. The positive button deletes,
        // and the idle lets the toast and finish run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // stored returns null once no row has that ID.
        assertNull(stored(unused.ID));
    }

    @Test
    public void imagesAddedToAPartAreKeptWithIt() {
        ItemPart part = part("Battery", car.ID);
        Activity activity = open(part.ID);
        activity.findViewById(R.id.ibtnPartAddImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // Answering that request with RESULT_OK and a content URI adds one image view to
        // llPartImages before any save.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llPartImages)).getChildCount());
        menu(activity, R.id.edit_menu_save);
        assertEquals(1, stored(part.ID).IMAGES.size());
        // The image read back with the part carries a non-null bitmap.
        assertNotNull(stored(part.ID).IMAGES.get(0).BMP);

        // Saving another change keeps the image; its clear icon then removes it.
        activity = open(part.ID);
        ((EditText) activity.findViewById(R.id.etPartComment)).setText("12 V");
        menu(activity, R.id.edit_menu_save);
        assertEquals(1, stored(part.ID).IMAGES.size());
        activity = open(part.ID);
        LinearLayout images = activity.findViewById(R.id.llPartImages);
        assertEquals(1, images.getChildCount());
        // Each image view has its own ivClear icon. Clicking it removes the view at once, and the
        // next save removes the stored image.
        images.getChildAt(0).findViewById(R.id.ivClear).performClick();
        assertEquals(0, images.getChildCount());
        menu(activity, R.id.edit_menu_save);
        assertEquals(0, stored(part.ID).IMAGES.size());
    }

    /**
     * Depth-first, pre-order search: returns the view itself if it matches, otherwise the first
     * match among its children in child order, and null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
