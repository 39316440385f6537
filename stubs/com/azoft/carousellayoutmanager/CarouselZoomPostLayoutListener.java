// Stand-in for the azoft carousel's com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener, not the library.
package com.azoft.carousellayoutmanager;

import android.view.View;

// The centre item at full size, its neighbours shrinking to 0.7 one item width away and beyond.
public class CarouselZoomPostLayoutListener extends CarouselLayoutManager.PostLayoutListener {
    public CarouselZoomPostLayoutListener() {
    }

    @Override
    public ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation, int itemPositionInAdapter) {
        float scale = 1f - 0.3f * Math.min(1f, Math.abs(itemPositionToCenterDiff));
        return new ItemTransformation(scale, scale, 0, 0);
    }
}
