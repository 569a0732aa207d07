/*
 * Edits the part record held in AddData.PART: the name and comment fields, the mileage fields, two
 * switches and a vehicle spinner write straight into it through listeners. Each listener compares
 * its value with PART and marks it changed only on a real difference. Vehicle, mileage and
 * reusable changes use setChangedWithCalc; name, comment and image changes use plain setChanged.
 * onCreateView reads vehicles from the database, attaches the listeners and then fills the widgets
 * from PART. Images come from the gallery (request 7) or the camera (request 8), are scaled down
 * and appended to PART.IMAGES, and the thumbnail row is then rebuilt. Save calls AddData.Result
 * only when PART changed; delete runs AddData.Do after checkDelete allows it.
 */
package kb2.soft.carexpenses;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.custom.CustomImageAdapter;
import kb2.soft.carexpenses.custom.CustomSpinnerAdapter;
import kb2.soft.carexpenses.dialog.DialogIconSelect;
import kb2.soft.carexpenses.obj.ItemImage;
import kb2.soft.carexpenses.permissions.PermissionUtil;
import kb2.soft.carexpenses.tool.UtilImage;
import kb2.soft.carexpenses.tool.UtilString;

public class FragmentAddPart0 extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    private LinearLayout llCatColor, llTotalMileage, llPartImages;
    private EditText etPartBasicMileage, etPartRecycleMileage, etPartName, etPartComment;
    private TextView tvPartBasicMileageUnit, tvPartRecycleMileageUnit, tvPartTotalMileage;
    private ImageView ivPartAvatar;
    private Switch swPartReusable, swPartOnlyVeh;
    private Spinner spPartOnlyVeh;
    private AlertDialog dialogImageSelect;
    /**
     * Holds the camera file as "file:" plus its absolute path. createImageFile sets it,
     * onSaveInstanceState keeps it across recreation, and onActivityResult reads it back for
     * request 8.
     */
    String mCurrentPhotoPath;
    /**
     * The image whose thumbnail was tapped last. showImage reads it both on a direct call and
     * after the storage permission is granted, so it must be set before wantShowImage runs.
     */
    private ItemImage IMAGE;
    private DialogIconSelect dlg_icon_select;
    /**
     * Vehicle ids in cursor order. Index i matches spinner position i and vehicle_name[i].
     */
    private int[] vehicle_id;
    /**
     * Holds an index into vehicle_id, not a vehicle id. It stays 0, the first vehicle, when PART's
     * vehicle is not among those loaded.
     */
    private int selected_vehicle = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag the fragment never gets onCreateOptionsMenu, so neither save nor
        // delete would appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_menu, menu);
        MenuItem item_delete = menu.findItem(R.id.edit_menu_delete);
        // Delete is hidden when a new part is being added and shown only when an existing one is
        // edited.
        item_delete.setVisible(!AddData.PART.ADD_NO_EDIT);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.edit_menu_delete) {
            // Only result 0 leads to deletion, and only after confirmation; 2 and 4 show why the
            // part cannot be deleted, and any other value does nothing.
            switch(AddData.PART.checkDelete()) {
                case 0:
                    new android.app.AlertDialog.Builder(getActivity())
                            .setMessage(R.string.delete_confirm)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Toast.makeText(
                                                    getActivity(),
                                                    getActivity().getResources().getText(R.string.deleted),
                                                    Toast.LENGTH_LONG).show();
                                            // The toast is shown first, and the activity finishes
                                            // right after AddData.Do returns.
                                            AddData.Do(getActivity(), 41, 8);
                                            getActivity().finish();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                    break;
                case 2:
                    Toast.makeText(
                            getActivity(),
                            getActivity().getText(R.string.pat_not_delete_exp),
                            Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(
                            getActivity(),
                            getActivity().getText(R.string.pat_not_delete_fuel),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (item.getItemId() == R.id.edit_menu_save) {
            successAdd();
        } else {
            // Returning false lets the activity or other fragments handle items this menu does not
            // own.
            result = false;
        }
        return result;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_part,container,false);
        // The camera writes to the file named before the fragment may have been recreated.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

        ivPartAvatar = (ImageView) view.findViewById(R.id.ivPartAvatar);

        llCatColor = (LinearLayout) view.findViewById(R.id.llCatColor);
        llTotalMileage = (LinearLayout) view.findViewById(R.id.llTotalMileage);

        swPartOnlyVeh = (Switch) view.findViewById(R.id.swPartOnlyVeh);
        swPartReusable = (Switch) view.findViewById(R.id.swPartReusable);

        spPartOnlyVeh = (Spinner) view.findViewById(R.id.spPartOnlyVeh);

        etPartName = (EditText) view.findViewById(R.id.etPartName);
        etPartComment = (EditText) view.findViewById(R.id.etPartComment);
        etPartBasicMileage = (EditText) view.findViewById(R.id.etPartBasicMileage);
        etPartRecycleMileage = (EditText) view.findViewById(R.id.etPartRecycleMileage);

        tvPartBasicMileageUnit = (TextView) view.findViewById(R.id.tvPartBasicMileageUnit);
        tvPartRecycleMileageUnit = (TextView) view.findViewById(R.id.tvPartRecycleMileageUnit);
        tvPartTotalMileage = (TextView) view.findViewById(R.id.tvPartTotalMileage);

        TextView tvCountTotal = (TextView) view.findViewById(R.id.tvCountTotal);
        TextView tvCountIn = (TextView) view.findViewById(R.id.tvCountIn);
        TextView tvCountOut = (TextView) view.findViewById(R.id.tvCountOut);
        CardView cvPartCount = (CardView) view.findViewById(R.id.cvPartCount);

        llPartImages = (LinearLayout) view.findViewById(R.id.llPartImages);

        // dialogImageSelect is still null at this point; setImageDialog assigns it later in this
        // same onCreateView, before any click can arrive.
        view.findViewById(R.id.ibtnPartAddImage).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dialogImageSelect.show();
            }
        });

        // The adapter gets the resource id of ic_cat_00 as its base. UpdateAvatarView uses the
        // same base, since it stores avatars as offsets from it.
        dlg_icon_select = DialogIconSelect.newInstance(new CustomImageAdapter(getActivity(),
                getResources().getIdentifier(
                        "ic_cat_00",
                        "drawable", getActivity().getPackageName()),
                92), 4);
        dlg_icon_select.setTargetFragment(this, 0);

        // The database is open only for the vehicle query and is closed as soon as the cursor has
        // been read.
        AddData.openDB();
        Cursor cursor = AddData.db.getVehAll();
        int count = cursor.getCount();
        String[] vehicle_name = new String[count];
        vehicle_id = new int[count];
        if(count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Column 0 is read as text and parsed as the id, so a non-numeric value would
                // throw. Example: ids 3, 7, 9 with PART.ID_VEHICLE 7 give selected_vehicle 1.
                vehicle_id[i] = Integer.valueOf(cursor.getString(0));
                vehicle_name[i] = cursor.getString(1);
                if (AddData.PART.ID_VEHICLE == vehicle_id[i]) selected_vehicle = i;
                cursor.moveToNext();
            }
        }
        cursor.close();
        AddData.closeDB();

        CustomSpinnerAdapter ar_adapter = new CustomSpinnerAdapter(getActivity(), vehicle_name);
        spPartOnlyVeh.setAdapter(ar_adapter);

        llCatColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg_icon_select.show(getActivity().getSupportFragmentManager(), "dlg_icon");
            }
        });

        // A selection changes PART only while the "only vehicle" switch is on. Otherwise it just
        // records the index, which the switch listener uses when the switch is turned on.
        spPartOnlyVeh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_vehicle = position;
                if(swPartOnlyVeh.isChecked()) {
                    int ID_VEHICLE = vehicle_id[selected_vehicle];
                    if (AddData.PART.ID_VEHICLE != ID_VEHICLE) {
                        // Changed-with-calc is flagged before the new id is assigned, as in the
                        // other watchers here.
                        AddData.PART.setChangedWithCalc();
                        AddData.PART.ID_VEHICLE = ID_VEHICLE;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        etPartName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The comparison ignores case, so changing only letter case, such as "filter" to
                // "Filter", neither marks the part changed nor stores the new spelling.
                String NAME = UtilString.ParseString(etPartName.getText().toString(), "");
                if(!AddData.PART.NAME.equalsIgnoreCase(NAME)) {
                    AddData.PART.setChanged();
                    AddData.PART.NAME = NAME;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        etPartComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the name, the comment is parsed without a second argument, and it is also
                // compared ignoring case.
                String COMMENT = UtilString.ParseString(etPartComment.getText().toString());
                if(!AddData.PART.COMMENT.equalsIgnoreCase(COMMENT)) {
                    AddData.PART.setChanged();
                    AddData.PART.COMMENT = COMMENT;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        etPartBasicMileage.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The field text is parsed and compared with the stored basic mileage. Any
                // difference triggers recalculation, and the mileage fields do not take effect
                // until save.
                int BASIC_MILEAGE = UtilString.ParseInt(etPartBasicMileage.getText().toString());
                if (AddData.PART.BASIC_MILEAGE != BASIC_MILEAGE) {
                    AddData.PART.setChangedWithCalc();
                    AddData.PART.BASIC_MILEAGE = BASIC_MILEAGE;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        etPartRecycleMileage.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int RECYCLE_MILEAGE = UtilString.ParseInt(etPartRecycleMileage.getText().toString());
                if (AddData.PART.RECYCLE_MILEAGE != RECYCLE_MILEAGE) {
                    AddData.PART.setChangedWithCalc();
                    AddData.PART.RECYCLE_MILEAGE = RECYCLE_MILEAGE;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        swPartOnlyVeh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off, or on with no vehicle stored, stores vehicle id 0; the
                // code below treats only ids above 0 as bound to a vehicle.
                int ID_VEHICLE = isChecked && vehicle_id.length > 0 ? vehicle_id[selected_vehicle] : 0;
                if (AddData.PART.ID_VEHICLE != ID_VEHICLE) {
                    AddData.PART.setChangedWithCalc();
                    AddData.PART.ID_VEHICLE = ID_VEHICLE;
                }
                // The spinner is usable only while the part is bound to a vehicle.
                spPartOnlyVeh.setEnabled(isChecked);
            }
        });

        swPartReusable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int REUSABLE = isChecked ? 1 : 0;
                if (AddData.PART.REUSABLE != REUSABLE) {
                    AddData.PART.setChangedWithCalc();
                    AddData.PART.REUSABLE = REUSABLE;
                }
                // Both mileage inputs and the total-mileage row apply only to reusable parts, so
                // they are disabled or hidden when the switch is off.
                etPartBasicMileage.setEnabled(isChecked);
                etPartRecycleMileage.setEnabled(isChecked);
                llTotalMileage.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });

        // The listeners are already attached, so filling the fields runs each watcher once. Each
        // watcher still marks PART changed only if its parsed value differs from what PART holds.
        etPartName.setText(AddData.PART.NAME);
        etPartComment.setText(AddData.PART.COMMENT);
        swPartReusable.setChecked(AddData.PART.REUSABLE == 1);
        etPartBasicMileage.setText(String.valueOf(AddData.PART.BASIC_MILEAGE));
        etPartRecycleMileage.setText(String.valueOf(AddData.PART.RECYCLE_MILEAGE));
        // The total is built once here from stored values and is not refreshed by the mileage
        // watchers. Example: TOTAL_MILEAGE 12000, unit "km" and DEPRECIATION 40 give "12000 km -
        // 40 %".
        tvPartTotalMileage.setText(AddData.PART.TOTAL_MILEAGE + " " +AppSett.unit_mileage + " - "
                + AddData.PART.DEPRECIATION + " %");

        UpdateAvatarView();
        setImageDialog();
        updateImages();

        tvPartBasicMileageUnit.setText(AppSett.unit_mileage);
        tvPartRecycleMileageUnit.setText(AppSett.unit_mileage);

        // Checking the switch runs its listener, which reads vehicle_id[selected_vehicle]. Because
        // the loop pointed selected_vehicle at PART's vehicle, a stored vehicle that is found
        // yields the same id, and nothing is marked changed.
        swPartOnlyVeh.setChecked(AddData.PART.ID_VEHICLE > 0);
        spPartOnlyVeh.setEnabled(AddData.PART.ID_VEHICLE > 0);
        if(AddData.PART.ID_VEHICLE > 0) spPartOnlyVeh.setSelection(selected_vehicle);

        // The count card is hidden only when all three counts are zero or below. If any count is
        // positive, all three are shown formatted with the app's rounding and separators plus the
        // pieces unit.
        if(!(AddData.PART.COUNT_TOTAL > 0) && !(AddData.PART.COUNT_IN > 0) && !(AddData.PART.COUNT_OUT > 0)) {
            cvPartCount.setVisibility(View.GONE);
        } else {
            cvPartCount.setVisibility(View.VISIBLE);
            tvCountTotal.setText(  UtilString.FloatFormatString(AddData.PART.COUNT_TOTAL, AppSett.digit_round, AppSett.digit_separator, AppSett.digit_thou)
                    + " " + getResources().getString(R.string.unit_pcs));
            tvCountIn.setText(     UtilString.FloatFormatString(AddData.PART.COUNT_IN, AppSett.digit_round, AppSett.digit_separator, AppSett.digit_thou)
                    + " " + getResources().getString(R.string.unit_pcs));
            tvCountOut.setText(    UtilString.FloatFormatString(AddData.PART.COUNT_OUT, AppSett.digit_round, AppSett.digit_separator, AppSett.digit_thou)
                    + " " + getResources().getString(R.string.unit_pcs));
        }
        return view;
    }

    /**
     * AVATAR is an offset added to the resource id of ic_cat_00. AVATAR 0 shows that icon, and
     * AVATAR 5 shows the resource whose id is five higher.
     */
    private void UpdateAvatarView() {
        int resId = getResources().getIdentifier(
                "ic_cat_00", "drawable",
                getActivity().getPackageName());
        ivPartAvatar.setImageResource( AddData.PART.AVATAR + resId );
        // The square background is tinted with the selection color, with SRC_ATOP keeping its
        // shape.
        Drawable dr = getResources().getDrawable(R.drawable.square_layout);
        if (dr != null) {
            dr.setColorFilter(AppConst.color_selection, PorterDuff.Mode.SRC_ATOP);
            llCatColor.setBackground(dr);
        }
    }

    @Override
    public void onResume() {
        // Refreshing on every resume picks up any AVATAR change made while the fragment was not in
        // front.
        UpdateAvatarView();
        super.onResume();
    }

    private void successAdd() {
        // RESULT_SUCCESS is set even when nothing changed. AddData.Result runs only for a changed
        // part, and the activity finishes in both cases.
        AddData.RESULT_SUCCESS = true;
        if(AddData.PART.isChanged()) {
            if (AddData.PART.ADD_NO_EDIT) {
                Toast.makeText(getActivity(), getResources().getText(R.string.added), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getResources().getText(R.string.edited), Toast.LENGTH_LONG).show();
            }
            AddData.Result();
        }
        getActivity().finish();
    }

    private void setImageDialog() {
        // One dialog is built per view and shown again on each add-image click; the positive
        // button opens the camera and the negative button the gallery.
        dialogImageSelect = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.image_select)
                .setPositiveButton(R.string.image_from_camera,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An IOException from the camera path is only printed, so the
                                // dialog closes with no image added.
                                try {
                                    dispatchTakePictureIntent();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(R.string.image_from_gallery,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // Request code 7 matches the gallery branch in onActivityResult.
                                startActivityForResult(Intent.createChooser(intent,
                                    getResources().getString(R.string.image_select)),
                                    7);
                            }
                        }).create();
    }

    private void dispatchTakePictureIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app handles image capture.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // no file to write the photo to, so the camera is not started
            }
            if (photoFile != null) {
                // The camera app receives a content URI built from the file under the given
                // FileProvider authority rather than a raw file path. Request code 8 matches the
                // camera branch in onActivityResult.
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        "kb2.soft.carexpenses.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 8);
            }
        }
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The photo goes to the public DCIM/Camera folder. createTempFile adds digits between the
        // "JPEG_yyyyMMdd_HHmmss_" prefix and ".jpg", so two files made in the same second still
        // differ.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera");
        File image = File.createTempFile(imageFileName,".jpg",storageDir);
        // The "file:" prefix lets Uri.parse in onActivityResult turn this back into a URI whose
        // getPath is the absolute path.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void updateImages() {
        llPartImages.removeAllViews();
        // At most 20 thumbnails are shown. Images at index 20 and above stay in PART.IMAGES and
        // are still saved, but get no view, and their array slots stay null.
        final int max_count = 20;
        if(AddData.PART.IMAGES.size() > 0) {
            final View image_layouts[] = new View[AddData.PART.IMAGES.size()];
            for (int i = 0; i < AddData.PART.IMAGES.size(); i++) {
                if (i < max_count) {
                    image_layouts[i] = LayoutInflater.from(getActivity()).inflate(R.layout.item_image, null);
                    // Each row's list index is stored as a tag keyed by the view id, so one
                    // listener body can serve every row and read back which image it belongs to.
                    image_layouts[i].setTag(image_layouts[i].getId(), i);
                    ImageView img = (ImageView) image_layouts[i].findViewById(R.id.ivImage);
                    img.setImageBitmap(AddData.PART.IMAGES.get(i).BMP);
                    img.setTag(img.getId(), i);
                    View.OnClickListener viewListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // IMAGE is set before wantShowImage, because the permission callback
                            // may show the image later.
                            IMAGE = AddData.PART.IMAGES.get((int) v.getTag(v.getId()));
                            wantShowImage();
                        }
                    };
                    img.setOnClickListener(viewListener);
                    ImageView imgClear = (ImageView) image_layouts[i].findViewById(R.id.ivClear);
                    imgClear.setTag(imgClear.getId(), i);
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The (int) cast selects List.remove(int index) rather than
                            // remove(Object). Rebuilding the row afterwards renumbers the tags, so
                            // the indices of later images stay correct.
                            AddData.PART.IMAGES.get((int) v.getTag(v.getId())).delete();
                            AddData.PART.IMAGES.remove((int) v.getTag(v.getId()));
                            AddData.PART.setChanged();
                            updateImages();
                        }
                    };
                    imgClear.setOnClickListener(clickListener);
                    llPartImages.addView(image_layouts[i]);
                }
            }
        }
    }

    private void wantShowImage() {
        // Both read and write storage are required. Below API 23 runtime requests are not used, so
        // the image is shown directly; otherwise the request uses code 1, which
        // onRequestPermissionsResult handles.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < 23) {
                showImage();
            } else {
                requestPermissions(AppConst.PERMISSIONS_STORAGE, 1);
            }
        } else {
            showImage();
        }
    }

    private void showImage() {
        // The viewer opens only when getStoredImage returns non-null. It is then given NOTE as a
        // file path with any image type.
        if(IMAGE.getStoredImage(getContext()) != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + IMAGE.NOTE), "image/*");
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the storage request from wantShowImage. On grant, the tapped image in IMAGE is
        // shown; on denial, only a toast appears.
        if (requestCode == 1) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.permission_allow), Toast.LENGTH_SHORT).show();
                showImage();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a camera result that arrives after the fragment is recreated would have no
        // file path to read.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result without data or without a URI adds nothing. The gallery and camera
        // branches scale to different target sizes, 3 here and 2 below, and each sets only BMP on
        // the new image.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                    ItemImage image = new ItemImage();
                    image.BMP = UtilImage.scaleDown(bitmap, UtilImage.getTargetImageSize(3), false);
                    AddData.PART.IMAGES.add(image);
                    AddData.PART.setChanged();
                    updateImages();
                } catch (IOException e) {
                    // A failed read is only printed, and PART is left unchanged.
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = Uri.parse(mCurrentPhotoPath);
            File file = new File(imageUri.getPath());
            // try-with-resources closes the stream whether or not the decode succeeds.
            try (InputStream ims = new FileInputStream(file)) {
                ItemImage image = new ItemImage();
                image.BMP = UtilImage.scaleDown(BitmapFactory.decodeStream(ims),UtilImage.getTargetImageSize(2),false);
                AddData.PART.IMAGES.add(image);
                AddData.PART.setChanged();
                updateImages();
            } catch (IOException e) {
                // When the photo file is missing or unreadable, no image is added and no scan is
                // requested.
                return;
            }
            // The media scanner is asked to index the new photo so it shows up in the device's
            // gallery. This runs only after the image has been added, and the completion callback
            // does nothing.
            MediaScannerConnection.scanFile(getContext(), new String[]{imageUri.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
    }
}
