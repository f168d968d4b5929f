/*
 * Stand-in for the WheelView library (not served by any registry): the rows of a wheel, one text each.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class ArrayWheelAdapter<T> extends ArrayAdapter<T> {

    public ArrayWheelAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
