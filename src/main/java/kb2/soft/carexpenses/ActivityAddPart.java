package kb2.soft.carexpenses;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.obj.ItemPart;
import kb2.soft.carexpenses.obj.part.DbPart;

/**
 * Host of the part editor FragmentAddPart0, which edits AddData.PART and finishes this activity on
 * save, delete and Up.
 */
public class ActivityAddPart extends AppCompatActivity {

    /** The _id of the part to edit; without it a new part is added. */
    public static final String EXTRA_ID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppConst.theme_id[AppSett.theme]);
        super.onCreate(savedInstanceState);
        AddData.getDataBase(this);
        setContentView(R.layout.fragment_toolbar_parent);

        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(R.string.part_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_revers);

        // After a recreation the fragment manager restores the editor, and AddData.PART still
        // holds the part being edited.
        if (savedInstanceState == null) {
            AddData.PART = new ItemPart();
            int id = getIntent().getIntExtra(EXTRA_ID, 0);
            if (id > 0) {
                AddData.openDB();
                Cursor c = AddData.db.getPart(id);
                c.moveToFirst();
                AddData.PART.readFull(c);
                c.close();
                AddData.closeDB();
            } else {
                AddData.PART.ADD_NO_EDIT = true;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, new FragmentAddPart0())
                    .commit();
        }
    }

    /**
     * Lists by name the parts of the current vehicle and those kept for every vehicle (vehicle id
     * 0); the chosen one opens in the editor.
     */
    public static void choosePart(final Activity activity) {
        final ArrayList<ItemPart> parts = new ArrayList<ItemPart>();
        AddData.openDB();
        Cursor c = AddData.db.getPartSorted(DbPart.COLUMN_NAME);
        while (c.moveToNext()) {
            ItemPart part = new ItemPart();
            part.readSimple(c);
            if (part.ID_VEHICLE == 0 || part.ID_VEHICLE == AddData.CURRENT_VEH.ID) parts.add(part);
        }
        c.close();
        AddData.closeDB();

        String[] names = new String[parts.size()];
        for (int i = 0; i < names.length; i++) names[i] = parts.get(i).NAME;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.main_menu_parts)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, ActivityAddPart.class)
                                .putExtra(EXTRA_ID, parts.get(which).ID));
                    }
                })
                .show();
    }
}
