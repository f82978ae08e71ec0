/*
 * Shows a fixed list of job categories as a single-choice list and marks the row that matches the
 * "data" extra. Tapping a row moves the check mark and ends the screen. The chosen job is returned
 * as the "data" extra with RESULT_OK only when it differs from the starting job; otherwise finish
 * runs without a result.
 */
package com.zaltatro.android.useraccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.viper.R;

/**
 * 修改职业
 */
public class ModifyUserJobActivity extends KGSwipeBackActivity implements AdapterView.OnItemClickListener {
    ListView jobListView;
    JobAdapter adapter;
    String initialJob;
    String selectedJob;
    String selectedJobResult;

    /** 职业列表 */
    String[] jobs;

    /**
     * Index into jobs of the checked row; -1 means nothing is checked, which is the case when the
     * starting job matches no entry.
     */
    private int selectedPos = -1;

    static class ViewHolder2 {
        TextView content;
        ImageButton select;
        View line;
    }

    /** 刷新用户信息 */
    public final int UPDATA_INFO = 2001;


    String uid;

    /** item状态标记 */
    /** 正常 */
    private final int typeDefault = 0x0;
    /** 被选中 */
    private final int typeSelected = 0x1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_user_job_activity);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("职业");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setCustomTextVisible(false);
        initViews();
    }

    private void initViews() {
        if (getIntent() != null) {
            initialJob = getIntent().getStringExtra("data");
            uid = getIntent().getStringExtra("uid");
        }

        jobListView = (ListView) findViewById(R.id.modify_user_job_listview);
        jobs = new String[]{"计算机/互联网/通讯", "生产/工艺/制造", "医疗/护理/制药", "金融/银行/投资/保险", "商业/服务业/个体经营", "文化/广告/传媒",
                "娱乐/艺术/表演", "律师/法务", "教育/培训", "公务员/行政/事业单位", "学生", "其他行业"};
        adapter = new JobAdapter(context, jobs);
        jobListView.setAdapter(adapter);
        jobListView.setOnItemClickListener(this);
        // With no break, the last match would win, but the entries are distinct, so at most one
        // row is checked. A null initialJob matches nothing.
        for (int i = 0; i < jobs.length; i++) {
            if (jobs[i].equals(initialJob)) {
                setSelectItemPos(i);
            }
        }
    }

    /**
     * Refreshing the adapter makes getView redraw the check mark at the new position.
     */
    public void setSelectItemPos(int selectPos) {
        selectedPos = selectPos;
        adapter.notifyDataSetChanged();
    }

    public int getSelectItemPos() {
        return selectedPos;
    }

    class JobAdapter extends BaseAdapter {
        Context context;
        String[] jobs;

        JobAdapter(Context context, String[] jobs) {
            this.context = context;
            this.jobs = jobs;
        }

        @Override
        public int getCount() {
            return jobs.length;
        }

        /**
         * The adapter returns placeholder items and ids because onItemClick reads the jobs array
         * by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder2 holder = null;
            // Views are reused through the ViewHolder2 tag, so every visibility is set on each
            // call and none is left over from an earlier row.
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.modify_user_job_list_item2, null);
                holder = new ViewHolder2();
                holder.content = (TextView) v.findViewById(R.id.modify_use_job_content);
                holder.select = (ImageButton) v.findViewById(R.id.modify_user_job_select);
                holder.line = v.findViewById(R.id.modify_user_job_line);
                v.setTag(holder);
            } else {
                holder = (ViewHolder2) v.getTag();
            }
            if (selectedPos == position) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }

            // The divider is hidden only under the last row; with 12 jobs, only position 11 has no
            // line.
            if (position == jobs.length - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            holder.content.setText(jobs[position]);
            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        setSelectItemPos(position);
        selectedJob = jobs[position];
        if (getSelectItemPos() != -1) {
            selectedJobResult = jobs[getSelectItemPos()];
        }
        if (!TextUtils.isEmpty(selectedJobResult) && !selectedJobResult.equals(initialJob)) {
            Intent i = new Intent();
            i.putExtra("data", selectedJobResult);
            setResult(RESULT_OK, i);
        }
        finish();
    }
}
