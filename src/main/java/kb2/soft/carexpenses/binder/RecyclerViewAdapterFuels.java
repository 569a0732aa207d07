/*
 * Binds each ItemRefill in the list to one inflated item_refill row. The constructor keeps the
 * list, and onCreateViewHolder wraps each inflated row in a ViewHolder. onBindViewHolder fills the
 * row from the item at its position, formatted with the current AppSett values. setBar then sizes
 * the three bar parts by weight, so every rebind picks up changed settings.
 */
package kb2.soft.carexpenses.binder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.tool.UtilFormat;
import kb2.soft.carexpenses.tool.UtilString;

/**
 * The rows of the refill list: mark icon, date, cost, mileage, volume, fuel type in the colour of
 * its tank, and the consumption bar, whose parts of the first and second tank and void part take
 * the widths of the weights FragmentFuels computed.
 */
public class RecyclerViewAdapterFuels extends RecyclerView.Adapter<RecyclerViewAdapterFuels.ViewHolder> {

    private Context context;
    /**
     * Kept as passed, not copied: getItemCount and onBindViewHolder read whatever the list holds
     * at that moment.
     */
    private ArrayList<ItemRefill> items;

    public RecyclerViewAdapterFuels(Context context, ArrayList<ItemRefill> items) {
        this.context = context;
        this.items = items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivMark;
        TextView tvDate, tvCost, tvMileage, tvVolume, tvFuelType;
        View llBar, vBar0, vBar1, vBarVoid;

        /**
         * Each view is looked up once per holder, so binding a recycled row does no view search.
         */
        ViewHolder(View view) {
            super(view);
            ivMark = view.findViewById(R.id.ivMark);
            tvDate = view.findViewById(R.id.tvDate);
            tvCost = view.findViewById(R.id.tvCost);
            tvMileage = view.findViewById(R.id.tvMileage);
            tvVolume = view.findViewById(R.id.tvVolume);
            tvFuelType = view.findViewById(R.id.tvFuelType);
            llBar = view.findViewById(R.id.llBar);
            vBar0 = view.findViewById(R.id.vBar0);
            vBar1 = view.findViewById(R.id.vBar1);
            vBarVoid = view.findViewById(R.id.vBarVoid);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_refill, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemRefill item = items.get(position);
        holder.ivMark.setImageResource(item.INFO_MARK_AVATAR);
        holder.tvDate.setText(UtilString.DateFormat(item.DATE, AppSett.date_format, AppSett.date_separator));
        holder.tvCost.setText(UtilFormat.getWithCurrency(UtilString.FloatFormatString(item.COST, AppSett.money_round, AppSett.digit_separator, AppSett.digit_thou)));
        // Mileage is shown as the raw integer, without the digit grouping that cost and volume
        // get.
        holder.tvMileage.setText(item.MILEAGE + " " + AppSett.unit_mileage);
        holder.tvVolume.setText(UtilString.FloatFormatString(item.VOLUME, AppSett.digit_round, AppSett.digit_separator, AppSett.digit_thou) + " " + AppSett.unit_volume);
        holder.tvFuelType.setText(item.INFO_FUELTYPE_NAME);
        // A colour flag of 1 picks color_fuel_1; any other value, 0 included, picks color_fuel_0.
        holder.tvFuelType.setTextColor(item.INFO_FUELTYPE_COLOR == 1 ? AppConst.color_fuel_1 : AppConst.color_fuel_0);
        // When hidden with GONE the bar takes no space, but its parts are still sized below.
        holder.llBar.setVisibility(AppSett.refuels_bar_show ? View.VISIBLE : View.GONE);
        setBar(holder.vBar0, item.INFO_WEIGHT_0, AppConst.color_fuel_0);
        setBar(holder.vBar1, item.INFO_WEIGHT_1, AppConst.color_fuel_1);
        // Colour 0 leaves the void part transparent.
        setBar(holder.vBarVoid, item.INFO_WEIGHT_VOID, 0);
    }

    private static void setBar(View part, int weight, int color) {
        // Width 0 lets the parent share its width by weight: weights 3, 1 and 0 give the first
        // part three quarters, the second one quarter and the void part none.
        part.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight));
        part.setBackgroundColor(color);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
