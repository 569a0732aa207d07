/*
 * Lists expenses for a place and supplies the shared list machinery. onCreateView narrows the
 * query by vehicle and, at the stat place, by the pattern link table. It loads expenses through
 * FactoryExpense, filters them by search text at the search place, and calls show. show is static
 * and also used by FragmentEvents. It gives a RecyclerView a new Adapter and toggles the empty
 * text. Adapter binds any ItemListInterface and stores each row's position as its view tag, so one
 * shared click listener can find the item.
 */
package kb2.soft.carexpenses.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.obj.ItemExp;
import kb2.soft.carexpenses.obj.ItemListInterface;
import kb2.soft.carexpenses.obj.expense.FactoryExpense;
import kb2.soft.carexpenses.obj.exppat.DbExpPat;
import kb2.soft.carexpenses.obj.menu.Place;

/**
 * The expenses of the current vehicle for a place: at Place.F_SUB_EXPENSES_AT_SEARCH those that
 * match the search text of the host's intent (SearchManager.QUERY), at
 * Place.F_SUB_EXPENSES_AT_STAT those of the pattern in AddData.PAT. Newest first.
 */
public class FragmentItems extends Fragment {

    public static FragmentItems getInstance(int place) {
        FragmentItems fragment = new FragmentItems();
        Bundle bundle = new Bundle();
        bundle.putInt("place", place);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The hosts set their own arguments after getInstance: the place is carried over into them. */
    @Override
    public void setArguments(Bundle args) {
        // A place already in the new bundle wins. On the first call, when there are no earlier
        // arguments, or when args is null, nothing is copied. The caller's bundle itself is
        // modified.
        if (args != null && getArguments() != null && !args.containsKey("place")) args.putInt("place", getArguments().getInt("place"));
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recyclerview_fab, container, false);
        v.findViewById(R.id.fab_add).setVisibility(View.GONE);
        // Bundle.getInt gives 0 when the key is absent.
        int place = getArguments().getInt("place");
        String selection = "id_vehicle=?";
        String[] args = {String.valueOf(AddData.CURRENT_VEH.ID)};
        if (place == Place.F_SUB_EXPENSES_AT_STAT.getValue()) {
            selection += " AND _id IN (SELECT id_expense FROM " + DbExpPat.DB_EXPPAT_TABLE + " WHERE id_pattern=?)";
            // The array is rebuilt so the two placeholders get the vehicle id first and the
            // pattern id second, in the order they appear in the selection.
            args = new String[]{args[0], String.valueOf(AddData.PAT.ID)};
        }
        // This is null when the intent carries no query; it is read only at the search place.
        String query = getActivity().getIntent().getStringExtra(SearchManager.QUERY);
        List<ItemExp> items = new ArrayList<ItemExp>();
        for (ItemExp exp : FactoryExpense.getFilteredSorted(getContext(), "date DESC,mileage DESC", selection, args, true)) {
            // A sameSearch result of 0 or more counts as a match; at any other place every loaded
            // expense is kept.
            if (place != Place.F_SUB_EXPENSES_AT_SEARCH.getValue() || exp.sameSearch(query) >= 0) items.add(exp);
        }
        // With no click listener, the expense rows do not react to taps.
        show(v, items, null);
        return v;
    }

    /** Shows the items in the list of v (or its empty text); a tap on a row gives click its position as tag. */
    static void show(View v, List<? extends ItemListInterface> items, View.OnClickListener click) {
        RecyclerView rv = v.findViewById(R.id.rvItems);
        rv.setLayoutManager(new LinearLayoutManager(v.getContext()));
        rv.setAdapter(new Adapter(items, click));
        // The empty text shows only for an empty list; the adapter is still installed, with zero
        // rows.
        v.findViewById(R.id.tvError).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Rows of ItemListInterface items: avatar in its colour, title, the non-empty subtitles, progress. */
    static class Adapter extends RecyclerView.Adapter<Adapter.Holder> {

        /**
         * The list is kept by reference, so its positions match the tags the click listeners use.
         */
        final List<? extends ItemListInterface> items;
        private final View.OnClickListener click;

        Adapter(List<? extends ItemListInterface> items, View.OnClickListener click) {
            this.items = items;
            this.click = click;
        }

        static class Holder extends RecyclerView.ViewHolder {
            final FrameLayout flAvatar;
            final ImageView ivAvatar;
            final TextView tvTitle, tvSubTitle;
            final ProgressBar pbProgress;

            Holder(View v) {
                super(v);
                flAvatar = v.findViewById(R.id.flAvatar);
                ivAvatar = v.findViewById(R.id.ivAvatar);
                tvTitle = v.findViewById(R.id.tvTitle);
                tvSubTitle = v.findViewById(R.id.tvSubTitle);
                pbProgress = v.findViewById(R.id.pbProgress);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_row, parent, false);
            // The listener is attached once per created view. Because holders are recycled, the
            // item is identified by the tag rewritten in each bind, not by the view.
            if (click != null) v.setOnClickListener(click);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ItemListInterface item = items.get(position);
            Context context = holder.itemView.getContext();
            // The tag must be set on every bind, since a recycled view now stands for a different
            // position.
            holder.itemView.setTag(position);
            holder.tvTitle.setText(item.getTitle());
            // The highlighted subtitles (an event's distance and days left once passed) are red.
            String[] sub = item.getSubTitle(context);
            boolean[] high = item.getSubTitleHighLight();
            SpannableStringBuilder text = new SpannableStringBuilder();
            // Empty or null subtitles are skipped and the rest are joined with three spaces. A
            // null highlight array colours nothing. For example, {"12 km", "", "3 d"} with {false,
            // false, true} gives "12 km   3 d", with only "3 d" in red.
            for (int i = 0; i < sub.length; i++) {
                if (sub[i] == null || sub[i].length() == 0) continue;
                if (text.length() > 0) text.append("   ");
                int start = text.length();
                text.append(sub[i]);
                if (high != null && high[i]) text.setSpan(new ForegroundColorSpan(Color.RED), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.tvSubTitle.setText(text);
            // A negative progress hides the bar.
            holder.pbProgress.setVisibility(item.getProgress() >= 0 ? View.VISIBLE : View.GONE);
            holder.pbProgress.setProgress(item.getProgress());
            // With a base name the avatar is an offset from that drawable, otherwise a drawable id.
            int base = item.getAvatarResBase() == null ? 0 : context.getResources().getIdentifier(item.getAvatarResBase(), "drawable", context.getPackageName());
            holder.ivAvatar.setImageResource(base + item.getAvatarResId());
            // mutate gives this row its own drawable state, so the colour filter does not spread
            // to other users of the same resource.
            Drawable dr = ContextCompat.getDrawable(context, item.getAvatarLayoutResId()).mutate();
            // A colour of -1 means no explicit colour, and the colour code then indexes
            // AppConst.color_list.
            dr.setColorFilter(item.getColor() != -1 ? item.getColor() : AppConst.color_list[item.getColorCode()], PorterDuff.Mode.SRC_ATOP);
            holder.flAvatar.setBackground(dr);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
