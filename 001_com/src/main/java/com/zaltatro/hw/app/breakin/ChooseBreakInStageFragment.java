/*
 * Lists the break-in stages defined by the BreakInUtils arrays. Each row's progress and
 * availability come from the BreakInDeviceEntity.Model and the selected stage passed in the
 * arguments. A tap is accepted only when a model exists, the stage is unlocked and it differs from
 * the current selection. An accepted tap reports the choice, posts a ResultCode carrying the
 * position on the default EventBus and finishes the screen. The inner adapter reads the fragment's
 * model and selectedStage directly, so both must be set in onCreate before the list is built.
 */
package com.zaltatro.hw.app.breakin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.RoundFrameLayout;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.breakin.model.ResultCode;
import com.zaltatro.hw.app.util.BreakInUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class ChooseBreakInStageFragment extends DelegateFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private StageAdapter adapter;
    private int selectedStage;
    private BreakInDeviceEntity.Model model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; a missing model leaves model null, which onItemClick
        // and getView handle. A missing "key_select" yields 0 from Bundle.getInt.
        model = (BreakInDeviceEntity.Model) getArguments().getParcelable("key_model");
        selectedStage = getArguments().getInt("key_select");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.choose_break_in_stage_fragment, container, false);
        listView = (ListView) root.findViewById(R.id.break_listView);
        adapter = new StageAdapter(getContext());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // Scrolls the list so the selected stage is in view.
        listView.setSelection(selectedStage);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        // selectedStage indexes noiseModeNames, so it must lie within that array's bounds.
        BreakInUtils.reportEventWithValue(EasyTraceEvent.EVENT_20150, BreakInUtils.noiseModeNames[selectedStage]);
    }

    private void initTitle() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        getTitleDelegate().setTitle("选择煲机阶段");
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DebugLog.isDebug()) {
            DebugLog.log("ChooseBreakInStageFragment", "position:" + position + " id:" + id);
        }
        if (model == null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("ChooseBreakInStageFragment", "mCurrentModel is null");
            }
            return;
        }
        // While overall progress is below 100, only stages up to model.breakInStage can be picked;
        // with breakInStage 2, tapping stage 3 shows the toast. Once progress reaches 100 every
        // stage is open.
        if (model.getBreakInProgress() < 100 && position > model.breakInStage) {
            showToast("需煲完上一阶段才可解锁本阶段");
            return;
        }
        // Reselecting the current stage does nothing: no event, no result and the screen stays
        // open.
        if (position == selectedStage) {
            if (DebugLog.isDebug()) {
                DebugLog.log("ChooseBreakInStageFragment", "选择的阶段是当前阶段");
            }
            return;
        }
        BreakInUtils.reportEventWithValue(EasyTraceEvent.EVENT_20154, BreakInUtils.noiseModeNames[position]);
        // The chosen stage reaches the caller only through this EventBus post, sent just before
        // the screen closes.
        EventBus.getDefault().post(new ResultCode(position));
        finish();
    }

    /**
     * Non-static inner class so rows can read the fragment's model and selectedStage.
     */
    public class StageAdapter extends BaseAdapter {

        private Context context;

        public StageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Row count comes from noiseModeNames, so every other BreakInUtils array indexed by
            // position in getView must be at least as long.
            return BreakInUtils.noiseModeNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // Inflates and looks up child views once per new row, caching them in the tag;
            // recycled rows reuse the holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.break_in_stage_item, parent, false);
                holder = new ViewHolder2();
                holder.stageNumber = (TextView) convertView.findViewById(R.id.stage);
                holder.stageName = (TextView) convertView.findViewById(R.id.stage_name);
                holder.stageTime = (TextView) convertView.findViewById(R.id.stage_time);
                holder.stageVolume = (TextView) convertView.findViewById(R.id.stage_volume);
                holder.stageProgress = (TextView) convertView.findViewById(R.id.stage_progress);
                holder.stageSelect = (TextView) convertView.findViewById(R.id.stage_select);
                holder.stageImage = (RoundFrameLayout) convertView.findViewById(R.id.stage_img);
                // Rounds the image corners by 10dp converted to pixels.
                holder.stageImage.setRound(DisplayUtils.dip2px(context, 10f));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            holder.stageNumber.setText(BreakInUtils.stageNames[position]);
            holder.stageName.setText(BreakInUtils.noiseModeNames[position]);
            holder.stageTime.setText("耗时：" + BreakInUtils.stageDurationLabels[position]);
            holder.stageVolume.setText("建议音量：" + BreakInUtils.stageDurations[position] + "%");
            holder.stageImage.setBackgroundResource(BreakInUtils.stageImageResIds[position]);
            if (model != null) {
                // With the break-in finished, every row shows 100%, and only the selected row gets
                // the enabled "in use" label.
                if (model.getBreakInProgress() >= 100) {
                    holder.stageProgress.setText("已煲进度:100%");
                    if (position == selectedStage) {
                        holder.stageSelect.setText("使用中");
                        holder.stageSelect.setEnabled(true);
                    } else {
                        holder.stageSelect.setText("使用");
                        holder.stageSelect.setEnabled(false);
                    }
                } else {
                    if (position == model.breakInStage) {
                        holder.stageProgress.setVisibility(View.VISIBLE);
                        int progress = model.breakInProgress;
                        // Stages after the seventh are offset by one extra step of ten
                        if (position > 6) {
                            // The stage-local share is the overall progress minus ten per earlier
                            // stage, scaled by ceil(defaultLimitMillis*10 /
                            // stageLimitMillis[position]); the double division keeps the fraction
                            // before ceil. For example, overall 34 at position 3 leaves 4, and a
                            // stage limit five times defaultLimitMillis gives factor 2, so 8%.
                            progress = (progress - position * 10 - 10) * (int) (Math.ceil((double) (BreakInUtils.defaultLimitMillis * 10L) / BreakInUtils.stageLimitMillis[position]));
                        } else {
                            progress = (progress - position * 10) * (int) (Math.ceil((double) (BreakInUtils.defaultLimitMillis * 10L) / BreakInUtils.stageLimitMillis[position]));
                        }
                        // Values outside 0 to 100 hide the label rather than show an out-of-range
                        // percentage.
                        if (progress >= 0 && progress <= 100) {
                            holder.stageProgress.setVisibility(View.VISIBLE);
                            holder.stageProgress.setText("已煲进度:" + progress + "%");
                        } else {
                            holder.stageProgress.setVisibility(View.GONE);
                        }
                    } else if (position < model.breakInStage) {
                        holder.stageProgress.setVisibility(View.VISIBLE);
                        holder.stageProgress.setText("已煲进度:100%");
                    } else {
                        holder.stageProgress.setVisibility(View.GONE);
                    }
                    // Labels: the selected stage is "in use" and enabled; other stages up to
                    // breakInStage can be used; later ones are locked. Only the selected row's
                    // label is enabled.
                    if (position == selectedStage) {
                        holder.stageSelect.setText("使用中");
                        holder.stageSelect.setEnabled(true);
                    } else if (position <= model.breakInStage) {
                        holder.stageSelect.setText("使用");
                        holder.stageSelect.setEnabled(false);
                    } else {
                        holder.stageSelect.setText("未解锁");
                        holder.stageSelect.setEnabled(false);
                    }
                }
            } else {
                // Without a model, progress is hidden and every row appears locked.
                holder.stageProgress.setVisibility(View.GONE);
                holder.stageSelect.setText("未解锁");
                holder.stageSelect.setEnabled(false);
            }
            return convertView;
        }

        /**
         * Caches one row's child views so getView skips repeated findViewById calls.
         */
        public class ViewHolder2 {
            private TextView stageNumber;
            private TextView stageName;
            private TextView stageTime;
            private TextView stageVolume;
            private TextView stageProgress;
            private TextView stageSelect;
            private RoundFrameLayout stageImage;
        }
    }
}
