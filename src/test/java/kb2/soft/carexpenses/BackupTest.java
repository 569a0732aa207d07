/*
 * Drives the backup paths through the real activities and ExportImportDB, with the Dropbox folder
 * pointed at a cache folder by the dbx.folder system property, then checks the files under the
 * app's folder on external storage and the vehicle names read back. AddData and ExportImportDB
 * keep their state in statics, so freshStart resets them before every test and closeAll removes
 * the property and closes the database afterwards.
 */
package kb2.soft.carexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dropbox.sync.android.DbxAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.obj.ItemVeh;
import kb2.soft.carexpenses.obj.vehicle.FactoryVehicle;
import kb2.soft.carexpenses.tool.BK;

/** Saving the data to storage and to Dropbox (a local folder in the tests), and reading it back. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File cloud;
    /**
     * The DATA folder inside the app's folder on external storage; version backups go next to it,
     * in its parent.
     */
    private File data;

    @Before
    public void freshStart() {
        // The statics outlive a test: each test starts as a new process would.
        AddData.db = null;
        AddData.CURRENT_VEH = null;
        AddData.NEED_SETT_READ_FIRST = true;
        // Zeroing both change times leaves no earlier test's value to compare against.
        ExportImportDB.time_db_mili = 0;
        ExportImportDB.time_dbx_mili = 0;
        cloud = new File(context.getCacheDir(), "dropbox");
        // Set before any activity starts, so the Dropbox files the test checks land in cloud.
        System.setProperty("dbx.folder", cloud.getPath());
        data = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.folder_name) + "/DATA");
    }

    @After
    public void closeAll() {
        // Removes the redirect so it does not carry over to later tests in the same JVM.
        System.clearProperty("dbx.folder");
        for (int i = 0; i < 8; i++) AddData.closeDB();
    }

    private void setPref(int key, String value) {
        // commit writes at once rather than in the background, so the activity started next reads
        // the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(key), value).commit();
    }

    private void addVehicle(String name) {
        ItemVeh veh = new ItemVeh(context);
        veh.NAME = name;
        veh.add();
    }

    /**
     * Names in _id order, each followed by ";", e.g. "My vehicle;Van;".
     */
    private String vehicles() {
        StringBuilder names = new StringBuilder();
        for (ItemVeh veh : FactoryVehicle.getVehicles(context)) names.append(veh.NAME).append(";");
        return names.toString();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    /**
     * Children first, because File.delete fails on a directory that is not empty.
     */
    private static void deleteTree(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteTree(f);
        file.delete();
    }

    @Test
    public void savedDataIsRestoredAfterAChangeAndAnUpdateSavesTheOldData() {
        // A database of an older version of the app: the start saves it before opening it.
        AddData.getDataBase(context);
        AddData.closeDB();
        setPref(R.string.sett_last_version, "1.5");
        Robolectric.buildActivity(ActivityMain.class).setup();
        // The backup folder name carries that version and today's date as yyyyMMdd.
        String backup = "DATA_BACKUP_V_1.5_" + BK.getDate(Calendar.getInstance());
        assertTrue(new File(data.getParentFile(), backup + "/ce_db.db").exists());

        addVehicle("Van");
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ListView root = settings.getFragmentManager().findFragmentById(R.id.llSettingsParent).getView().findViewById(android.R.id.list);
        // Position 4 of the root settings list opens the backup screen, which is added under the
        // tag TAG_NESTED once the looper runs.
        root.performItemClick(null, 4, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView backupScreen = settings.getFragmentManager().findFragmentByTag("TAG_NESTED").getView().findViewById(android.R.id.list);
        // Its first item saves the database to the DATA folder.
        backupScreen.performItemClick(null, 0, 0);
        assertTrue(new File(data, "ce_db.db").exists());

        addVehicle("Truck");
        // My vehicle exists before Van and Truck, so it comes first in _id order.
        assertEquals("My vehicle;Van;Truck;", vehicles());
        AddData.closeDB();
        ExportImportDB.importDB(context);
        // Truck, added after the save, is gone once the saved copy is read back.
        assertEquals("My vehicle;Van;", vehicles());
    }

    @Test
    public void dataLeftInDropboxOnExitComesBackOnANewDevice() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        addVehicle("Van");
        main.get().finish();
        // Pausing, stopping and destroying the finished activity is the exit that leaves the
        // database in the Dropbox folder.
        main.pause().stop().destroy();
        assertTrue(new File(cloud, "ce_db_DBX.db").exists());

        // A new device: no folder of the app on its storage, and the database its first start made.
        context.deleteDatabase("ce_db");
        deleteTree(data.getParentFile());
        AddData.db = null;
        AddData.getDataBase(context);
        AddData.closeDB();
        // With the local time at 0, checkTime must find the Dropbox copy's time later, which the
        // assertion below requires before updating.
        ExportImportDB.time_db_mili = 0;
        ExportImportDB.importFromDropbox(context, DbxAccountManager.getInstance(context, "", ""));
        ExportImportDB.checkTime(context);
        assertTrue(ExportImportDB.time_dbx_mili > ExportImportDB.time_db_mili);
        ExportImportDB.updateDBFromDropbox(context);
        // Cleared so vehicles() reaches the database through getDataBase again after the update.
        AddData.db = null;
        assertEquals("My vehicle;Van;", vehicles());
    }

    @Test
    public void backUpOnExitSwitchedOffInTheSettingsLeavesDropboxEmpty() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ListView root = settings.getFragmentManager().findFragmentById(R.id.llSettingsParent).getView().findViewById(android.R.id.list);
        root.performItemClick(null, 4, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment backupScreen = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("TAG_NESTED");
        ((ListPreference) backupScreen.findPreference(context.getString(R.string.sett_dbx_exit))).setValue("false");
        // The first back leaves the nested backup screen, the second closes the settings.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settings.onBackPressed();
        main.get().finish();
        main.pause().stop().destroy();
        // Passes whether the cloud folder was never made or is empty.
        assertFalse(cloud.exists() && cloud.list().length > 0);
    }

    @Test
    public void onlyANewerDropboxCopyIsOfferedAtTheStart() throws IOException {
        setPref(R.string.sett_dbx_auto, "true");
        setPref(R.string.sett_dbx_confirm, "true");
        // Empty copies are enough here: only the two change-time files differ between the runs.
        write(new File(cloud, "ce_db_DBX.db"), "");
        write(new File(cloud, "preferences_DBX.xml"), "");
        write(new File(data, "time_last_changes.txt"), "2000\r\n");

        // 1000 is older than the local 2000, so no dialog; 3000 below is newer and the start
        // offers the copy.
        write(new File(cloud, "time_last_changes_DBX.txt"), "1000\r\n");
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        write(new File(cloud, "time_last_changes_DBX.txt"), "3000\r\n");
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
