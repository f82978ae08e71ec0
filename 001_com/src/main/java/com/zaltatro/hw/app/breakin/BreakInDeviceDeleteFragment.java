/*
 * Lets the user tick devices from a list passed in the arguments and delete the ticked ones. The
 * fragment and its DeleteAdapter share two parallel lists, models and checked, where
 * checked.get(i) is the tick state of models.get(i). Row clicks and the select-all control flip
 * entries and keep selectedCount and unselectedCount in step. The delete button opens a
 * confirmation dialog whose positive button runs deleteSelected. That method deletes the ticked
 * entries from the database on a background task, then either rebuilds the adapter over what
 * remains or closes the screen, and posts a DeviceListResult on the EventBus. initAdapter needs
 * listView, so it runs from onActivityCreated, after onCreateView.
 */
package com.zaltatro.hw.app.breakin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.breakin.BreakInDeviceDao;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;
import com.zaltatro.hw.app.breakin.model.DeviceListResult;
import com.zaltatro.hw.app.util.BreakInUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BreakInDeviceDeleteFragment extends DelegateFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Devices shown, read from the "key_list" argument in onCreate and shared with the adapter, so
     * removing from this list changes the rows after the next notify.
     */
    private ArrayList<BreakInDeviceEntity.Model> models;
    private ListView listView;
    private DeleteAdapter adapter;
    /**
     * Tick state per row, with the same length and order as models; initAdapter rebuilds it with
     * every entry false.
     */
    private ArrayList<Boolean> checked;
    private View selectAllView;
    private MessageDialog deleteDialog;
    /**
     * After each update, selectedCount plus unselectedCount equals models.size(); for example, 3
     * devices with one ticked give 1 and 2.
     */
    private int selectedCount;
    private int unselectedCount;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a parcelable list under this key; if they don't, models is null
        // and initAdapter fails on models.size().
        models = getArguments().getParcelableArrayList("key_list");
    }

    /**
     * Unticks every row, resets both counters and binds a fresh adapter. It runs on first show and
     * after each delete that leaves devices, so a delete also clears the remaining ticks.
     */
    private void initAdapter() {
        checked = new ArrayList<>(models.size());
        unselectedCount = models.size();
        selectedCount = 0;
        for (int i = 0; i < models.size(); i++) {
            checked.add(false);
        }

        adapter = new DeleteAdapter(models, checked, getContext());
        listView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.break_in_model_delete_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        // Row clicks toggle ticks through onItemClick.
        listView.setOnItemClickListener(this);

        selectAllView = view.findViewById(R.id.break_in_model_delete_select_all);
        selectAllView.setOnClickListener(this);

        View delete = view.findViewById(R.id.break_in_model_delete);
        delete.setOnClickListener(this);

        View selectAllText = view.findViewById(R.id.break_in_model_delete_select_all_text);
        // The select-all control and its text both go to the same case in onClick.
        selectAllText.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("");
        // Runs after onCreateView has set listView, which initAdapter binds to.
        initAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Flips the tick of the clicked row; position i is the index into both checked and models.
        boolean selected = !checked.get(i);
        checked.set(i, selected);
        updateSelectionCount(selected);
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves one row between the two counters and syncs the select-all control. It becomes selected
     * once every row is ticked, e.g. 3 of 3. It becomes unselected when unselectedCount is 1, as
     * happens right after one row is unticked from a fully ticked list.
     */
    private void updateSelectionCount(boolean selected) {
        selectedCount += selected? 1:-1;
        unselectedCount += selected? -1:1;

        if (selectedCount == models.size()) {
            selectAllView.setSelected(true);
        } else if (unselectedCount == 1) {
            selectAllView.setSelected(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.break_in_model_delete:
                // The confirmation dialog opens only when at least one row is ticked; otherwise a
                // toast is shown.
                if (selectedCount != 0) {
                    showDeleteDialog();
                } else {
                    showToast("请选择要删除的设备");
                }
                break;
            case R.id.break_in_model_delete_select_all:
            case R.id.break_in_model_delete_select_all_text:
                // Select-all toggles on the control's own selected state, ticking or clearing
                // every row and setting the counters to all or none; with 4 rows, selecting gives
                // 4 and 0.
                boolean selected = !selectAllView.isSelected();
                selectAllView.setSelected(selected);
                selectedCount = selected? models.size():0;
                unselectedCount = selected? 0:models.size();
                for (int i = 0; i < checked.size(); i++) {
                    checked.set(i, selected);
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Collects the ticked devices and notes whether any has device-using flag 1, deletes them from
     * the database off the main thread, and then updates the screen. The same removed list goes to
     * the background task and to the event.
     */
    private void deleteSelected() {
        final List<BreakInDeviceEntity.Model> removed = new ArrayList<>();
        boolean modelUsing = false;
        int index = 0;
        // Walks checked with an iterator so ticked flags can be removed in place. index counts
        // every entry seen, so models.get(index) reads the device at its original row position;
        // models itself is not changed until after the loop.
        for (Iterator<Boolean> iterator = checked.iterator(); iterator.hasNext();) {
            boolean s = iterator.next();
            if (s) {
                iterator.remove();

                BreakInDeviceEntity.Model model = models.get(index);
                if (model.getDeviceUsing() == 1) {
                    modelUsing = true;
                }
                removed.add(model);
            }
            index++;
        }

        // With nothing ticked, a case onClick already filters out, only a toast is shown.
        if (removed.size() > 0) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    BreakInDeviceDao.deleteModels(removed);
                }
            });
            // The deleted devices are taken out of the shared list before rebinding; when none are
            // left, the fragment closes instead.
            models.removeAll(removed);
            if (models.size() > 0) {
                initAdapter();
                adapter.notifyDataSetChanged();
            } else {
                finish();
            }
            // Posted in both cases, carrying the remaining devices, the removed ones and whether a
            // device in use was among them.
            EventBus.getDefault().post(new DeviceListResult(models, removed, modelUsing));
        } else {
            showToast("请选择要删除的设备");
        }
    }

    /**
     * The dialog is built on first use and then reused; only the positive button acts, while the
     * negative and option callbacks do nothing.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new MessageDialog(getContext());
            deleteDialog.setButtonMode(2);
            deleteDialog.setTitle("");
            deleteDialog.setMessage("");
            deleteDialog.setPositiveText("");
            deleteDialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    deleteSelected();
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * List adapter over the fragment's models and checked lists, held by reference, so changes the
     * fragment makes show after notifyDataSetChanged.
     */
    public static class DeleteAdapter extends BaseAdapter {
        private ArrayList<BreakInDeviceEntity.Model> models;
        private ArrayList<Boolean> checked;
        private Context context;

        @Override
        public Object getItem(int i) {
            return getModel(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position doubles as the item id.
            return i;
        }

        public DeleteAdapter(ArrayList<BreakInDeviceEntity.Model> models, ArrayList<Boolean> checked, Context context) {
            this.models = models;
            this.checked = checked;
            this.context = context;
        }
        @Override
        public int getCount() {
            return models.size();
        }

        public BreakInDeviceEntity.Model getModel(int position) {
            return models.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // View-holder reuse: a row is inflated and its child views cached in the tag only when
            // no recycled view is passed in.
            ViewHolder2 holder;
            if (view == null) {
                holder = new ViewHolder2();
                view = LayoutInflater.from(context).inflate(R.layout.break_in_local_model, viewGroup, false);
                holder.icon = (ImageView) view.findViewById(R.id.break_in_model_icon);
                holder.name = (TextView) view.findViewById(R.id.break_in_model_name);
                holder.time = (TextView) view.findViewById(R.id.break_in_model_time);
                holder.progress = (TextView) view.findViewById(R.id.break_in_model_progress);
                holder.deleteLayout = view.findViewById(R.id.break_in_model_delete_layout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder2) view.getTag();
            }

            BreakInDeviceEntity.Model model = getModel(position);
            // Hides the use label and shows the delete layout, turning the shared row layout into
            // its delete form.
            view.findViewById(R.id.break_in_model_use).setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.name.setText(model.getModelName());

            Glide.with(holder.icon.getContext()).load(model.getModelIcon())
                    .error(R.drawable.break_in_model_defalut_logo)
                    .into(holder.icon);

            // Break-in time goes through BreakInUtils.formatHourMinute, and progress is shown with
            // a percent sign, e.g. 40 becomes "40%".
            holder.time.setText(BreakInUtils.formatHourMinute(model.getBreakInTime())+"");
            holder.progress.setText(model.getBreakInProgress()+"%");
            TextView deleteModelUse = (TextView) holder.deleteLayout.findViewById(R.id.break_in_model_delete_layout_model_use);
            if (model.getDeviceUsing() == 1) {
                deleteModelUse.setText("");
            } else {
                deleteModelUse.setText("");
            }

            // The checkbox shows the row's entry in checked through its selected state.
            holder.deleteLayout.findViewById(R.id.break_in_model_delete_checkbox).setSelected(checked.get(position));
            return view;
        }

        /**
         * Caches one row's child views for reuse.
         */
        public static class ViewHolder2 {
            ImageView icon;
            TextView name;
            TextView time;
            TextView progress;
            View deleteLayout;
        }
    }
}
