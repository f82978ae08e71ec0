package com.zaltatro.fm.program;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.app.player.domain.queue.FmQueueAdapter;
import com.zaltatro.common.module.fm.model.ProgramEntry;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.fm.protocol.ProgramListLoader;
import com.zaltatro.modulefm.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A radio's programme schedule: the page is titled with the "radioName" argument and lists, name
 * and start time, the programmes that the FM's program list gives for the "radioKey" argument.
 */
public class ProgramFragment extends FmBaseWorkerFragment {

    private static final int MSG_LOAD = 1;
    private static final int MSG_SHOW = 2;

    private ListView listView;
    private FmQueueAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_program_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        Bundle args = getArguments();
        if (args != null) {
            getTitleDelegate().setTitle(args.getString("radioName"));
        }
        listView = (ListView) findViewById(R.id.fm_program_list);
        adapter = new FmQueueAdapter(getActivity());
        listView.setAdapter(adapter);
        sendEmptyBackgroundMessage(MSG_LOAD);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        if (msg.what == MSG_LOAD) {
            Bundle args = getArguments();
            long radioKey = args == null ? 0 : args.getLong("radioKey");
            Message show = Message.obtain();
            show.what = MSG_SHOW;
            show.obj = parsePrograms(new ProgramListLoader().load(radioKey));
            sendUiMessage(show);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleUiMessage(Message msg) {
        if (msg.what == MSG_SHOW && adapter != null) {
            adapter.setPrograms((ArrayList<ProgramEntry>) msg.obj);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The programmes of a {"channel_key", "state_code", "program_list": [{"program_time",
     * "program_name"}]} reply; empty when the request failed or state_code is not 1.
     */
    private static ArrayList<ProgramEntry> parsePrograms(String source) {
        ArrayList<ProgramEntry> programs = new ArrayList<ProgramEntry>();
        if (source == null) {
            return programs;
        }
        try {
            JSONObject json = new JSONObject(source);
            if (json.optInt("state_code") != 1) {
                return programs;
            }
            JSONArray list = json.optJSONArray("program_list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    ProgramEntry program = new ProgramEntry();
                    program.setChannelId(json.optInt("channel_key"));
                    program.setTime(item.optString("program_time"));
                    program.setName(item.optString("program_name"));
                    programs.add(program);
                }
            }
        } catch (Exception e) {
            programs.clear();
        }
        return programs;
    }
}
