/*
 * Backs a list with a fixed array of strings, one ui_expandable_child2 row per entry, with
 * child_tv showing the string; getItem and getItemId return the entry and its position.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * One text row per item; the row's TextView is child_tv.
 */
public class ChildTextAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;

    public ChildTextAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates a new row, since a recycled row from this adapter
        // already holds child_tv; passing false leaves attaching the row to the list.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.ui_expandable_child2, parent, false);
        ((TextView) row.findViewById(R.id.child_tv)).setText(items[position]);
        return row;
    }
}
