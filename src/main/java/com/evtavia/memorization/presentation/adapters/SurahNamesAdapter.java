/*
 * ArrayAdapter that puts a surah number in front of each name. The closed spinner view and the
 * drop-down rows both go through numbered, so the two always show the same text.
 */
package com.evtavia.memorization.presentation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter of surah names, each shown with its surah number. The list may start after the
 * first surahs: setStartPosition(n) says its first entry is surah n + 1.
 */
public class SurahNamesAdapter extends ArrayAdapter<String> {

    /**
     * Zero by default, so the first name is numbered 1. Changing it does not refresh rows that are
     * already drawn; they keep their old text until they are rebuilt.
     */
    private int startPosition = 0;

    public SurahNamesAdapter(Context context, int resource, ArrayList<String> names) {
        super(context, resource, names);
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return numbered(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return numbered(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Casts the view from the layout resource straight to TextView, so that layout must be a bare
     * TextView. For example, startPosition 17 and position 0 give "18 Al-Kahf".
     */
    private View numbered(int position, View view) {
        ((TextView) view).setText((startPosition + position + 1) + " " + getItem(position));
        return view;
    }
}
