/*
 * Shows the device models passed in the fragment arguments as a tickable list and deletes the
 * ticked ones after the user confirms in a dialog. The devices list and a parallel checked list
 * share positions, and the adapter reads both lists directly, so every edit to them is followed by
 * notifyDataSetChanged. selectedCount and unselectedCount mirror the checked list; they drive the
 * select-all view's selected state and block deletion when nothing is ticked. On confirmed
 * deletion the models go to EqManager.removeViperDevices, the remaining list is broadcast as a
 * ViperDeviceModelsEvent, and the screen closes once no models are left.
 */
package com.zaltatro.android.app.eq;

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
import com.zaltatro.android.app.eq.entity.ViperDevice;
import com.zaltatro.android.app.eq.event.ViperDeviceModelsEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViperDeviceDeleteFragment extends DelegateFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private DeviceAdapter adapter;
    /**
     * Filled from the "key_list" argument in onCreate and must be non-null by onActivityCreated,
     * because initAdapter reads its size.
     */
    private ArrayList<ViperDevice.Model> devices;
    /**
     * Parallel to devices: checked.get(i) is the tick state of devices.get(i), and getView reads
     * it by position, so both lists must keep the same length.
     */
    private ArrayList<Boolean> checked;

    /**
     * Rebuilds the tick list with every entry false and resets the counters, so selectedCount +
     * unselectedCount equals devices.size(). For example, 3 devices give checked [false, false,
     * false], selected 0 and unselected 3. A new adapter is set because the old one still holds
     * the replaced checked list.
     */
    private void initAdapter() {
        checked = new ArrayList<>(devices.size());
        unselectedCount = devices.size();
        selectedCount = 0;
        for (int i = 0; i < devices.size(); i++) {
            checked.add(false);
        }
        adapter = new DeviceAdapter(devices, checked, getContext());
        listView.setAdapter(adapter);
    }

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
        // A missing arguments bundle throws here, before any view exists.
        devices = getArguments().getParcelableArrayList("key_list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viper_community_device_delete, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        selectAllView = rootView.findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this);
        rootView.findViewById(R.id.select_all_tx).setOnClickListener(this);
        rootView.findViewById(R.id.delete).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();

        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleBackgroundColor(getContext().getResources().getColor(R.color.kg_eq_title));
        getTitleDelegate().setTitle(getContext().getResources().getString(R.string.viper_community_delete_device_title));

        // Runs here rather than in onCreate because it needs listView from onCreateView and a
        // Context.
        initAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the tapped row and passes the new state on, so each tap moves the counters by
        // exactly one.
        Boolean isChecked = !checked.get(position);
        checked.set(position, isChecked);
        updateSelectionCount(isChecked);
        adapter.notifyDataSetChanged();
    }

    private int selectedCount;
    private int unselectedCount;
    private View selectAllView;

    /**
     * Moves one item from one counter to the other. Example with 3 devices all ticked (3 selected,
     * 0 unselected): unticking one gives 2/1, which meets unselectedCount == 1 and clears
     * select-all. Ticking it back gives 3/0, which equals devices.size() and sets it again.
     */
    private void updateSelectionCount(boolean selected) {
        selectedCount += (selected ? 1 : -1);
        unselectedCount += (!selected ? 1 : -1);
        if (selectedCount == devices.size()) {
            selectAllView.setSelected(true);
        } else if (unselectedCount == 1) {
            selectAllView.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
            case R.id.select_all_tx:
                // This local checked shadows the field, so the list is reached through
                // this.checked below.
                boolean checked = !selectAllView.isSelected();
                selectAllView.setSelected(checked);
                // The counters are set directly instead of through updateSelectionCount because
                // every row flips at once.
                selectedCount = checked ? devices.size() : 0;
                unselectedCount = checked ? 0 : devices.size();
                for (int i = 0; i < this.checked.size(); i++) {
                    this.checked.set(i, checked);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.delete:
                // Uses selectedCount as the guard, so the dialog never opens with nothing ticked.
                if (selectedCount == 0) {
                    showToast("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u8bbe\u5907");
                    return;
                }
                showDeleteDialog();
                break;
        }
    }

    /**
     * Walks checked with an iterator while index counts original positions. devices is not changed
     * until after the loop, so devices.get(index) still lines up even as ticked entries are
     * dropped from checked. Example: checked [true, false, true] over A, B, C collects A and C and
     * leaves checked as [false].
     */
    private void deleteSelected() {
        List<ViperDevice.Model> newDevice = new ArrayList<>();
        Iterator<Boolean> iterator = checked.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            if (iterator.next()) {
                iterator.remove();
                newDevice.add(devices.get(index));
            }
            index++;
        }
        if (newDevice.size() > 0) {
            EqManager.removeViperDevices(newDevice);
            // removeAll matches models by equals.
            devices.removeAll(newDevice);
            if (devices.size() > 0) {
                // Rebuilds ticks, counters and adapter for the shorter list.
                initAdapter();
                adapter.notifyDataSetChanged();
            } else {
                finish();
            }
            // Posted on both branches, including after finish with an empty list, so listeners
            // receive the remaining models either way.
            EventBus.getDefault().post(new ViperDeviceModelsEvent(devices));
            return;
        }
        // Reached only when no row was ticked at the moment the dialog was confirmed.
        showToast("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u8bbe\u5907");
    }

    private MessageDialog deleteDialog;

    /**
     * Built on first use and then reused. Only the positive button acts, by running
     * deleteSelected; negative and option clicks do nothing.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new MessageDialog(getContext());
            deleteDialog.setButtonMode(2);
            deleteDialog.setTitle("\u5220\u9664\u8bb0\u5f55");
            deleteDialog.setMessage("\u786e\u5b9a\u5220\u9664\u6240\u9009\u4e2d\u7684\u8bbe\u5907?");
            deleteDialog.setPositiveText("\u5220\u9664");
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
     * Stores the fragment's own list objects, not copies, so notifyDataSetChanged is enough after
     * the fragment edits them.
     */
    public static class DeviceAdapter extends BaseAdapter {
        private ArrayList<ViperDevice.Model> devices;
        private ArrayList<Boolean> checked;
        private Context context;

        public DeviceAdapter(ArrayList<ViperDevice.Model> devices, ArrayList<Boolean> checked, Context context) {
            this.devices = devices;
            this.checked = checked;
            this.context = context;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return getModel(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // View-holder pattern: a row is inflated and tagged with its holder once, then
            // recycled rows fetch the holder back through getTag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.viper_community_device_delete_item, parent, false);
                holder.logoView = (ImageView) view.findViewById(R.id.logo);
                holder.nameView = (TextView) view.findViewById(R.id.model_name);
                holder.markView = (ImageView) view.findViewById(R.id.mark);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            ViperDevice.Model model = getModel(position);
            // Glide loads the brand logo and shows the loading drawable if the load fails.
            Glide.with(context).load(model.getBrand().getLogoUrl()).error(R.drawable.viper_community_logo_loading).into(holder.logoView);
            holder.nameView.setText(model.getName());
            // The mark's selected state is the row's tick.
            holder.markView.setSelected(checked.get(position));
            return view;
        }

        public ViperDevice.Model getModel(int position) {
            return devices.get(position);
        }

        public static class ViewHolder {
            ImageView logoView;
            TextView nameView;
            ImageView markView;
        }
    }
}
