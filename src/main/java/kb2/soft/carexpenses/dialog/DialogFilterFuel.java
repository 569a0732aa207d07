/*
 * Builds a multi-choice alert dialog from the setting rows for the refills menu place. Values and
 * titles are fetched for the same place, so index i of each, and of the checked array, refers to
 * the same mark. Ticks only change the local array, so nothing is stored until OK, and Cancel
 * drops them.
 */
package kb2.soft.carexpenses.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import kb2.soft.carexpenses.ActivitySettings;
import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.obj.menu.Place;
import kb2.soft.carexpenses.obj.sett.DbSett;

/**
 * The record marks the refill list shows, one check box each for the enabled marks. OK stores the
 * checked ones in AppSett.FILTER_FUEL and has the target fragment read its list again.
 */
public class DialogFilterFuel extends DialogFragment {

    public static DialogFilterFuel newInstance() {
        return new DialogFilterFuel();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Integer> values = DbSett.INSTANCE.getValues(getActivity(), Place.F_MENU_REFILLS);
        List<String> titles = DbSett.INSTANCE.getTitles(getActivity(), Place.F_MENU_REFILLS);
        final boolean[] checked = new boolean[values.size()];
        // A box starts ticked when the current filter already includes that mark's value.
        for (int i = 0; i < checked.length; i++) checked[i] = AppSett.FILTER_FUEL.checkMarkIncluding(values.get(i));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_filter)
                .setMultiChoiceItems(titles.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Integer> marks = new ArrayList<Integer>();
                        // Example: values 3, 5 and 8 with only the first and last ticked give the
                        // list 3, 8, joined into the text "3,8" for the filter to parse.
                        for (int i = 0; i < checked.length; i++) if (checked[i]) marks.add(values.get(i));
                        AppSett.FILTER_FUEL.parseSettString(TextUtils.join(",", marks));
                        // The new filter is written to the preferences and NEED_UPD_F_FUEL is
                        // raised before the target fragment gets RESULT_OK with no data.
                        ActivitySettings.writePreference(getActivity());
                        AddData.NEED_UPD_F_FUEL = true;
                        // The caller must have set a target fragment before showing the dialog;
                        // the request code passed back is the one given with it.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
