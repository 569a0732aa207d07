package kb2.soft.carexpenses.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap and a long press on a row of a RecyclerView, with the row's view and position.
 * After a long press the row's context menu opens, built by the listener the screen gave the row.
 */
public class RecyclerItemClickNLongListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongPress(View childView, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;
    private View mChildView;

    public RecyclerItemClickNLongListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mChildView != null) {
                    mListener.onItemLongPress(mChildView, mRecyclerView.getChildAdapterPosition(mChildView));
                    // The context menu listener makes the row long-clickable; the menu is opened
                    // here only, so that a row's own long click does not open it twice.
                    mChildView.setLongClickable(false);
                    mChildView.showContextMenu();
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mRecyclerView = view;
            mChildView = view.findChildViewUnder(e.getX(), e.getY());
        }
        if (mChildView != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(mChildView, view.getChildAdapterPosition(mChildView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
