package com.zaltatro.fm.mycenter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.fm.db.dao.RadioEntryDao;

/**
 * The delete button of one row of the recently listened radios: folds the row, removes its radio
 * from the stored history (type 2 rows only, as the edit-mode delete does) and from the list, and
 * tells the page to reload.
 */
class FmDeleteClickListener implements View.OnClickListener {

    private final FmMineAdapter adapter;
    private final RadioEntry entry;
    private final int position;
    private final FmMineAdapter.ViewHolder holder;

    FmDeleteClickListener(FmMineAdapter adapter, RadioEntry entry, int position, FmMineAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.entry = entry;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getForeCollector().onClick(v);
        } catch (Throwable e) {
        }
        ListItemHelper.bindListItem(-1, position, adapter.listView);
        adapter.setExpandedPosition(-1);
        holder.moreButton.setSelected(false);
        RadioEntryDao.getInstance().delete("key = ? and type = ? ",
                new String[]{String.valueOf(entry.getKey()), String.valueOf(RadioEntryDao.TYPE_RECENT)});
        adapter.getItems().remove(entry);
        adapter.notifyDataSetChanged();
        Toast.makeText(adapter.activity.getApplicationContext(), "已从最近收听中移除", Toast.LENGTH_SHORT).show();
        BroadcastUtils.send(new Intent("KG_ACTION_RECENT_DATA"));
    }
}
