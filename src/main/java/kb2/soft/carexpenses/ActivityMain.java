package kb2.soft.carexpenses;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;

import java.util.ArrayList;
import java.util.List;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.common.CalcEvent;
import kb2.soft.carexpenses.dialog.DialogPopupNotify;
import kb2.soft.carexpenses.obj.ItemNotify;
import kb2.soft.carexpenses.obj.ItemVeh;
import kb2.soft.carexpenses.obj.card.ItemCardEvents;
import kb2.soft.carexpenses.obj.vehicle.FactoryVehicle;

public class ActivityMain extends AppCompatActivity {

    /** Items of the refill context menu. */
    private static final int CONTEXT_EDIT = 1;
    private static final int CONTEXT_DELETE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences and the current vehicle, whose units readPreference needs, are read
        // before super.onCreate, so that the views are inflated with the chosen theme.
        ActivitySettings.readPreferenceFlags(this);
        if (AddData.NEED_SETT_READ_FIRST) {
            ActivitySettings.readFirstRunPreference(this);
            // After an update of the app, the data the older version left is saved before the
            // database is opened (and upgraded).
            if (AppSett.last_version < AppSett.current_version) ExportImportDB.exportDB(this, true);
        }
        // Opens the database; a new one gets its default rows here.
        AddData.getDataBase(this);
        ActivitySettings.read_vehicle_preferences(this);
        if (AddData.CURRENT_VEH == null) {
            // No vehicle stored as current (a first start): the first vehicle, or a new one.
            List<ItemVeh> vehicles = FactoryVehicle.getVehicles(this);
            AddData.CURRENT_VEH = vehicles.isEmpty() ? new ItemVeh(this) : vehicles.get(0);
            if (vehicles.isEmpty()) AddData.CURRENT_VEH.add();
            ActivitySettings.write_vehicle_preferences(this);
            ActivitySettings.read_vehicle_preferences(this);
        }
        ActivitySettings.readPreference(this);
        setTheme(AppConst.theme_id[AppSett.theme]);
        super.onCreate(savedInstanceState);
        // read_vehicle_preferences closes the database: the screens find it open.
        AddData.getDataBase(this);
        setContentView(R.layout.fragment_toolbar_parent);

        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
        }
        AddData.recalc(this);
        // The content: the refills of the current vehicle. After a recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, new FragmentFuels()).commit();
        }
        // The reminders that fell due and are not yet confirmed.
        if (savedInstanceState == null) {
            ArrayList<ItemNotify> notifies = CalcEvent.getNotifies();
            if (!notifies.isEmpty()) DialogPopupNotify.newInstance(notifies).show(getSupportFragmentManager(), "dlg_notify");
        }
        // With dbx_auto, a newer copy of the data in Dropbox replaces the local one.
        if (savedInstanceState == null && AppSett.dbx_auto) checkDropbox();
    }

    private DbxAccountManager getDbxAccountManager() {
        return DbxAccountManager.getInstance(getApplicationContext(), BuildConfig.appKey, BuildConfig.appSecret);
    }

    /** Loads the Dropbox copy when its time file is newer than the local one, asking first with dbx_confirm. */
    private void checkDropbox() {
        DbxAccountManager manager = getDbxAccountManager();
        if (!manager.hasLinkedAccount()) return;
        ExportImportDB.importFromDropbox(this, manager);
        ExportImportDB.checkTime(this);
        if (ExportImportDB.time_dbx_mili <= ExportImportDB.time_db_mili) return;
        if (AppSett.dbx_confirm) {
            new AlertDialog.Builder(this).setMessage(R.string.dbx_newer_copy)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateFromDropbox();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        } else {
            updateFromDropbox();
        }
    }

    /** The database is closed first, so that no journal of the old one outlives the copy. */
    private void updateFromDropbox() {
        AddData.closeDB();
        ExportImportDB.updateDBFromDropbox(this);
        ExportImportDB.reStartApp(this);
    }

    /**
     * Leaving the app: with dbx_exit the data and preferences are saved to storage, with the
     * database closed so that its file holds all of it, and copied to Dropbox when an account is
     * linked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && AppSett.dbx_exit) {
            AddData.closeDB();
            ExportImportDB.exportDB(this, false);
            DbxAccountManager manager = getDbxAccountManager();
            if (manager.hasLinkedAccount()) ExportImportDB.exportToDropbox(this, manager);
        }
    }

    /**
     * The menu of a long-pressed refill, which AddData.Do(ctx, 3, 4) has put in AddData.FUEL. The
     * row and the list (through FragmentFuels) both hand the menu here: it is built once.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu.size() > 0) return;
        menu.add(Menu.NONE, CONTEXT_EDIT, Menu.NONE, R.string.edit);
        menu.add(Menu.NONE, CONTEXT_DELETE, Menu.NONE, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == CONTEXT_EDIT) {
            startActivity(new Intent(this, ActivityAddRefill.class));
            return true;
        } else if (item.getItemId() == CONTEXT_DELETE) {
            AddData.FUEL.delete();
            Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
            ActivityAddRefill.changed(this);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.main_menu_part_new) {
            startActivity(new Intent(this, ActivityAddPart.class));
            return true;
        } else if (id == R.id.main_menu_parts) {
            ActivityAddPart.choosePart(this);
            return true;
        } else if (id == R.id.main_menu_vehicle) {
            startActivity(new Intent(this, ActivityAddVeh.class));
            return true;
        } else if (id == R.id.main_menu_search) {
            // The text to search the expenses for, asked in a plain dialog.
            final EditText text = new EditText(this);
            new AlertDialog.Builder(this).setTitle(R.string.main_menu_search).setView(text)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ActivityMain.this, ActivityExpFromSearch.class)
                                    .putExtra(SearchManager.QUERY, text.getText().toString()));
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        } else if (id == R.id.main_menu_events_coming) {
            AddData.cardEvents = new ItemCardEvents(ItemCardEvents.PARAM_COMING, 30);
            startActivity(new Intent(this, ActivityEventFromCard.class));
            return true;
        } else if (id == R.id.main_menu_refill_add) {
            AddData.Do(this, 1, 4);
            return true;
        } else if (id == R.id.main_menu_settings) {
            startActivity(new Intent(this, ActivitySettings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
