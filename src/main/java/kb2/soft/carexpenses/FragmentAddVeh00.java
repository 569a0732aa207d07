/*
 * Edits the vehicle held in AddData.VEH: onCreateView fills the text fields, spinners and avatar
 * from that object, and each listener writes a changed value straight back into it, calling
 * setChanged, or setChangedWithCalc for the mileage coefficient and the three unit spinners. The
 * avatar comes from a gallery pick (request code 1) or a camera capture into a file under
 * DCIM/Camera (request code 2). onActivityResult scales the chosen bitmap, replaces every image of
 * the vehicle with it and redraws the avatar, which also rebuilds the image dialog. The camera
 * file path lives in mCurrentPhotoPath and survives recreation through onSaveInstanceState. The
 * mileage recalculation card shows only while its checkbox is set, and clearing the box resets the
 * coefficients to A=0, B=1, C=0.
 */
package kb2.soft.carexpenses;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.custom.CustomSpinnerAdapter;
import kb2.soft.carexpenses.dialog.DialogTireCalc;
import kb2.soft.carexpenses.obj.ItemImage;
import kb2.soft.carexpenses.tool.UtilImage;
import kb2.soft.carexpenses.tool.UtilString;

public class FragmentAddVeh00 extends Fragment {
    private EditText etName, etComment, etCurrencyAdd, etMilCoef, etMilRecalcCoefA, etMilRecalcCoefB, etMilRecalcCoefC, etDenominal;
    private TextView tvMilRecalcFormula, tvMilRecalcEntered, tvMilRecalcSaved;
    private TextInputLayout tilMilRecalcCoefA, tilMilRecalcCoefB, tilMilRecalcCoefC;
    private DialogTireCalc dlg_tire;
    private CheckBox chbVehMilRecalc;
    private ImageView ivAvatar;
    private LinearLayout llDenominal;
    private CardView cvVehMilRecalc;

    /**
     * Mirrors the recalculation checkbox; while it is false the three coefficient watchers store
     * nothing, and updateVisibility forces the coefficients back to their neutral values.
     */
    private boolean show_full=false;

    private AlertDialog dialogImageSelect;

    /**
     * Holds the camera target as "file:" plus an absolute path, set by createImageFile and parsed
     * back in onActivityResult; it is null until a capture has been started in this or a saved
     * instance.
     */
    String mCurrentPhotoPath;

    private Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        ApplicationAnalytics application = (ApplicationAnalytics) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        View rootView = inflater.inflate(R.layout.fragment_add_veh_00, container, false);
        // The camera writes to the file named before the fragment may have been recreated.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

        etName = (EditText) rootView.findViewById(R.id.etName);
        etComment = (EditText) rootView.findViewById(R.id.etComment);
        etCurrencyAdd = (EditText) rootView.findViewById(R.id.etCurrencyAdd);
        ivAvatar = (ImageView) rootView.findViewById(R.id.ivAvatar);
        etDenominal = (EditText) rootView.findViewById(R.id.etDenominal);
        llDenominal = (LinearLayout) rootView.findViewById(R.id.llDenominal);

        cvVehMilRecalc = (CardView)rootView.findViewById(R.id.cvVehMilRecalc);
        chbVehMilRecalc = (CheckBox)rootView.findViewById(R.id.chbVehMilRecalc);
        etMilRecalcCoefA = (EditText)rootView.findViewById(R.id.etMilRecalcCoefA);
        etMilRecalcCoefB = (EditText)rootView.findViewById(R.id.etMilRecalcCoefB);
        etMilRecalcCoefC = (EditText)rootView.findViewById(R.id.etMilRecalcCoefC);
        tvMilRecalcFormula = (TextView)rootView.findViewById(R.id.tvMilRecalcFormula);
        tvMilRecalcEntered = (TextView)rootView.findViewById(R.id.tvMilRecalcEntered);
        tvMilRecalcSaved = (TextView)rootView.findViewById(R.id.tvMilRecalcSaved);
        tilMilRecalcCoefA = (TextInputLayout)rootView.findViewById(R.id.tilMilRecalcCoefA);
        tilMilRecalcCoefB = (TextInputLayout)rootView.findViewById(R.id.tilMilRecalcCoefB);
        tilMilRecalcCoefC = (TextInputLayout)rootView.findViewById(R.id.tilMilRecalcCoefC);

        // The checkbox is set here, before its listener is attached further down, so this call
        // does not run updateVisibility; the explicit call near the end of onCreateView does that
        // instead.
        show_full = AddData.VEH.haveAdditionalSettings();
        chbVehMilRecalc.setChecked(show_full);

        // The label spells out the recalculation, for example I=1000, A=200, B=1.5, C=50 gives
        // S=(1000-200)*1.5+50=1250; with A=0, B=1, C=0 the saved value equals the entered one.
        tvMilRecalcFormula.setText("S = (I - A)*B + C");
        tvMilRecalcEntered.setText("I - " + getString(R.string.veh_mil_coef_recalc_entered));
        tvMilRecalcSaved.setText("S - " + getString(R.string.veh_mil_coef_recalc_saved));

        etMilRecalcCoefA.setHint(getString(R.string.veh_mil_coefficient) + " A");
        etMilRecalcCoefB.setHint(getString(R.string.veh_mil_coefficient) + " B");
        etMilRecalcCoefC.setHint(getString(R.string.veh_mil_coefficient) + " C");
        tilMilRecalcCoefA.setHint(getString(R.string.veh_mil_coefficient) + " A");
        tilMilRecalcCoefB.setHint(getString(R.string.veh_mil_coefficient) + " B");
        tilMilRecalcCoefC.setHint(getString(R.string.veh_mil_coefficient) + " C");

        // These fields are filled before their watchers exist, so loading the stored coefficients
        // does not mark the vehicle as changed.
        etMilRecalcCoefA.setText(Integer.toString(AddData.VEH.MILEAGE_COEF_A));
        etMilRecalcCoefB.setText(Float.toString(AddData.VEH.MILEAGE_COEF_B));
        etMilRecalcCoefC.setText(Integer.toString(AddData.VEH.MILEAGE_COEF_C));

        // The dialog has to exist before the avatar can be tapped; setAvatar at the end of
        // onCreateView builds it again, so the delete button matches the current image list.
        setImageDialog();

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogImageSelect.show();
            }
        });

        chbVehMilRecalc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                show_full = isChecked;
                updateVisibility();
            }
        });

        etMilRecalcCoefA.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Parsed with 0 as ParseInt's default, the same value updateVisibility writes for
                // A when the card is switched off.
                int MILEAGE_COEF_A = UtilString.ParseInt(etMilRecalcCoefA.getText().toString(), 0);
                // When updateVisibility rewrites the fields with show_full false, this watcher
                // still fires but stores nothing, since the reset values are already in VEH.
                if (show_full) {
                    if (AddData.VEH.MILEAGE_COEF_A != MILEAGE_COEF_A) {
                        AddData.VEH.setChanged();
                        AddData.VEH.MILEAGE_COEF_A = MILEAGE_COEF_A;
                    }
                }
            }
        });

        etMilRecalcCoefB.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The default 1.0f matches the neutral B; the comparison below is an exact float
                // comparison, so any parsed difference, however small, marks the vehicle changed.
                float MILEAGE_COEF_B = UtilString.ParseFloat(etMilRecalcCoefB.getText().toString(), 1.0f);
                if (show_full) {
                    if (AddData.VEH.MILEAGE_COEF_B != MILEAGE_COEF_B) {
                        AddData.VEH.setChanged();
                        AddData.VEH.MILEAGE_COEF_B = MILEAGE_COEF_B;
                    }
                }
            }
        });

        etMilRecalcCoefC.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as coefficient A: default 0, stored only while the card is enabled and
                // the value differs.
                int MILEAGE_COEF_C = UtilString.ParseInt(etMilRecalcCoefC.getText().toString(), 0);
                if (show_full) {
                    if (AddData.VEH.MILEAGE_COEF_C != MILEAGE_COEF_C) {
                        AddData.VEH.setChanged();
                        AddData.VEH.MILEAGE_COEF_C = MILEAGE_COEF_C;
                    }
                }
            }
        });

        Button btnDenominal = (Button) rootView.findViewById(R.id.btnDenominal);
        btnDenominal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or unparsable input is passed the default 1, and a factor of exactly 1
                // does nothing; any other factor is stored in AddData.DENOM_COEF before AddData.Do
                // runs with the arguments 48 and 1.
                float DENOM_COEF = UtilString.ParseFloat(etDenominal.getText().toString(), 1f);
                if (DENOM_COEF != 1f) {
                    AddData.DENOM_COEF = DENOM_COEF;
                    AddData.Do(getContext(), 48, 1);
                }
            }
        });

        etMilCoef = (EditText) rootView.findViewById(R.id.etMilCoef);

        etName.setText(AddData.VEH.NAME);
        etComment.setText(AddData.VEH.COMMENT);

        etMilCoef.setText(String.valueOf(AddData.VEH.MIL_COEF));

        // With ADD_NO_EDIT set the field shows the default currency text instead of VEH.CURRENCY;
        // because the currency watcher is attached later, this alone leaves VEH.CURRENCY untouched
        // until the user edits the field.
        if (AddData.VEH.ADD_NO_EDIT)
            etCurrencyAdd.setText(getText(R.string.veh_currency_def));
        else
            etCurrencyAdd.setText(AddData.VEH.CURRENCY);

        // The tire dialog gets this fragment as its target; onResume reloads etMilCoef from
        // VEH.MIL_COEF, so a coefficient written into VEH while another window is in front is
        // shown on return.
        dlg_tire = new DialogTireCalc();
        dlg_tire.setTargetFragment(this, 0);

        rootView.findViewById(R.id.ivMilCoef).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the pro build opens the tire calculator; otherwise a go-pro analytics event
                // is sent and ActivityPro is started instead.
                if (AppConfig.pro) {
                    dlg_tire.show(getActivity().getSupportFragmentManager(), "dlg_tire_calc");
                } else {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("r_GoPro")
                            .setAction("Veh Tire")
                            .setValue(25)
                            .build());
                    Intent intent_pro = new Intent(getActivity(), ActivityPro.class);
                    startActivity(intent_pro);
                }
            }
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // An empty name is passed the restored-title string as its default, so VEH.NAME
                // receives that string rather than an empty one.
                String NAME = UtilString.ParseString(etName.getText().toString(), getResources().getString(R.string.veh_restored_title));
                // An edit that only changes letter case is stored too.
                if (!AddData.VEH.NAME.equals(NAME)) {
                    AddData.VEH.setChanged();
                    AddData.VEH.NAME = NAME;
                }
            }
        });

        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                String COMMENT = UtilString.ParseString(etComment.getText().toString(), "");
                if (!AddData.VEH.COMMENT.equals(COMMENT)) {
                    AddData.VEH.setChanged();
                    AddData.VEH.COMMENT = COMMENT;
                }
            }
        });

        etCurrencyAdd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is passed the default currency string; typing "DNM" in any letter
                // case reveals the denomination row, and nothing in this watcher sets the row back
                // to hidden, so it stays visible for the life of this view.
                String CURRENCY = UtilString.ParseString(etCurrencyAdd.getText().toString(), getResources().getString(R.string.veh_currency_def));
                if (!AddData.VEH.CURRENCY.equals(CURRENCY)) {
                    AddData.VEH.setChanged();
                    AddData.VEH.CURRENCY = CURRENCY;
                }
                if (CURRENCY.equalsIgnoreCase("DNM")) {
                    llDenominal.setVisibility(View.VISIBLE);
                }
            }
        });

        etMilCoef.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                float MIL_COEF = UtilString.ParseFloat(etMilCoef.getText().toString(), 1.0f);
                // The mileage coefficient, like the three unit spinners, marks the vehicle with
                // setChangedWithCalc, while name, comment, currency, currency order and addition
                // method use plain setChanged.
                if (AddData.VEH.MIL_COEF != MIL_COEF) {
                    AddData.VEH.setChangedWithCalc();
                    AddData.VEH.MIL_COEF = MIL_COEF;
                }
            }
        });

        // Spinner
        String[] data_mil_unit = getResources().getStringArray(R.array.veh_mileage_array);
        String[] data_vol_unit = getResources().getStringArray(R.array.veh_volume_array);
        String[] data_volmil_unit = getResources().getStringArray(R.array.veh_volmil_array);
        String[] data_currency_order = getResources().getStringArray(R.array.veh_currency_order_array);
        String[] data_miladd_method = getResources().getStringArray(R.array.veh_miladd_method_array);
        // One adapter per spinner; the variable is reused for each new string array below.
        CustomSpinnerAdapter ar_adapter = new CustomSpinnerAdapter(getActivity(), data_mil_unit);
        // Mileage
        Spinner spMileageAdd = (Spinner) rootView.findViewById(R.id.spMileageAdd);
        spMileageAdd.setAdapter(ar_adapter);
        // The selection is set before the listener; a Spinner can still report its initial
        // position once laid out, and the inequality check turns that report into a no-op.
        spMileageAdd.setSelection(AddData.VEH.MIL_UNIT);
        spMileageAdd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (AddData.VEH.MIL_UNIT != position) {
                    AddData.VEH.setChangedWithCalc();
                    AddData.VEH.MIL_UNIT = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Volume
        ar_adapter = new CustomSpinnerAdapter(getActivity(), data_vol_unit);
        Spinner spVolumeAdd = (Spinner) rootView.findViewById(R.id.spVolumeAdd);
        spVolumeAdd.setAdapter(ar_adapter);
        spVolumeAdd.setSelection(AddData.VEH.VOL_UNIT);
        spVolumeAdd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (AddData.VEH.VOL_UNIT != position) {
                    AddData.VEH.setChangedWithCalc();
                    AddData.VEH.VOL_UNIT = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // VolMil
        ar_adapter = new CustomSpinnerAdapter(getActivity(), data_volmil_unit);
        Spinner spVolMilAdd = (Spinner) rootView.findViewById(R.id.spVolMilAdd);
        spVolMilAdd.setAdapter(ar_adapter);
        spVolMilAdd.setSelection(AddData.VEH.VOLMIL_UNIT);
        spVolMilAdd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (AddData.VEH.VOLMIL_UNIT != position) {
                    AddData.VEH.setChangedWithCalc();
                    AddData.VEH.VOLMIL_UNIT = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Currency
        ar_adapter = new CustomSpinnerAdapter(getActivity(), data_currency_order);
        Spinner spCurrencyOrderAdd = (Spinner) rootView.findViewById(R.id.spCurrencyOrderAdd);
        spCurrencyOrderAdd.setAdapter(ar_adapter);
        // Currency order is an index into the currency order array and marks the vehicle with
        // plain setChanged, without recalculation.
        spCurrencyOrderAdd.setSelection(AddData.VEH.ORDER_CURRENCY);
        spCurrencyOrderAdd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (AddData.VEH.ORDER_CURRENCY != position) {
                    AddData.VEH.setChanged();
                    AddData.VEH.ORDER_CURRENCY = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Mileage addition method
        ar_adapter = new CustomSpinnerAdapter(getActivity(), data_miladd_method);
        Spinner spMilAddMethodAdd = (Spinner) rootView.findViewById(R.id.spMilAddMethodAdd);
        spMilAddMethodAdd.setAdapter(ar_adapter);
        // The addition method is also stored as the selected index, with plain setChanged.
        spMilAddMethodAdd.setSelection(AddData.VEH.MILADD_METHOD);
        spMilAddMethodAdd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (AddData.VEH.MILADD_METHOD != position) {
                    AddData.VEH.setChanged();
                    AddData.VEH.MILADD_METHOD = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Runs after every watcher is attached; with show_full false it resets the coefficients in
        // VEH first, so the watchers triggered by its setText calls find nothing to store.
        updateVisibility();

        setAvatar();

        return rootView;
    }

    /**
     * Camera is the positive button and gallery the negative one; the neutral delete button is
     * added only when the vehicle has at least one image, which is why setAvatar rebuilds this
     * dialog after every image change.
     */
    private void setImageDialog() {
        dialogImageSelect = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.image_select)
                .setPositiveButton(R.string.image_from_camera, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // An IOException escaping the capture setup is only printed, so the
                            // dialog simply closes without starting the camera.
                            dispatchTakePictureIntent();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.image_from_gallery, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 1 marks a gallery pick in onActivityResult.
                        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.image_select)), 1);
                    }
                })
                .create();

        // The delete button removes only the first image, the one shown as avatar, then setAvatar
        // redraws the fallback icon and rebuilds the dialog without this button if the list is now
        // empty.
        if (AddData.VEH.IMAGES.size()>0) {
            dialogImageSelect.setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The image's own delete runs before it leaves the list, while the object is
                    // still reachable through IMAGES.
                    AddData.VEH.IMAGES.get(0).delete();
                    AddData.VEH.IMAGES.remove(0);
                    setAvatar();
            }
        });
        }
    }

    /**
     * When no app can handle the capture intent, or the target file cannot be created, the method
     * returns silently and no activity is started.
     */
    private void dispatchTakePictureIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                if(photoFile == null)
                {
                    return ;
                }
            } catch (IOException ex) {return ;}
            // The camera app receives a content URI from FileProvider rather than the raw path;
            // the authority string must match the provider the app declares.
            Uri photoURI = FileProvider.getUriForFile(getContext(),"kb2.soft.carexpenses.provider",photoFile);
            
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Request code 2 marks a camera capture; the photo is read back from
            // mCurrentPhotoPath, not from the returned intent.
            startActivityForResult(takePictureIntent, 2);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile inserts a unique number between this prefix and the ".jpg" suffix, so two
        // captures in the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The file lands in the public DCIM/Camera directory; createTempFile throws IOException if
        // it cannot create the file there, which dispatchTakePictureIntent turns into a silent
        // return.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // The "file:" prefix lets Uri.parse in onActivityResult yield a file URI whose getPath is
        // the absolute path again.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    // avatar
    private void setAvatar() {
        // The first image is cropped to a round bitmap of the vehicle-avatar dimension in pixels.
        if (AddData.VEH.IMAGES.size() > 0) {
            int pxSize = getActivity().getResources().getDimensionPixelSize(R.dimen.round_image_vehicle_avatar_size);
            Bitmap round_image = UtilImage.getCroppedBitmap(AddData.VEH.IMAGES.get(0).BMP, pxSize);
            Drawable avatar = new BitmapDrawable(getResources(), round_image);
            ivAvatar.setImageDrawable(avatar);
        } else {
            // Without an image, the icon id is found by adding VEH.BODY to the resource id of
            // ic_veh_00, so the body-type index selects a drawable by offset from that first icon.
            int resId = getContext().getResources().getIdentifier("ic_veh_00", "drawable", getContext().getPackageName());
            ivAvatar.setImageResource(AddData.VEH.BODY + resId);
        }
        // Rebuilding here keeps the dialog's delete button in step with whether an image now
        // exists.
        setImageDialog();
    }

    private void updateVisibility() {
        if (show_full) {
            cvVehMilRecalc.setVisibility(View.VISIBLE);
        }
        else {
            cvVehMilRecalc.setVisibility(View.GONE);
            // The vehicle is flagged only when a coefficient actually differs from the neutral
            // A=0, B=1, C=0, so switching off an already neutral card leaves it unchanged.
            if (AddData.VEH.MILEAGE_COEF_A != 0 || AddData.VEH.MILEAGE_COEF_B != 1.0f || AddData.VEH.MILEAGE_COEF_C != 0)
                AddData.VEH.setChanged();
            AddData.VEH.MILEAGE_COEF_A=0;
            AddData.VEH.MILEAGE_COEF_B=1.0f;
            AddData.VEH.MILEAGE_COEF_C=0;
            // The fields show the reset values, which a later check of the box keeps.
            etMilRecalcCoefA.setText(Integer.toString(AddData.VEH.MILEAGE_COEF_A));
            etMilRecalcCoefB.setText(Float.toString(AddData.VEH.MILEAGE_COEF_B));
            etMilRecalcCoefC.setText(Integer.toString(AddData.VEH.MILEAGE_COEF_C));
        }
    }

    @Override
    public void onResume() {
        // Refreshed on every resume from VEH.MIL_COEF; the field's watcher sees an equal value and
        // does not flag a change.
        etMilCoef.setText(String.valueOf(AddData.VEH.MIL_COEF));
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needed because the camera app may outlive this fragment; without the saved path, a
        // recreated fragment could not find the captured file.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result: a missing intent or URI ends handling without touching the images.
        if((requestCode == 1) && (resultCode == Activity.RESULT_OK)){
            if (data == null || data.getData() == null) {
                return;
            }

            // Get the Image from data
            Uri selectedImage = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImage);

                ItemImage IMAGE = new ItemImage();
                IMAGE.BMP = UtilImage.scaleDown(bitmap, UtilImage.getTargetImageSize(1), false);

                // All existing images are deleted and removed, so the new image becomes the only
                // entry and index 0 is what setAvatar draws.
                if (AddData.VEH.IMAGES.size() > 0) {
                    for (ItemImage item : AddData.VEH.IMAGES) {
                        item.delete();
                    }
                    AddData.VEH.IMAGES.clear();
                }

                AddData.VEH.IMAGES.add(IMAGE);
                // Marked changed only after the new image is in the list; if loading the bitmap
                // throws, nothing is changed and the exception is printed.
                AddData.VEH.setChanged();

                setAvatar();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if ((requestCode == 2) && (resultCode == Activity.RESULT_OK)){
            // Relies on mCurrentPhotoPath still holding the path written by createImageFile,
            // possibly restored from the saved state.
            Uri imageUri = Uri.parse(mCurrentPhotoPath);
            File file = new File(imageUri.getPath());
            // Try-with-resources closes the stream whether decoding succeeds or not.
            try (InputStream ims = new FileInputStream(file)) {
                ItemImage IMAGE = new ItemImage();
                // The camera result is scaled with size parameter 2, where the gallery pick used
                // 1.
                IMAGE.BMP = UtilImage.scaleDown(BitmapFactory.decodeStream(ims), UtilImage.getTargetImageSize(2), false);

                if (AddData.VEH.IMAGES.size() > 0) {
                    for (ItemImage item : AddData.VEH.IMAGES) {
                        item.delete();
                    }
                    AddData.VEH.IMAGES.clear();
                }

                AddData.VEH.IMAGES.add(IMAGE);
                AddData.VEH.setChanged();

                setAvatar();
            } catch (IOException e) {
                // If the captured file cannot be read, the method returns here and the media
                // scan is skipped.
                return;
            }

            // Runs only after the photo was loaded, asking the media scanner to index the new DCIM
            // file; the completion callback does nothing.
            MediaScannerConnection.scanFile(getContext(), new String[] { imageUri.getPath() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
            });
        }
    }


}
