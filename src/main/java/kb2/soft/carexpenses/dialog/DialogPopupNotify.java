/*
 * Shows a popup for due event reminders. The first entry of the reminder list fills the title,
 * note, mileage, date and a tinted category icon, while the other entries only add a "+N" count. A
 * new dialog gets its list from newInstance, and a recreated one rebuilds it in onCreateView.
 * Clicks act on that first entry: the details button or the card open its pattern or planned note
 * through shared AddData state inside an openDB/closeDB pair, OK marks it shown and saves it, and
 * the count opens the events list.
 */
package kb2.soft.carexpenses.dialog;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.common.CalcEvent;
import kb2.soft.carexpenses.obj.ItemNotify;
import kb2.soft.carexpenses.tool.BK;

public class DialogPopupNotify extends DialogFragment implements View.OnClickListener {

    TextView tvTitle, tvNote, tvMileage, tvDate, tvAdditionally;
    FrameLayout flAvatar;
    ImageView ivAvatar;
    LinearLayout llNotify;
    /**
     * Must hold at least one entry before onCreateView runs, since every view field and click
     * action reads index 0 without a size check.
     */
    ArrayList<ItemNotify> NOTIFIES;

    /**
     * The list is kept as passed, not copied into the arguments bundle; onCreateView reads it
     * again after a recreation.
     */
    public static DialogPopupNotify newInstance(ArrayList<ItemNotify> NOTIFICATIONS) {
        DialogPopupNotify f = new DialogPopupNotify();
        f.NOTIFIES = NOTIFICATIONS;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested here, before the dialog's content view is set, because a window feature cannot
        // be requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Recreated by the fragment manager, the dialog takes the reminders again from the
        // events, as ActivityMain does, with the database open.
        if (NOTIFIES == null) {
            AddData.getDataBase(getActivity());
            NOTIFIES = CalcEvent.getNotifies();
        }
        View v = inflater.inflate(R.layout.popup_notify, null);
        v.findViewById(R.id.btnDetails).setOnClickListener(this);
        v.findViewById(R.id.btnOk).setOnClickListener(this);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvNote = (TextView) v.findViewById(R.id.tvNote);
        tvMileage = (TextView) v.findViewById(R.id.tvMileage);
        tvDate = (TextView) v.findViewById(R.id.tvDate);
        tvAdditionally = (TextView) v.findViewById(R.id.tvAdditionally);
        flAvatar = (FrameLayout) v.findViewById(R.id.flAvatar);
        llNotify = (LinearLayout) v.findViewById(R.id.llNotify);
        ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
        llNotify.setOnClickListener(this);
        String title;
        // A nonzero NOTIFY_MISSED replaces the normal title with the missed-event label followed
        // by " !!!".
        if (NOTIFIES.get(0).NOTIFY_MISSED == 0) {
            title = getResources().getString(R.string.notification_title);
        } else {
            title =  getResources().getString(R.string.event_param_missed) + " !!!";
        }
        tvTitle.setText(title);
        tvNote.setText(NOTIFIES.get(0).NOTE);
        tvMileage.setText(Integer.toString(NOTIFIES.get(0).MILEAGE) + " " + AppSett.unit_mileage);
        tvDate.setText(BK.DateFormat(NOTIFIES.get(0).DATE, AppSett.date_format, AppSett.date_separator));
        // With three reminders this shows "+ 2 (events)" and makes the line clickable; with one
        // reminder the line is hidden and gets no listener.
        if (NOTIFIES.size() > 1) {
            tvAdditionally.setVisibility(View.VISIBLE);
            tvAdditionally.setText("+ " + Integer.toString(NOTIFIES.size() - 1) + " (" + getResources().getString(R.string.events) + ")");
            tvAdditionally.setOnClickListener(this);
        } else {
            tvAdditionally.setVisibility(View.GONE);
        }

        // иконки категорий идут подряд, начиная с ic_cat_00
        int resId = getResources().getIdentifier("ic_cat_00", "drawable", getActivity().getPackageName());
        // AVATAR is an offset from the first icon's id, so an AVATAR of 3 gives the id three past
        // ic_cat_00; it has to stay within that run of icons.
        ivAvatar.setImageResource(NOTIFIES.get(0).AVATAR + resId);
        Drawable dr = getResources().getDrawable(R.drawable.round_layout);
        if (dr != null) {
            // COLOR indexes AppConst.color_list, and SRC_ATOP tints only the drawn pixels of the
            // round background.
            dr.setColorFilter(AppConst.color_list[NOTIFIES.get(0).COLOR], PorterDuff.Mode.SRC_ATOP);
            flAvatar.setBackground(dr);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llNotify:
            case R.id.btnDetails:
                dismiss();
                // The database is open only around the cursor lookup and the AddData.Do hand-off,
                // and is closed again before the second dismiss.
                AddData.openDB();
                // если EVENT_SRC=0, то открываем шаблон, иначе запланированное событие
                if (NOTIFIES.get(0).EVENT_SRC == 0) {
                    Cursor cursor = AddData.db.getPat(NOTIFIES.get(0).ID_PATTERN);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        AddData.RESULT_LIST_FROM_FIRST = false;
                        // The cursor reaches AddData.Do through the shared AddData.c field, with
                        // RESULT_LIST_FROM_FIRST cleared first, and is closed once Do returns; a
                        // null cursor skips the hand-off.
                        AddData.c = cursor;
                        AddData.Do(getActivity(), 19, 6);
                        cursor.close();
                    }
                } else {
                    Cursor cursor = AddData.db.getNote(NOTIFIES.get(0).ID_NOTE);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        AddData.RESULT_LIST_FROM_FIRST = false;
                        AddData.c = cursor;
                        AddData.Do(getActivity(), 43, 9);
                        cursor.close();
                    }
                }
                AddData.closeDB();
                dismiss();
                break;
            case R.id.btnOk:
                // Only the first reminder is marked shown and written back through update, and the
                // other entries stay unchanged.
                NOTIFIES.get(0).NOTIFY_SHOWN = 1;
                NOTIFIES.get(0).update(getContext());
                dismiss();
                break;
            case R.id.tvAdditionally:
                // The shared action state and the cached cardEvents are reset before Do is called
                // for the events list.
                AddData.CClearAction();
                AddData.cardEvents = null;
                AddData.Do(getContext(), 15, 0);
                dismiss();
                break;
        }
    }


}
