package com.zaltatro.fm.mycenter;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.fm.db.dao.RadioEntryDao;
import com.zaltatro.modulefm.R;

import java.util.ArrayList;

/**
 * The FM "mine" page: the collected radios, then the recently listened ones, each under its header
 * (whose "more" opens CollectFragment or RecentFragment) with its first two rows, or an empty row.
 * The rows carry MyCenterRadioAdapter's row types: 2 and 1 the headers, 7 and 6 the empty rows,
 * 5 and 4 the radios. initData reloads both lists from RadioEntryDao.
 */
public class MineFragment extends FmBaseWorkerFragment {

    private static final int GET_DB_CHANNEL = 1;
    private static final int MSG_MINE_RESULT = 0;

    private MyCenterRadioAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_fragment_mine, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listView = (ListView) getView().findViewById(R.id.fm_all_list);
        mAdapter = new MyCenterRadioAdapter(getActivity(), listView, this);
        listView.setAdapter(mAdapter);
        initData();
    }

    public void initData() {
        mBackgroundHandler.removeMessages(GET_DB_CHANNEL);
        mBackgroundHandler.sendEmptyMessage(GET_DB_CHANNEL);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        if (msg.what == GET_DB_CHANNEL) {
            ArrayList<ArrayList<RadioEntry>> lists = new ArrayList<ArrayList<RadioEntry>>();
            lists.add(query(RadioEntryDao.TYPE_COLLECT, 5));
            lists.add(query(RadioEntryDao.TYPE_RECENT, 4));
            Message result = Message.obtain();
            result.what = MSG_MINE_RESULT;
            result.obj = lists;
            sendUiMessage(result);
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        if (msg.what == MSG_MINE_RESULT) {
            ArrayList<ArrayList<RadioEntry>> lists = (ArrayList<ArrayList<RadioEntry>>) msg.obj;
            mAdapter.addPendingEntry(row(2));
            mAdapter.addEntries(lists.get(0), 2);
            if (lists.get(0).isEmpty()) {
                mAdapter.addPendingEntry(row(7));
            }
            mAdapter.addPendingEntry(row(1));
            mAdapter.addEntries(lists.get(1), 1);
            if (lists.get(1).isEmpty()) {
                mAdapter.addPendingEntry(row(6));
            }
            mAdapter.commitPending();
        }
    }

    /** The radios stored under the type, newest first, marked with the adapter's row type. */
    private static ArrayList<RadioEntry> query(int type, int rowType) {
        ArrayList<RadioEntry> entries = RadioEntryDao.getInstance().query("type = ? ",
                new String[]{String.valueOf(type)}, "add_time desc ");
        for (RadioEntry entry : entries) {
            entry.setType(rowType);
        }
        return entries;
    }

    private static RadioEntry row(int rowType) {
        RadioEntry entry = new RadioEntry();
        entry.setType(rowType);
        return entry;
    }
}
