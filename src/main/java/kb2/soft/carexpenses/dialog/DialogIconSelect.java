/*
 * The adapter and the column count reach the dialog through newInstance and are kept in plain
 * fields. The grid is the dialog's only content, with no buttons, so a tap on an icon is what sets
 * the choice.
 */
package kb2.soft.carexpenses.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.custom.CustomImageAdapter;

/**
 * The icons of the adapter in a grid of the given number of columns. The chosen position becomes
 * AddData.PART.AVATAR, and the target fragment is resumed so that it shows the icon.
 */
public class DialogIconSelect extends DialogFragment {

    private CustomImageAdapter adapter;
    private int columns;

    public static DialogIconSelect newInstance(CustomImageAdapter adapter, int columns) {
        DialogIconSelect dialog = new DialogIconSelect();
        dialog.adapter = adapter;
        dialog.columns = columns;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(columns);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the icon that is already set leaves AVATAR alone, so setChanged runs
                // only when the value really differs.
                if (AddData.PART.AVATAR != position) {
                    AddData.PART.AVATAR = position;
                    AddData.PART.setChanged();
                }
                // The target fragment, which must be set before the dialog is shown, is resumed
                // for any tap, even when the icon stays the same, and only then is the dialog
                // dismissed.
                getTargetFragment().onResume();
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.part_icon)
                .setView(grid)
                .create();
    }
}
