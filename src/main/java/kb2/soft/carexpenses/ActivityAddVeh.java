package kb2.soft.carexpenses;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.obj.ItemVeh;

/**
 * Host of the vehicle editor FragmentAddVeh00, which edits AddData.VEH: the current vehicle, or a
 * new one when there is none. Save stores it and makes it the current vehicle.
 */
public class ActivityAddVeh extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppConst.theme_id[AppSett.theme]);
        super.onCreate(savedInstanceState);
        AddData.getDataBase(this);
        setContentView(R.layout.fragment_toolbar_parent);

        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(R.string.veh_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_revers);

        // After a recreation the fragment manager restores the editor, and AddData.VEH still
        // holds the vehicle being edited.
        if (savedInstanceState == null) {
            AddData.VEH = new ItemVeh(this);
            if (AddData.CURRENT_VEH != null) {
                AddData.VEH.ID = AddData.CURRENT_VEH.ID;
                AddData.VEH.loadAllFields();
                AddData.VEH.ADD_NO_EDIT = false;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, new FragmentAddVeh00())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        menu.findItem(R.id.edit_menu_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit_menu_save) {
            save();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Adds a new vehicle, or stores an edited one that changed, makes it the current one, reads its
     * units back into the labels and computes the statistics again.
     */
    private void save() {
        if (AddData.VEH.ADD_NO_EDIT) AddData.VEH.add();
        else if (AddData.VEH.isChanged()) AddData.VEH.update();
        AddData.CURRENT_VEH = AddData.VEH;
        ActivitySettings.write_vehicle_preferences(this);
        ActivitySettings.read_vehicle_preferences(this);
        AddData.recalc(this);
        AddData.NEED_UPD_F_FUEL = true;
        finish();
    }
}
