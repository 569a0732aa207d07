package kb2.soft.carexpenses.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.tool.UtilString;

/**
 * The tyre size set by default and the one fitted (width in mm, profile in % of the width, rim in
 * inches) of AddData.VEH. The odometer counts turns of the wheel, so the fitted size makes the
 * real mileage differ by the ratio of the diameters: that ratio becomes AddData.VEH.MIL_COEF, and
 * the target fragment is resumed so that it shows the coefficient.
 */
public class DialogTireCalc extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tire_calc, null);
        final EditText etWDef = view.findViewById(R.id.etTireWDef);
        final EditText etHDef = view.findViewById(R.id.etTireHDef);
        final EditText etRDef = view.findViewById(R.id.etTireRDef);
        final EditText etWSet = view.findViewById(R.id.etTireWSet);
        final EditText etHSet = view.findViewById(R.id.etTireHSet);
        final EditText etRSet = view.findViewById(R.id.etTireRSet);
        etWDef.setText(String.valueOf(AddData.VEH.TIRE_W_DEF));
        etHDef.setText(String.valueOf(AddData.VEH.TIRE_H_DEF));
        etRDef.setText(String.valueOf(AddData.VEH.TIRE_R_DEF));
        etWSet.setText(String.valueOf(AddData.VEH.TIRE_W_SET));
        etHSet.setText(String.valueOf(AddData.VEH.TIRE_H_SET));
        etRSet.setText(String.valueOf(AddData.VEH.TIRE_R_SET));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tire_calc_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A field left without a number keeps the size stored before.
                        AddData.VEH.TIRE_W_DEF = UtilString.ParseInt(etWDef.getText().toString(), AddData.VEH.TIRE_W_DEF);
                        AddData.VEH.TIRE_H_DEF = UtilString.ParseInt(etHDef.getText().toString(), AddData.VEH.TIRE_H_DEF);
                        AddData.VEH.TIRE_R_DEF = UtilString.ParseInt(etRDef.getText().toString(), AddData.VEH.TIRE_R_DEF);
                        AddData.VEH.TIRE_W_SET = UtilString.ParseInt(etWSet.getText().toString(), AddData.VEH.TIRE_W_SET);
                        AddData.VEH.TIRE_H_SET = UtilString.ParseInt(etHSet.getText().toString(), AddData.VEH.TIRE_H_SET);
                        AddData.VEH.TIRE_R_SET = UtilString.ParseInt(etRSet.getText().toString(), AddData.VEH.TIRE_R_SET);
                        AddData.VEH.MIL_COEF = getDiameter(AddData.VEH.TIRE_W_SET, AddData.VEH.TIRE_H_SET, AddData.VEH.TIRE_R_SET)
                                / getDiameter(AddData.VEH.TIRE_W_DEF, AddData.VEH.TIRE_H_DEF, AddData.VEH.TIRE_R_DEF);
                        AddData.VEH.setChangedWithCalc();
                        getTargetFragment().onResume();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /** Outer diameter in mm: the rim plus the sidewall twice. 185/55 R15 gives 381 + 203.5 = 584.5. */
    private static float getDiameter(int width, int profile, int rim) {
        return rim * 25.4f + 2 * width * profile / 100f;
    }
}
