/*
 * Shows AddData.FUEL in a form: the date comes from a picker, the numbers and note from text
 * fields, and the mark, fuel type and tank from spinners. Those spinners are filled from the
 * settings, the fuel type table and a resource array. Save copies the form back into that shared
 * object, then adds or updates it according to ADD_NO_EDIT. Delete removes it. Both then call
 * changed, which recomputes the statistics and tells the refill list before the screen closes.
 */
package kb2.soft.carexpenses;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.custom.CustomSpinnerAdapter;
import kb2.soft.carexpenses.obj.ItemFuelType;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.obj.menu.Place;
import kb2.soft.carexpenses.obj.sett.DbSett;
import kb2.soft.carexpenses.tool.UtilCalendar;
import kb2.soft.carexpenses.tool.UtilString;

/**
 * The refill editor: edits AddData.FUEL, which AddData.Do(ctx, 1, 4) makes new and Do(ctx, 4, 4)
 * reads from the list, and saves or deletes it.
 */
public class ActivityAddRefill extends AppCompatActivity {

    private TextView tvDate;
    private EditText etMileage, etVolume, etPrice, etCost, etNote;
    private Spinner spMark, spFuelType, spTank;
    /** The marks of spMark's positions, and the fuel types of spFuelType's. */
    private List<Integer> marks;
    /**
     * Filled in onCreate in cursor order, so entry i here is position i of spFuelType; save turns
     * the chosen position back into an id through this list.
     */
    private List<ItemFuelType> types = new ArrayList<ItemFuelType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the inflated views take it.
        setTheme(AppConst.theme_id[AppSett.theme]);
        super.onCreate(savedInstanceState);
        // Runs before the fuel types are read through AddData.db further down.
        AddData.getDataBase(this);
        setContentView(R.layout.activity_add_refill);

        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(R.string.refill_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_revers);

        // Read once into a local only to fill the fields; the date listener and save go to
        // AddData.FUEL again.
        ItemRefill fuel = AddData.FUEL;
        tvDate = findViewById(R.id.tvRefillDate);
        etMileage = findViewById(R.id.etRefillMileage);
        etVolume = findViewById(R.id.etRefillVolume);
        etPrice = findViewById(R.id.etRefillPrice);
        etCost = findViewById(R.id.etRefillCost);
        etNote = findViewById(R.id.etRefillNote);
        spMark = findViewById(R.id.spRefillMark);
        spFuelType = findViewById(R.id.spRefillFuelType);
        spTank = findViewById(R.id.spRefillTank);

        tvDate.setText(UtilString.DateFormat(fuel.DATE, AppSett.date_format, AppSett.date_separator));
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored date, not on today.
                Calendar cal = UtilCalendar.getDate(AddData.FUEL.DATE);
                new DatePickerDialog(ActivityAddRefill.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The date is kept as one number, year, month and day in decimal places;
                        // DatePicker months start at 0, hence month + 1. Month index 2 and day 5
                        // give 0305 as the last four digits. This writes AddData.FUEL at once, so
                        // a picked date stays in the shared object even when the form is left with
                        // Up.
                        AddData.FUEL.DATE = year * 10000 + (month + 1) * 100 + day;
                        tvDate.setText(UtilString.DateFormat(AddData.FUEL.DATE, AppSett.date_format, AppSett.date_separator));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // A new refill shows empty fields rather than zeros.
        etMileage.setText(fuel.MILEAGE > 0 ? String.valueOf(fuel.MILEAGE) : "");
        etVolume.setText(fuel.VOLUME > 0 ? UtilString.CleanDigit(String.valueOf(fuel.VOLUME)) : "");
        etPrice.setText(fuel.VOLUMECOST > 0 ? UtilString.CleanDigit(String.valueOf(fuel.VOLUMECOST)) : "");
        etCost.setText(fuel.COST > 0 ? UtilString.CleanDigit(String.valueOf(fuel.COST)) : "");
        etNote.setText(fuel.NOTE);

        // marks holds the stored mark of each title in the same order, so spinner position i
        // stands for marks.get(i).
        marks = DbSett.INSTANCE.getValues(this, Place.F_MENU_REFILLS);
        spMark.setAdapter(new CustomSpinnerAdapter(this, DbSett.INSTANCE.getTitles(this, Place.F_MENU_REFILLS).toArray(new String[0])));
        // indexOf gives -1 for a mark that is not among the values; max turns that into the first
        // entry.
        spMark.setSelection(Math.max(marks.indexOf(fuel.MARK), 0));

        AddData.openDB();
        // Sorted by _id, so the spinner lists the types in the same order each time.
        Cursor c = AddData.db.getFuelTypeSorted("_id");
        // getCount sizes the array, and each name goes to the cursor's current position, which
        // keeps names and types aligned.
        String[] names = new String[c.getCount()];
        int selected = 0;
        while (c.moveToNext()) {
            ItemFuelType type = new ItemFuelType();
            type.readSimple(c);
            types.add(type);
            names[c.getPosition()] = type.NAME;
            // With no matching id, selected stays 0; the first type is shown, and saving stores
            // that type.
            if (type.ID == fuel.ID_FUELTYPE) selected = c.getPosition();
        }
        c.close();
        AddData.closeDB();
        spFuelType.setAdapter(new CustomSpinnerAdapter(this, names));
        spFuelType.setSelection(selected);

        spTank.setAdapter(new CustomSpinnerAdapter(this, getResources().getStringArray(R.array.refill_tank_array)));
        // Position 0 or 1 is the tank number; any CURRENT_TANK other than 1 opens on 0.
        spTank.setSelection(fuel.CURRENT_TANK == 1 ? 1 : 0);
        // For a vehicle with one fuel the tank row is hidden, but the spinner keeps its selection,
        // so save still writes 0 or 1.
        if (!AddData.CURRENT_VEH.isBiFuel()) {
            spTank.setVisibility(View.GONE);
            findViewById(R.id.tvRefillTankLabel).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        // Delete is offered only for a stored refill; ADD_NO_EDIT marks a new one.
        menu.findItem(R.id.edit_menu_delete).setVisible(!AddData.FUEL.ADD_NO_EDIT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ItemRefill fuel = AddData.FUEL;
        if (item.getItemId() == android.R.id.home) {
            // Leaves without copying the form into AddData.FUEL; only a date already picked has
            // changed it.
            finish();
            return true;
        } else if (item.getItemId() == R.id.edit_menu_save) {
            // Every field is read back into the shared object before add or update stores it.
            fuel.MILEAGE = UtilString.ParseInt(etMileage.getText().toString());
            fuel.VOLUME = UtilString.ParseFloat(etVolume.getText().toString(), 0);
            fuel.VOLUMECOST = UtilString.ParseFloat(etPrice.getText().toString(), 0);
            fuel.COST = UtilString.ParseFloat(etCost.getText().toString(), 0);
            fuel.NOTE = etNote.getText().toString();
            // Spinner positions map back to stored values through the lists filled in onCreate.
            fuel.MARK = marks.get(spMark.getSelectedItemPosition());
            // The list names the type by the text column, the statistics by the id.
            fuel.ID_FUELTYPE = types.get(spFuelType.getSelectedItemPosition()).ID;
            fuel.ID_TYPE_PARSED = String.valueOf(fuel.ID_FUELTYPE);
            fuel.CURRENT_TANK = spTank.getSelectedItemPosition();
            // ADD_NO_EDIT chooses between inserting a new row and updating the row with fuel.ID.
            if (fuel.ADD_NO_EDIT) fuel.add();
            else fuel.update();
            Toast.makeText(this, fuel.ADD_NO_EDIT ? R.string.added : R.string.edited, Toast.LENGTH_SHORT).show();
            // changed runs before finish, so the list has the new statistics when it shows again.
            changed(this);
            finish();
            return true;
        } else if (item.getItemId() == R.id.edit_menu_delete) {
            fuel.delete();
            Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
            changed(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After a refill is saved or deleted: the statistics are computed again, and the refill list
     * reads its records again (at once through the broadcast it listens for, else when it resumes).
     */
    public static void changed(Context context) {
        // The statistics are computed before the broadcast goes out, so a listener that reads on
        // receipt sees the new values.
        AddData.recalc(context);
        AddData.NEED_UPD_F_FUEL = true;
        // setPackage limits delivery to receivers in this app's package.
        context.sendBroadcast(new Intent("kb2.soft.carexpenses.service_back_broadcast_fuel").setPackage(context.getPackageName()));
    }
}
