// Stand-in for the azoft carousel's com.azoft.carousellayoutmanager.ItemTransformation, not the library.
package com.azoft.carousellayoutmanager;

public class ItemTransformation {
    final float scaleX;
    final float scaleY;
    final int translationX;
    final int translationY;

    public ItemTransformation(float scaleX, float scaleY, int translationX, int translationY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
    }
}
