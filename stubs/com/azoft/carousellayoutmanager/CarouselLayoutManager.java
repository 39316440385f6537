// Stand-in for the azoft carousel's com.azoft.carousellayoutmanager.CarouselLayoutManager, not the library.
// LinearLayoutManager does the layout and scrolling; this class keeps the centre item in the middle and
// posts onCenterItemChanged to the main looper whenever the centre changes.
package com.azoft.carousellayoutmanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends LinearLayoutManager {
    public static final int INVALID_POSITION = -1;

    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PostLayoutListener postLayoutListener;
    private int centerPosition = INVALID_POSITION;
    private int pendingPosition = INVALID_POSITION;
    private int announcedPosition = INVALID_POSITION;

    // circleLayout is ignored: the app always passes false.
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public int getCenterItemPosition() {
        return centerPosition;
    }

    // A jump, no animation: the next layout centres the position (clamped to the items there are).
    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    /**
     * Jumps without animation here; the library scrolls smoothly.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        scrollToPosition(position);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        centerPosition = INVALID_POSITION;
        pendingPosition = INVALID_POSITION;
        announcedPosition = INVALID_POSITION;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (!state.isPreLayout()) {
            int itemCount = state.getItemCount();
            if (itemCount == 0) {
                centerPosition = INVALID_POSITION;
            } else {
                int target = pendingPosition != INVALID_POSITION ? pendingPosition : Math.max(centerPosition, 0);
                centerPosition = Math.max(0, Math.min(target, itemCount - 1));
                // Anchor the centre item in the middle; LinearLayoutManager fills both sides from it.
                scrollToPositionWithOffset(centerPosition, (getWidth() - measureItemWidth(recycler)) / 2);
            }
            pendingPosition = INVALID_POSITION;
        }
        super.onLayoutChildren(recycler, state);
        // LinearLayoutManager closes gaps at the ends; the carousel keeps the centre item in the middle.
        View center = centerPosition == INVALID_POSITION ? null : findViewByPosition(centerPosition);
        if (center != null) {
            // Centring is horizontal only; the library also supports a vertical carousel.
            offsetChildrenHorizontal(getWidth() / 2 - (getDecoratedLeft(center) + getDecoratedRight(center)) / 2);
        }
        transformChildren();
        if (!state.isPreLayout() && centerPosition != announcedPosition) {
            final int announced = centerPosition;
            announcedPosition = announced;
            // Posted, never called during layout: the listeners call notifyItemChanged.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnCenterItemSelectionListener listener : new ArrayList<>(selectionListeners)) {
                        listener.onCenterItemChanged(announced);
                    }
                }
            });
        }
    }

    // Focus moves no item: the screens scroll the carousel themselves.
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, android.graphics.Rect rect,
            boolean immediate, boolean focusedChildVisible) {
        return false;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    // All items share the size of the first one measured.
    private int measureItemWidth(RecyclerView.Recycler recycler) {
        if (getChildCount() > 0) {
            return getDecoratedMeasuredWidth(getChildAt(0));
        }
        View probe = recycler.getViewForPosition(centerPosition);
        measureChildWithMargins(probe, 0, 0);
        int width = getDecoratedMeasuredWidth(probe);
        recycler.recycleView(probe);
        return width;
    }

    private void transformChildren() {
        if (postLayoutListener == null) {
            return;
        }
        float middle = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = getDecoratedMeasuredWidth(child);
            float childCenter = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float diff = width == 0 ? 0 : (childCenter - middle) / width;
            ItemTransformation transformation = postLayoutListener.transformChild(child, diff, getOrientation(), getPosition(child));
            if (transformation != null) {
                child.setScaleX(transformation.scaleX);
                child.setScaleY(transformation.scaleY);
                child.setTranslationX(transformation.translationX);
                child.setTranslationY(transformation.translationY);
            }
        }
    }

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    public abstract static class PostLayoutListener {
        public abstract ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation, int itemPositionInAdapter);
    }
}
