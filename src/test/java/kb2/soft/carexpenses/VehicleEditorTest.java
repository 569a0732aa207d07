/*
 * Robolectric tests that open the vehicle editor, ActivityAddVeh, from the vehicle item of
 * ActivityMain's menu, change its fields and dialogs, save through the edit menu, and then check
 * the stored vehicle row, other stored records and the static settings. start closes a database
 * left open by an earlier test, clears AddData's database and current vehicle, and starts
 * ActivityMain, which leaves a current vehicle for the tests to edit. openEditor, save and
 * storedVeh form the usual cycle: a new editor from the recorded intent, a save that must finish
 * it, and a read of the stored row. One test sets the pro flag, and resetPro clears it after each
 * test.
 */
package kb2.soft.carexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.MediaStore;
import android.os.Environment;
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import java.io.OutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.obj.ItemExp;
import kb2.soft.carexpenses.obj.ItemExpPat;
import kb2.soft.carexpenses.obj.ItemPat;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.obj.ItemVeh;

/** The vehicle editor, ActivityAddVeh with FragmentAddVeh00, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class VehicleEditorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The main activity started before each test; every editor is built from an intent it records.
     */
    private ActivityMain main;

    @Before
    public void start() {
        // The statics outlive a test: the database an earlier one left open is closed first.
        if (AddData.db != null) for (int i = 0; i < 8; i++) AddData.closeDB();
        // Clearing the reference keeps ActivityMain's start from reusing the database object an
        // earlier test closed.
        AddData.db = null;
        AddData.CURRENT_VEH = null;
        // This start leaves AddData.CURRENT_VEH set; the tests read its ID and unit labels without
        // creating a vehicle.
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    @After
    public void resetPro() {
        AppConfig.pro = false;
    }

    private ActivityAddVeh openEditor() {
        // Each call builds a new editor from the intent the menu click records, so an earlier,
        // finished editor is never reused.
        shadowOf(main).clickMenuItem(R.id.main_menu_vehicle);
        return Robolectric.buildActivity(ActivityAddVeh.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity editor) {
        shadowOf(editor).clickMenuItem(R.id.edit_menu_save);
        idle();
        // A save the editor rejects would leave it open, so the test fails here rather than on the
        // stored values.
        assertTrue(editor.isFinishing());
    }

    private static ItemVeh storedVeh(int id) {
        AddData.openDB();
        Cursor c = AddData.db.getVeh(id);
        c.moveToFirst();
        ItemVeh veh = new ItemVeh();
        // readFull also brings back the vehicle's images, which the avatar tests count.
        veh.readFull(c);
        c.close();
        // The database is opened and closed around the read, as it is around each direct access in
        // these tests.
        AddData.closeDB();
        return veh;
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pickFromGallery(Activity editor) {
        editor.findViewById(R.id.ivAvatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the editor start its gallery request after the dialog's negative button is
        // pressed.
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        // The result is answered the way the gallery would answer it: RESULT_OK with the content
        // URI of one image.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void renamedVehicleWithOtherUnitsIsStoredAndTheUnitLabelsFollow() {
        int id = AddData.CURRENT_VEH.ID;
        // Before the edit, the current vehicle counts in kilometres.
        assertEquals("km", AppSett.unit_mileage);
        ActivityAddVeh editor = openEditor();
        text(editor, R.id.etName, "Truck");
        ((Spinner) editor.findViewById(R.id.spMileageAdd)).setSelection(1);
        ((Spinner) editor.findViewById(R.id.spVolumeAdd)).setSelection(1);
        ((Spinner) editor.findViewById(R.id.spVolMilAdd)).setSelection(2);
        // Lets any posted spinner handling run, so the save sees all three selections.
        idle();
        save(editor);

        ItemVeh stored = storedVeh(id);
        assertEquals("Truck", stored.NAME);
        // Each stored unit equals the spinner position chosen above.
        assertEquals(1, stored.MIL_UNIT);
        assertEquals(1, stored.VOL_UNIT);
        assertEquals(2, stored.VOLMIL_UNIT);
        assertEquals("Truck", AddData.CURRENT_VEH.NAME);
        // After the save, the labels in AppSett follow the vehicle: miles, gallons and mpg, with
        // MILEAGE_UNIT 1.
        assertEquals(context.getString(R.string.veh_mileage_mile_value), AppSett.unit_mileage);
        assertEquals("gal", AppSett.unit_volume);
        assertEquals("mpg", AppSett.unit_consumption);
        assertEquals(1, AppSett.MILEAGE_UNIT);
    }

    /** A = 100, B = 1.5, C = 20: an entered 300 is saved as (300 - 100) * 1.5 + 20 = 320. */
    @Test
    public void mileageOfANewExpenseIsSavedThroughTheCoefficients() {
        ActivityAddVeh editor = openEditor();
        CheckBox recalc = editor.findViewById(R.id.chbVehMilRecalc);
        recalc.setChecked(true);
        // Checking the box shows the card with the three coefficient fields.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cvVehMilRecalc).getVisibility());
        text(editor, R.id.etMilRecalcCoefA, "100");
        // Off and on again, the fields show the reset coefficients that a save would store.
        recalc.setChecked(false);
        recalc.setChecked(true);
        assertEquals("0", ((EditText) editor.findViewById(R.id.etMilRecalcCoefA)).getText().toString());
        text(editor, R.id.etMilRecalcCoefA, "100");
        text(editor, R.id.etMilRecalcCoefB, "1.5");
        text(editor, R.id.etMilRecalcCoefC, "20");
        // Saving with the box checked stores A = 100, B = 1.5 and C = 20 on the vehicle.
        save(editor);

        ItemExp exp = new ItemExp();
        exp.MILEAGE = 300;
        // Because the expense is added after the save, its mileage passes through the vehicle's
        // coefficients on the way into the database.
        exp.add();
        AddData.openDB();
        Cursor c = AddData.db.getExp(exp.ID);
        c.moveToFirst();
        ItemExp stored = new ItemExp();
        stored.readSimple(c);
        c.close();
        AddData.closeDB();
        // readSimple is enough here, since only the mileage is compared.
        assertEquals(320, stored.MILEAGE);
    }

    /** Factor 0.01: pattern costs 1000 and 500 become 10 and 5, a refill of 40 at 150 costs 60. */
    @Test
    public void denominationScalesTheStoredAmounts() {
        ItemPat pat = new ItemPat();
        pat.NAME = "Service";
        pat.add();
        ItemExp exp = new ItemExp();
        exp.MILEAGE = 1000;
        ItemExpPat link = new ItemExpPat();
        link.ID_PATTERN = pat.ID;
        link.PAT = pat;
        link.COSTPART = 1000;
        link.COSTWORK = 500;
        // This single link, with parts 1000 and work 500, is the expense's only cost, so its
        // totals come from it.
        exp.EXPPAT_LIST.add(link);
        exp.add();
        ItemRefill refill = new ItemRefill();
        refill.ID_VEHICLE = AddData.CURRENT_VEH.ID;
        refill.DATE = 20240101;
        refill.MILEAGE = 900;
        refill.MARK = 10;
        refill.VOLUME = 40;
        refill.VOLUMECOST = 150;
        // COST equals VOLUME * VOLUMECOST: 40 * 150 = 6000.
        refill.COST = 6000;
        refill.add();

        ActivityAddVeh editor = openEditor();
        // Entering the currency "DNM" makes the denomination row appear; this editor is never
        // saved.
        text(editor, R.id.etCurrencyAdd, "DNM");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llDenominal).getVisibility());
        text(editor, R.id.etDenominal, "0.01");
        // The button scales the stored amounts at once, without saving the editor.
        editor.findViewById(R.id.btnDenominal).performClick();

        AddData.openDB();
        Cursor c = AddData.db.getExp(exp.ID);
        c.moveToFirst();
        ItemExp storedExp = new ItemExp();
        storedExp.readFull(c);
        c.close();
        c = AddData.db.getFuel(refill.ID);
        c.moveToFirst();
        ItemRefill storedRefill = new ItemRefill();
        storedRefill.readSimple(c);
        c.close();
        AddData.closeDB();
        // Every checked amount is multiplied by 0.01: 1000 becomes 10, 500 becomes 5, the price
        // 150 becomes 1.5 and the cost 6000 becomes 60.
        assertEquals(10, storedExp.TOTAL_COSTPART, 0.001);
        assertEquals(5, storedExp.TOTAL_COSTWORK, 0.001);
        assertEquals(10, storedExp.EXPPAT_LIST.get(0).COSTPART, 0.001);
        assertEquals(1.5, storedRefill.VOLUMECOST, 0.001);
        assertEquals(60, storedRefill.COST, 0.001);
    }

    @Test
    public void tyreIconOpensTheProOfferWithoutProAndTheCalculatorWithIt() {
        ActivityAddVeh editor = openEditor();
        editor.findViewById(R.id.ivMilCoef).performClick();
        idle();
        Intent started = shadowOf(editor).getNextStartedActivity();
        // Without pro, the tyre icon starts ActivityPro and no calculator dialog is added.
        assertEquals(ActivityPro.class.getName(), started.getComponent().getClassName());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("dlg_tire_calc"));
        Activity pro = Robolectric.buildActivity(ActivityPro.class, started).setup().get();
        pro.findViewById(R.id.btnProBuy).performClick();
        // In this test setup the buy button answers with the not-paid toast and leaves pro off.
        assertEquals(pro.getString(R.string.pro_not_paid), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.pro);

        // With pro, 205/55 R16 fitted instead of 185/55 R15: (406.4 + 225.5) / (381 + 203.5).
        AppConfig.pro = true;
        editor.findViewById(R.id.ivMilCoef).performClick();
        idle();
        DialogFragment calc = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dlg_tire_calc");
        AlertDialog dialog = (AlertDialog) calc.getDialog();
        ((EditText) dialog.findViewById(R.id.etTireWSet)).setText("205");
        ((EditText) dialog.findViewById(R.id.etTireRSet)).setText("16");
        // Only the width and rim of the fitted tyre are changed; the positive button writes the
        // ratio into etMilCoef.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Diameters in mm: 16 * 25.4 + 2 * 205 * 0.55 = 631.9 and 15 * 25.4 + 2 * 185 * 0.55 =
        // 584.5, a ratio of about 1.0811.
        float coef = 631.9f / 584.5f;
        assertEquals(coef, Float.parseFloat(((EditText) editor.findViewById(R.id.etMilCoef)).getText().toString()), 0.0001);
        save(editor);
        // The save stores the coefficient on the vehicle row and the fitted width on the current
        // vehicle.
        assertEquals(coef, storedVeh(AddData.CURRENT_VEH.ID).MIL_COEF, 0.0001);
        assertEquals(205, AddData.CURRENT_VEH.TIRE_W_SET);
    }

    @Test
    public void avatarFromTheGalleryIsKeptReplacedAndDeleted() {
        int id = AddData.CURRENT_VEH.ID;
        ActivityAddVeh editor = openEditor();
        pickFromGallery(editor);
        // The first pick gives the vehicle one stored image.
        save(editor);
        assertEquals(1, storedVeh(id).IMAGES.size());

        editor = openEditor();
        pickFromGallery(editor);
        save(editor);
        // A second pick replaces the image rather than adding one, so the count stays at 1.
        assertEquals(1, storedVeh(id).IMAGES.size());

        editor = openEditor();
        editor.findViewById(R.id.ivAvatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The dialog's neutral button clears the avatar, so the save below leaves no image stored.
        idle();
        text(editor, R.id.etComment, "No picture");
        save(editor);
        assertEquals(0, storedVeh(id).IMAGES.size());
    }

    /** The camera's photo becomes the avatar even when the editor was recreated meanwhile. */
    @Test
    public void photoFromTheCameraIsKeptWhenTheEditorWasRecreated() throws Exception {
        int id = AddData.CURRENT_VEH.ID;
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the editor finds a camera to start.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        new File(dcim, "Camera").mkdirs();
        // Creates DCIM/Camera and points external storage at DCIM's parent, so the file the editor
        // names lies in a folder the test can write.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        shadowOf(main).clickMenuItem(R.id.main_menu_vehicle);
        // The controller is kept, not just the activity, so the editor can be recreated below.
        ActivityController<ActivityAddVeh> editor = Robolectric.buildActivity(ActivityAddVeh.class, shadowOf(main).getNextStartedActivity()).setup();
        editor.get().findViewById(R.id.ivAvatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The editor passes the photo's file in EXTRA_OUTPUT; the last path segment of that URI is
        // the file name.
        Uri photo = shadowOf(editor.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the photo into the file that the editor named.
        try (OutputStream out = new FileOutputStream(new File(new File(dcim, "Camera"), photo.getLastPathSegment()))) {
            // Writes a 40 by 30 PNG into that file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Recreating destroys and rebuilds the editor, so the result reaches a new instance that
        // did not start the camera.
        editor.recreate();
        // The result goes straight to the fragment in frame_container with no data intent, so the
        // photo can only be found through the file named before the recreation.
        editor.get().getSupportFragmentManager().findFragmentById(R.id.frame_container).onActivityResult(2, Activity.RESULT_OK, null);
        save(editor.get());
        // The photo is saved as the vehicle's single image.
        assertEquals(1, storedVeh(id).IMAGES.size());
    }
}
