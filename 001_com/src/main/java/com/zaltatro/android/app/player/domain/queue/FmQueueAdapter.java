package com.zaltatro.android.app.player.domain.queue;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.module.fm.model.ProgramEntry;

import java.util.ArrayList;

/** The FM bar's programme list: each programme's name and start time, the one on air in bold. */
public class FmQueueAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<ProgramEntry> programs = new ArrayList<ProgramEntry>();
    private int currentIndex = -1;

    public FmQueueAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setPrograms(ArrayList<ProgramEntry> programs) {
        this.programs = programs != null ? programs : new ArrayList<ProgramEntry>();
    }

    /** The index of the programme on air, -1 when none is. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public ProgramEntry getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        ProgramEntry program = getItem(position);
        TextView name = (TextView) view.findViewById(android.R.id.text1);
        TextView time = (TextView) view.findViewById(android.R.id.text2);
        name.setText(program.getName());
        time.setText(program.getTime());
        boolean onAir = position == currentIndex;
        name.setTypeface(null, onAir ? Typeface.BOLD : Typeface.NORMAL);
        view.setActivated(onAir);
        return view;
    }
}
