package com.welvirel.capturecam.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One row per time zone entry ("Name, GMT +hh:mm"); the entry equal to the current one is bold.
 */
public class TimezoneAdapter extends ArrayAdapter<String> {
    private String current;

    public TimezoneAdapter(Context context, String[] timezones, String current) {
        super(context, android.R.layout.simple_list_item_1, timezones);
        this.current = current;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(null, getItem(position).equals(current) ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
