/*
 * Lists the current vehicle's refuel records, filtered by the chosen tank and the mark filter in
 * AppSett.FILTER_FUEL, with a stacked consumption bar per row. refresh() opens the shared AddData
 * database, queries the vehicle's fuel rows, builds ItemRefill objects, derives per-tank totals,
 * avatars and bar weights, and hands the kept rows to RecyclerViewAdapterFuels. A tap or long
 * press reloads the chosen record into AddData.c and calls AddData.Do with different codes, and
 * the add button calls it with code 1. refresh() runs when the view is created, the tank is
 * toggled or the fuel broadcast arrives, and on resume or activity result when
 * AddData.NEED_UPD_F_FUEL is set.
 */
package kb2.soft.carexpenses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import kb2.soft.carexpenses.binder.RecyclerViewAdapterFuels;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.common.CalcFuel;
import kb2.soft.carexpenses.custom.RecyclerItemClickNLongListener;
import kb2.soft.carexpenses.dialog.DialogFilterFuel;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.tool.UtilString;

public class FragmentFuels extends Fragment implements View.OnCreateContextMenuListener {

    private TextView tvError;
    private RecyclerView rvItems;

    private FloatingActionButton fab_add;
    private BroadcastReceiver br;

    /**
     * Guards setUserVisibleHint, which can run before onCreateView has assigned fab_add.
     */
    private boolean isViewInited = false;
    /**
     * First fully visible row, saved before a record is opened and restored by refresh() through
     * scrollToPosition.
     */
    private int selected_position_list = 0;
    /**
     * Static, so the tank choice outlives this fragment instance and is shared by all of them. It
     * indexes AddData.calcFuel and the per-tank CONSUMPTION and TRIP_COST arrays.
     */
    private static int tank_number = CalcFuel.TANK_BOTH;

    private Tracker mTracker;

    /**
     * Rebuilt by each refresh(); position i matches adapter row i, which the click handlers rely
     * on to find a record ID.
     */
    private ArrayList<ItemRefill> FUELS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_fuel_menu, menu);

        // The tank toggle is shown only when TANK_COUNT > 0, with its icon matching the current
        // tank_number.
        if(AddData.CURRENT_VEH.TANK_COUNT > 0) {
            menu.findItem(R.id.fragment_fuel_menu_tank).setVisible(true);
            menu.findItem(R.id.fragment_fuel_menu_tank).setIcon(tank_number == CalcFuel.TANK_BOTH ? R.drawable.ic_action_tank_all :
                    tank_number == CalcFuel.TANK_SECOND ? R.drawable.ic_action_tank_second : R.drawable.ic_action_tank_first);
        }else{
            menu.findItem(R.id.fragment_fuel_menu_tank).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.fragment_fuel_menu_tank){

            // Steps to the next tank; after TANK_BOTH it wraps back to TANK_FIRST.
            tank_number++;
            if(tank_number > CalcFuel.TANK_BOTH){
                tank_number = CalcFuel.TANK_FIRST;
            }
            item.setIcon(tank_number == CalcFuel.TANK_BOTH ? R.drawable.ic_action_tank_all :
                    tank_number == CalcFuel.TANK_SECOND ? R.drawable.ic_action_tank_second : R.drawable.ic_action_tank_first);

            // Re-queries so the list shows only the newly selected tank's rows.
            refresh();
        }
        else if(item.getItemId() == R.id.fragment_fuel_menu_info){

            // Totals come from the precomputed stats for the selected tank, while the count below
            // is the size of the filtered list, so the two can cover different rows.
            float total_cost = AddData.calcFuel[tank_number].stat.cost_sym;
            float total_volume = AddData.calcFuel[tank_number].stat.volume_sym;
            float total_mileage = AddData.calcFuel[tank_number].stat.mileage_sym;

            String message = getResources().getString(R.string.count_refuel) + " - " + FUELS.size() + " " + getResources().getString(R.string.unit_pcs);

            // Any zero total is left out; with cost 0 and volume 120 the message holds only the
            // count and the volume section.
            if (total_cost != 0) {
                message += "\r\n\r\n" + getResources().getString(R.string.cost_total) + "\r\n";
                // ORDER_CURRENCY 0 puts the currency unit before the amount; any other value puts
                // it after.
                if(AddData.CURRENT_VEH.ORDER_CURRENCY == 0) {
                    message += AppSett.unit_currency + " " + UtilString.FloatFormatString(total_cost, AppSett.money_round, AppSett.digit_separator, AppSett.digit_thou);
                }else{
                    message += UtilString.FloatFormatString(total_cost, AppSett.money_round, AppSett.digit_separator, AppSett.digit_thou) + " " + AppSett.unit_currency;
                }
            }
            if (total_volume != 0) {
                message += "\r\n\r\n" + getResources().getString(R.string.volume_total) + "\r\n";
                // Volume and mileage are rounded with the money_round setting, the same as cost.
                message += UtilString.FloatFormatString(total_volume, AppSett.money_round, AppSett.digit_separator, AppSett.digit_thou) + " " + AppSett.unit_volume;
            }
            if (total_mileage != 0) {
                message += "\r\n\r\n" + getResources().getString(R.string.mileage_total) + "\r\n";
                message += UtilString.FloatFormatString(total_mileage, AppSett.money_round, AppSett.digit_separator, AppSett.digit_thou) + " " + AppSett.unit_mileage;
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

            // Done after show() so the dialog window exists and its attributes can be copied; the
            // width becomes full width and the height fits the message.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        else if(item.getItemId() == R.id.fragment_fuel_menu_view){

            DialogFilterFuel dialog = DialogFilterFuel.newInstance();
            // Makes this fragment the dialog's target so the dialog can reach it.
            dialog.setTargetFragment(this, 0);
            dialog.show(getActivity().getSupportFragmentManager(), "dlgFuelPopupFilter");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview_fab, container, false);

        // The cast holds only if the app's Application class is ApplicationAnalytics; the tracker
        // is used in onResume.
        final ApplicationAnalytics application = (ApplicationAnalytics) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        tvError = (TextView) view.findViewById(R.id.tvError);

        rvItems = (RecyclerView) view.findViewById(R.id.rvItems);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvItems.setLayoutManager(llm);
        rvItems.addOnItemTouchListener(new RecyclerItemClickNLongListener(getActivity(), new RecyclerItemClickNLongListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Saved before leaving so the list returns to the same scroll place after
                // refresh().
                selected_position_list = ((LinearLayoutManager)rvItems.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                AddData.openDB();
                // Fetches the full record by the ID of the tapped row, since FUELS rows carry
                // display fields.
                Cursor cursor = AddData.db.getFuel(FUELS.get(position).ID);
                if(cursor != null){
                    cursor.moveToFirst();

                    AddData.RESULT_LIST_FROM_FIRST = false;
                    // The cursor is published through AddData.c and closed only after AddData.Do
                    // returns, so it stays open during that call.
                    AddData.c = cursor;

                    AddData.Do(getActivity(), 4, 4);
                    cursor.close();

                }
                AddData.closeDB();
            }

            @Override
            public void onItemLongPress(View childView, int position) {

                // Long press: the activity becomes the row's context menu listener, and the record
                // is opened the same way as a tap but with code 3 instead of 4.
                childView.setOnCreateContextMenuListener(getActivity());

                selected_position_list = ((LinearLayoutManager)rvItems.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                AddData.openDB();
                Cursor cursor = AddData.db.getFuel(FUELS.get(position).ID);
                if(cursor != null){
                    cursor.moveToFirst();

                    AddData.RESULT_LIST_FROM_FIRST = false;
                    AddData.c = cursor;

                    AddData.Do(getActivity(), 3, 4);
                    cursor.close();

                }
                AddData.closeDB();
            }
        }));
        // Registers the list for context menus, which the long press handler routes to the
        // activity.
        registerForContextMenu(rvItems);

        fab_add = (FloatingActionButton) view.findViewById(R.id.fab_add);
        // Hidden when selected_home_exp is nonzero; setUserVisibleHint can show it again later.
        if (AppSett.selected_home_exp != 0) fab_add.hide();
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts adding a new fuel record; the second argument is 4 here as in the tap
                // handlers.
                AddData.Do(getActivity(), 1, 4);
            }
        });

        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with the fuel action rebuilds the list from the database.
                refresh();
            }
        };
        IntentFilter intFilt = new IntentFilter("kb2.soft.carexpenses.service_back_broadcast_fuel");
        // Registered on the activity, so it must be unregistered in onDestroyView. Otherwise a
        // receiver would pile up with each view recreation.
        // From Android 14 on (targetSdk 34), a receiver of the app's own broadcasts must say it is not exported.
        if (android.os.Build.VERSION.SDK_INT >= 33) getActivity().registerReceiver(br, intFilt, Context.RECEIVER_NOT_EXPORTED);
        else getActivity().registerReceiver(br, intFilt);

        // Set only after fab_add is assigned so setUserVisibleHint can use it.
        isViewInited = true;

        // Fills the list for the first time.
        refresh();

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        getActivity().unregisterReceiver(br);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Before the view exists only the hint is stored by super; the button is left alone.
        if (isViewInited) {
            if (isVisibleToUser) {
                fab_add.show();
            } else {
                fab_add.hide();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // A screen view hit is sent on every resume, whether or not the list is rebuilt.
        mTracker.setScreenName("FragmentFuels");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Rebuilds only when another screen flagged fuel data as changed or the filter reports a
        // change, so a plain resume keeps the current list and scroll.
        if(AddData.NEED_UPD_F_FUEL || AppSett.FILTER_FUEL.needUpdateFilter()){
            refresh();
        }
        super.onResume();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){

        // requestCode and resultCode are not checked; any result rebuilds if the update flag is
        // set.
        if(AddData.NEED_UPD_F_FUEL){
            refresh();
        }
    }

    /**
     * Clears the update flag first, then rebuilds FUELS from the database, computes bar weights,
     * and installs a new adapter or shows the empty message.
     */
    private void refresh() {

        AddData.NEED_UPD_F_FUEL = false;

        String FieldOptions, SortOption;
        String[] ConditionOptions;

        FUELS = new ArrayList<>();

        int volmil_0[];
        int volmil_1[];
        int volmil_2;
        int volmil_max = 0;

        AddData.openDB();
        Cursor cursor;

        // A single tank takes that tank's rows plus rows recorded for TANK_BOTH; TANK_BOTH takes
        // every row of the vehicle. Both branches use the same sort string.
        if (tank_number < CalcFuel.TANK_BOTH) {

            SortOption = "-date,-mileage";
            FieldOptions = "id_vehicle=? AND ( current_tank =? OR current_tank =? ) ";
            ConditionOptions = new String[]{String.valueOf(AddData.CURRENT_VEH.ID), String.valueOf(tank_number), String.valueOf(CalcFuel.TANK_BOTH)};
            cursor = AddData.db.getFuelFilteredSorted(SortOption, FieldOptions, ConditionOptions);

        } else {

            SortOption = "-date,-mileage";
            FieldOptions = "id_vehicle=?";
            String ConditionOption = String.valueOf(AddData.CURRENT_VEH.ID);
            // Uses the overload that takes a single condition value.
            cursor = AddData.db.getFuelFilteredSorted(SortOption, FieldOptions, ConditionOption);
        }

        if (cursor != null) {

            int count = cursor.getCount();

            int current_count = 0;

            // Kept rows never exceed count, so these arrays always fit; they are indexed by
            // current_count, which grows only for kept rows, keeping index i aligned with FUELS
            // position i.
            volmil_0 = new int[count + 1];
            volmil_1 = new int[count + 1];

            if(count > 0) {
                cursor.moveToFirst();

                for (int i = 0; i < count; i++) {

                    final ItemRefill FUEL = new ItemRefill();
                    FUEL.read(cursor);

                    // Marks 6 and above flag a final record.
                    FUEL.INFO_FINAL_RECORD = FUEL.MARK >= 6;

                    // Zeroes the other tank's values so the TANK_BOTH sum and the bars below
                    // reflect only the selected tank.
                    if(tank_number == CalcFuel.TANK_SECOND){
                        FUEL.CONSUMPTION[CalcFuel.TANK_FIRST] = 0;
                        FUEL.TRIP_COST[CalcFuel.TANK_FIRST] = 0;
                    }
                    if(tank_number == CalcFuel.TANK_FIRST){
                        FUEL.CONSUMPTION[CalcFuel.TANK_SECOND] = 0;
                        FUEL.TRIP_COST[CalcFuel.TANK_SECOND] = 0;
                    }
                    int fueltype;
                    // Only a one or two character ID_TYPE_PARSED is parsed; "12" gives type 12,
                    // while "" or "123" falls back to type 0.
                    if(FUEL.ID_TYPE_PARSED.length() > 0 &&
                            FUEL.ID_TYPE_PARSED.length() < 3){
                        fueltype = Integer.parseInt(FUEL.ID_TYPE_PARSED);
                    } else {
                        fueltype = 0;
                    }
                    FUEL.INFO_FUELTYPE_NAME = AddData.db.getFuelTypeName(fueltype);
                    // Mark 1 rows show no fuel type name.
                    if(FUEL.MARK == 1){
                        FUEL.INFO_FUELTYPE_NAME = "";
                    }

                    // The TANK_BOTH slot is recomputed as the sum of both tanks, e.g. 6.5 + 1.2 =
                    // 7.7.
                    FUEL.CONSUMPTION[CalcFuel.TANK_BOTH] = FUEL.CONSUMPTION[CalcFuel.TANK_FIRST] + FUEL.CONSUMPTION[CalcFuel.TANK_SECOND];
                    FUEL.TRIP_COST[CalcFuel.TANK_BOTH] = FUEL.TRIP_COST[CalcFuel.TANK_FIRST] + FUEL.TRIP_COST[CalcFuel.TANK_SECOND];

                    // bar weights in tenths of the consumption unit
                    volmil_0[current_count] = (int)(FUEL.CONSUMPTION[CalcFuel.TANK_FIRST] * 10);
                    // The cast truncates, so a consumption of 7.46 becomes weight 74.
                    volmil_1[current_count] = (int)(FUEL.CONSUMPTION[CalcFuel.TANK_SECOND] * 10);
                    volmil_2 = volmil_0[current_count] + volmil_1[current_count];

                    // The maximum is taken before the mark filter, so a dropped row can still set
                    // the scale of the kept bars.
                    if(volmil_2 > volmil_max){
                        volmil_max = volmil_2;
                    }

                    // With a single tank selected every row takes that tank's color; with both,
                    // each row uses its own CURRENT_TANK.
                    FUEL.INFO_FUELTYPE_COLOR = tank_number == CalcFuel.TANK_SECOND ? CalcFuel.TANK_SECOND :
                                                tank_number == CalcFuel.TANK_FIRST ? CalcFuel.TANK_FIRST : FUEL.CURRENT_TANK;

                        // The default avatar from getFuelAvatarSrc stays for marks not listed
                        // below; listed marks override it, and mark 7 depends on whether VOLUME is
                        // above zero.
                        FUEL.INFO_MARK_AVATAR = ItemRefill.getFuelAvatarSrc(FUEL.MARK, FUEL.VOLUME);
                        switch (FUEL.MARK){
                            case 0: FUEL.INFO_MARK_AVATAR = R.drawable.ic_waypoint;
                                break;
                            case 1: FUEL.INFO_MARK_AVATAR = R.drawable.ic_waypoint;
                                break;
                            case 2: FUEL.INFO_MARK_AVATAR = R.drawable.ic_tank_add;
                                break;
                            case 4: FUEL.INFO_MARK_AVATAR = R.drawable.ic_tank_add;
                                break;
                            case 6: FUEL.INFO_MARK_AVATAR = R.drawable.ic_checkpoint;
                                break;
                            case 7:
                                FUEL.INFO_MARK_AVATAR = FUEL.VOLUME > 0 ? R.drawable.ic_tank_rest_add :
                                        R.drawable.ic_tank_rest;
                                break;
                            case 8: FUEL.INFO_MARK_AVATAR = R.drawable.ic_checkpoint_add;
                                break;
                            case 10:
                                FUEL.INFO_MARK_AVATAR = R.drawable.ic_tank_full;
                                break;
                            case 12:
                                FUEL.INFO_MARK_AVATAR = R.drawable.ic_checkpoint_full;
                                break;
                        }

                    // Only marks accepted by the filter are kept; the cursor still advances for
                    // every row.
                    if(AppSett.FILTER_FUEL.checkMarkIncluding(FUEL.MARK)) {

                        FUELS.add(FUEL);
                        current_count++;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();

            // Each bar is padded so its three parts sum to volmil_max; with max 90, weight 0 of 60
            // and weight 1 of 10, the void part is 20.
            for(int i=0; i<FUELS.size(); i++) {

                FUELS.get(i).INFO_WEIGHT_0 = volmil_0[i];
                FUELS.get(i).INFO_WEIGHT_1 = volmil_1[i];
                FUELS.get(i).INFO_WEIGHT_VOID = volmil_max - FUELS.get(i).INFO_WEIGHT_0 - FUELS.get(i).INFO_WEIGHT_1;
            }
        }

        // Runs whether or not the query returned a cursor.
        AddData.closeDB();

        if(FUELS.size() > 0) {

            tvError.setVisibility(View.GONE);
            rvItems.setVisibility(View.VISIBLE);

            // A new adapter is built on each refresh, then the saved scroll position is restored.
            RecyclerViewAdapterFuels adapter = new RecyclerViewAdapterFuels(getActivity(), FUELS);
            rvItems.setAdapter(adapter);
            rvItems.getLayoutManager().scrollToPosition(selected_position_list);

        } else {

            // With no kept rows the list is hidden and tvError shown in its place.
            tvError.setVisibility(View.VISIBLE);
            rvItems.setVisibility(View.GONE);
        }
    }
}
