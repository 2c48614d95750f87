/*
 * Handles swipe gestures on history rows. Each swiped holder is forwarded to the SwipeListener
 * given at construction. While a row moves, g passes its inner layout and offsets on. When a row
 * is cleared, a restores that layout's elevation and puts it back in place. Every holder is cast
 * to HistoryAdapter.HistoryViewHolder, so this callback fits only lists built with that holder.
 */
package app.swipe;

import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.HistoryAdapter;

/**
 * Swipe callback for history rows that hands each swiped row to a listener.
 */
public final class SwipeCallback
extends ItemTouchHelper.SimpleCallback {
    /**
     * k calls this without a null check, so it must be set before any swipe completes.
     */
    public SwipeListener listener;

    public SwipeCallback(SwipeListener swipeListener) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.listener = swipeListener;
    }

    /**
     * Works on historyItemLayout rather than the holder's root view. A Float stored under the
     * elevation tag is restored, and the tag is then cleared so a later call cannot reapply a
     * stale value.
     */
    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View view = ((HistoryAdapter.HistoryViewHolder) viewHolder).historyItemLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Object object = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (object instanceof Float) {
                ViewCompat.setElevation(view, (Float) object);
            }
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
        }
        // Both offsets return to zero so a reused row does not appear shifted.
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
    }

    @Override
    public final int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Adds nothing to the base class result.
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        LinearLayout layout = ((HistoryAdapter.HistoryViewHolder) viewHolder).historyItemLayout;
        // Only the inner layout and the raw offsets are passed on; actionState is not used.
        getDefaultUIUtil().onDraw(canvas, recyclerView, layout, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public final void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        LinearLayout layout = ((HistoryAdapter.HistoryViewHolder) viewHolder).historyItemLayout;
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            HistoryAdapter.HistoryViewHolder historyViewHolder = (HistoryAdapter.HistoryViewHolder) viewHolder;
        }
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // direction is ignored, so a swipe either way reaches the listener the same way.
        this.listener.onItemSwiped(viewHolder);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    /**
     * Receives the holder itself, not an item or a position.
     */
    public interface SwipeListener {
        void onItemSwiped(RecyclerView.ViewHolder viewHolder);
    }
}
