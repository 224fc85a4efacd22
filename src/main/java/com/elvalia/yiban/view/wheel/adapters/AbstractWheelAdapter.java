package com.elvalia.yiban.view.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a WheelView its items: how many there are, and the view of each. cachedView is a view
 * this adapter made earlier for the same index, or null.
 */
public abstract class AbstractWheelAdapter {

    public abstract int getItemsCount();

    public abstract View getItem(int index, View cachedView, ViewGroup parent);
}
