/*
 * Gives a grid one square ImageView per position, each showing the drawable whose resource id is
 * firstResId plus the position. getItem returns that same id as an Integer, and getItemId returns
 * the position itself.
 */
package kb2.soft.carexpenses.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** A grid of count drawables with consecutive ids from firstResId on: position i shows firstResId + i. */
public class CustomImageAdapter extends BaseAdapter {

    private final Context context;
    private final int firstResId;
    private final int count;

    public CustomImageAdapter(Context context, int firstResId, int count) {
        this.context = context;
        this.firstResId = firstResId;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return firstResId + position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps the size and padding it was given when it was made, so only its
        // image is set again below.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            // The cell is 56 density-independent pixels square: at a density of 2.0 it is 112
            // pixels, with a padding of 16 on each side (112 / 7 in integer division).
            int size = Math.round(56 * context.getResources().getDisplayMetrics().density);
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setPadding(size / 7, size / 7, size / 7, size / 7);
        }
        view.setImageResource(firstResId + position);
        return view;
    }
}
