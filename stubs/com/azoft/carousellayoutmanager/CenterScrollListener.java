// Stand-in for the azoft carousel's com.azoft.carousellayoutmanager.CenterScrollListener, not the library.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

// When a touch scroll stops, the item nearest the middle becomes the centre item.
public class CenterScrollListener extends RecyclerView.OnScrollListener {
    public CenterScrollListener() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof CarouselLayoutManager) {
            View nearest = new LinearSnapHelper().findSnapView(layoutManager);
            if (nearest != null) {
                recyclerView.smoothScrollToPosition(layoutManager.getPosition(nearest));
            }
        }
    }
}
