/*
 * Chooses how many grid columns a RecyclerView shows, so that each column comes near a reference
 * width when adaptive columns are enabled. The count a caller asks for is kept in
 * requestedSpanCount, while the adapted count goes straight to GridLayoutManager. On attach the
 * manager keeps a weak reference to the view and recomputes the count. If the view has no width
 * yet, a one-shot layout listener recomputes after layout, and detaching clears the reference.
 */
package com.mivorio.dev759040.app914965;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Held weakly so the manager never keeps a detached view alive; it starts empty and is emptied
     * again on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    protected int requestedSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Picks the span count (from spanCount up to spanCount + 8) whose column width is closest
     * to the reference width divided by the requested span count. Falls back to spanCount when
     * the view is not available or not measured yet.
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null)
            return spanCount;

        // A zero width means the view is not laid out yet, so the requested count is used for now
        // and the listener redoes the work after layout.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
            return spanCount;
        }

        Context context = recyclerView.getContext();
        if (DisplayUtils.useAdaptiveColumns(context)) {
            final int referenceWidth = DisplayUtils.getReferenceWidth(context);
            // Example: a reference width of 1000 and spanCount 2 give a target of 500. A view 1600
            // wide then scores 800 (diff 300), then 533 (diff 33), then 400 (diff 100). That last
            // diff is worse than the previous one, so the loop stops and returns 3.
            final int targetColumnWidth = referenceWidth / spanCount;
            int bestSpanCount = spanCount;
            int previousDiff = Integer.MAX_VALUE;
            int bestDiff = Integer.MAX_VALUE;
            int currentDiff;
            int newSpanCount;

            for (int i = 0; i < 9; i++) {
                newSpanCount = spanCount + i;
                int width = recyclerView.getWidth();

                currentDiff = Math.abs(width / newSpanCount - targetColumnWidth);

                // The strict comparison keeps the smaller count on ties, and the search stops as
                // soon as the diff rises again.
                if (currentDiff < bestDiff) {
                    bestDiff = currentDiff;
                    bestSpanCount = newSpanCount;
                } else if (currentDiff > previousDiff) {
                    break;
                }
                previousDiff = currentDiff;
            }
            return bestSpanCount;
        } else {
            recyclerView.getWidth();
        }

        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        // Set before computing, since computeSpanCount reads the view through this reference.
        recyclerViewRef = new WeakReference<>(recyclerView);
        super.setSpanCount(computeSpanCount(requestedSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Only a caller's request is kept here; adapted counts go straight to super.setSpanCount
        // so they never replace the request.
        this.requestedSpanCount = spanCount;
    }

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // The listener removes itself before recomputing, so each registration fires once;
            // below JELLY_BEAN the older method name is used.
            final RecyclerView view = this.recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(requestedSpanCount));
        }
    }
}
