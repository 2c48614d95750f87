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

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.p_2;
import androidx.recyclerview.widget.t_2;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.HistoryAdapter;

import app.compat.ViewUtils;

/**
 * Swipe callback for history rows that hands each swiped row to a listener.
 */
public final class SwipeCallback
extends p_2.g_2 {
    /**
     * k calls this without a null check, so it must be set before any swipe completes.
     */
    public SwipeListener listener;

    public SwipeCallback(SwipeListener swipeListener) {
        this.listener = swipeListener;
    }

    /**
     * Works on historyItemLayout rather than the holder's root view. A Float stored under the
     * elevation tag is restored, and the tag is then cleared so a later call cannot reapply a
     * stale value.
     */
    @Override
    public final void a(RecyclerView.z viewHolder) {
        View view = ((HistoryAdapter.HistoryViewHolder) viewHolder).historyItemLayout;
        if (Build.VERSION.SDK_INT >= 21) {
            Object object = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (object instanceof Float) {
                ViewUtils.setElevation(view, (Float) object);
            }
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
        }
        // Both offsets return to zero so a reused row does not appear shifted.
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
    }

    @Override
    public final int b(int flags, int layoutDirection) {
        // Adds nothing to the base class result.
        return super.b(flags, layoutDirection);
    }

    @Override
    public final void g(Canvas canvas, RecyclerView recyclerView, RecyclerView.z viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        LinearLayout layout = ((HistoryAdapter.HistoryViewHolder) viewHolder).historyItemLayout;
        // Only the inner layout and the raw offsets are passed on; actionState is not used.
        t_2.a.a(recyclerView, layout, dX, dY, isCurrentlyActive);
    }

    @Override
    public final void h(RecyclerView.z viewHolder) {
        LinearLayout layout = ((HistoryAdapter.HistoryViewHolder) viewHolder).historyItemLayout;
    }

    @Override
    public final void j(RecyclerView.z viewHolder) {
        if (viewHolder != null) {
            HistoryAdapter.HistoryViewHolder historyViewHolder = (HistoryAdapter.HistoryViewHolder) viewHolder;
        }
    }

    @Override
    public final void k(RecyclerView.z viewHolder, int direction) {
        // direction is ignored, so a swipe either way reaches the listener the same way.
        SwipeListener swipeListener = this.listener;
        viewHolder.d();
        swipeListener.onItemSwiped(viewHolder);
    }

    @Override
    public final boolean i() {
        return true;
    }

    /**
     * Receives the holder itself, not an item or a position.
     */
    public interface SwipeListener {
        void onItemSwiped(RecyclerView.z viewHolder);
    }
}
