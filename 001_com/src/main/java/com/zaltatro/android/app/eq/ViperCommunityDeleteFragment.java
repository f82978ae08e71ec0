/*
 * Lets the user tick community sound-effect attachments, passed in the arguments as key_list, and
 * delete the ticked ones after confirming in a dialog. A Boolean list kept parallel to the
 * attachments and shared with AttachmentAdapter holds each row's tick, and two counters track how
 * many rows are ticked and unticked. Deleting removes each ticked file, resets the active custom
 * Viper path when it points at a deleted file, updates EqManager and posts a
 * CommunityAttachmentsEvent with the attachments that remain. When none remain the fragment
 * closes; otherwise the list is rebuilt with every tick cleared.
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

import com.zaltatro.android.app.eq.entity.CommunityAttachment;
import com.zaltatro.android.app.eq.event.CommunityAttachmentsEvent;
import com.zaltatro.android.app.eq.event.ViperEqStatusEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViperCommunityDeleteFragment extends DelegateFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ArrayList<CommunityAttachment> attachments;
    /**
     * Tick for the attachment at the same index. Both lists must have the same length, which
     * setupAdapter restores.
     */
    private ArrayList<Boolean> checked;

    private ListView listView;
    private AttachmentAdapter adapter;
    /**
     * Together with unselectedCount this always adds up to attachments.size() after each update.
     */
    private int selectedCount;
    private int unselectedCount;
    private View selectAllView;
    private MessageDialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachments = getArguments().getParcelableArrayList("key_list");
    }

    /**
     * Called from onActivityCreated and again after a delete. It builds a fresh all-false tick
     * list and counters for the current attachments, and a new adapter over both lists.
     */
    private void setupAdapter() {
        checked = new ArrayList<>(attachments.size());
        unselectedCount = attachments.size();
        selectedCount = 0;
        for (int i = 0; i < attachments.size(); i++) {
            checked.add(false);
        }
        adapter = new AttachmentAdapter(attachments, checked, getContext());
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.viper_community_delete, container, false);

        listView = root.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        selectAllView = root.findViewById(R.id.select_all);

        selectAllView.setOnClickListener(this);
        root.findViewById(R.id.delete).setOnClickListener(this);
        root.findViewById(R.id.select_all_tx).setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleColor(getContext().getResources().getColor(R.color.kg_eq_title));
        getTitleDelegate().setTitle(this.getContext().getResources().getString(R.string.viper_community_delete_title));
        // Relies on listView, which onCreateView has already set because it runs before
        // onActivityCreated.
        setupAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the tapped row's tick and moves one count between the counters.
        boolean select = !checked.get(position);
        checked.set(position, select);
        updateSelection(select);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the select-all control when every row is ticked. It clears the control when exactly one
     * row is unticked: with 3 rows all ticked, unticking one leaves 2 and 1 and turns select-all
     * off.
     */
    private void updateSelection(boolean select) {
        selectedCount += select ? 1 : -1;
        unselectedCount += select ? -1 : 1;
        if (selectedCount == attachments.size()) {
            selectAllView.setSelected(true);
        } else if (unselectedCount == 1) {
            selectAllView.setSelected(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete:
                // With nothing ticked a toast is shown and no dialog opens.
                if (selectedCount == 0) {
                    showToast("请选择要删除的音效");
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.select_all_tx:
            case R.id.select_all:
                // Select-all ticks or unticks every row and resets both counters to match.
                boolean selectAll = !selectAllView.isSelected();
                selectAllView.setSelected(selectAll);
                selectedCount = selectAll ? attachments.size() : 0;
                unselectedCount = selectAll ? 0 : attachments.size();
                for (int i = 0; i < checked.size(); i++) {
                    checked.set(i, selectAll);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void deleteSelected() {
        List<CommunityAttachment> deleteAttachments = new ArrayList<>();
        boolean clear = false;
        int i = 0;
        // Walks the ticks with an iterator so that ticked entries can be dropped from checked
        // along the way. The counter i keeps the original positions, so attachments.get(i) still
        // finds the right item, because attachments is only shortened after the loop.
        Iterator<Boolean> iterator = checked.iterator();
        while (iterator.hasNext()) {
            if (iterator.next()) {
                iterator.remove();
                CommunityAttachment att = attachments.get(i);
                // Only while Viper EQ is on: the attachment's VPF flag decides which stored custom
                // path to compare. A match clears that path and posts ViperEqStatusEvent(2, 2).
                if (AudioSettingsPreferences.getInstance().isViperEqOpen()) {
                    boolean isCustomVpf = att.isVpf();
                    String currentAttPath = isCustomVpf ? AudioSettingsPreferences.getInstance().getEqCustomViperVpfPath() : AudioSettingsPreferences.getInstance().getEqCustomViperPath();
                    if (att.getFilePath().equals(currentAttPath)) {//针对正在用此音效，则清除掉，并且恢复默认音效(包括VPF和V)
                        if (isCustomVpf) {
                            AudioSettingsPreferences.getInstance().setEqCustomViperVpfPath("");
                        } else {
                            AudioSettingsPreferences.getInstance().setEqCustomViperPath("");
                        }
                        ViperEqStatusEvent modeStatusEvent = new ViperEqStatusEvent(2, 2);
                        EventBus.getDefault().post(modeStatusEvent);
                        // Tells listeners, through the final event, that the active effect was
                        // reset.
                        clear = true;
                    }
                }

                // The file is deleted whether or not it was the active effect.
                FileUtils.deleteFile(att.getFilePath());
                deleteAttachments.add(att);
            }
            i++;
        }


        // An empty collection means no row was ticked, and the same toast as in onClick is shown.
        if (deleteAttachments.size() > 0) {
            EqManager.removeCommunityAttachments(deleteAttachments);
            attachments.removeAll(deleteAttachments);
            if (attachments.size() > 0) {
                // Rebuilding clears every tick and recounts for the shorter list.
                setupAdapter();
                adapter.notifyDataSetChanged();
            } else {
                finish();
            }
            // The event carries the remaining list, which is empty when the fragment has just
            // finished.
            CommunityAttachmentsEvent event = new CommunityAttachmentsEvent(attachments, clear);
            EventBus.getDefault().post(event);
        } else {
            showToast("请选择要删除的音效");
        }
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused. Only the positive button acts, by running
        // deleteSelected.
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(getContext());
            confirmDialog.setButtonMode(2);
            confirmDialog.setTitle("删除音效");
            confirmDialog.setMessage("确定删除所选中的音效?");
            confirmDialog.setPositiveText("删除");
            confirmDialog.setClickListener(new DialogClickListener() {
                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }

                @Override
                public void onPositiveClick() {
                    deleteSelected();
                }

                @Override
                public void onNegativeClick() {

                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Reads the same attachment and tick lists that it is given, so changes the fragment makes
     * show after notifyDataSetChanged.
     */
    public static class AttachmentAdapter extends BaseAdapter {

        private ArrayList<CommunityAttachment> attachments;
        private ArrayList<Boolean> checked;
        private Context context;

        public AttachmentAdapter(ArrayList<CommunityAttachment> attachments, ArrayList<Boolean> checked, Context context) {
            this.attachments = attachments;
            this.checked = checked;
            this.context = context;
        }

        @Override
        public int getCount() {
            return attachments.size();
        }

        @Override
        public Object getItem(int i) {
            return getAttachment(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public CommunityAttachment getAttachment(int i) {
            return attachments.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.viper_community_delete_item, viewGroup, false);
                holder.nameView = view.findViewById(R.id.se_name);
                holder.modelView = view.findViewById(R.id.brand_model_name);
                holder.markView = view.findViewById(R.id.mark);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            CommunityAttachment attachment = getAttachment(i);

            String name = attachment.getFileName();
            // The name is shown without its extension; a name with no dot is shown whole.
            int dot = name.lastIndexOf(".");
            holder.nameView.setText(dot < 0 ? name : name.substring(0, dot));
            // The second line joins brand and model with " - ".
            holder.modelView.setText(attachment.getBrand() + " - " + attachment.getModel());

            boolean selected = checked.get(i);
            holder.markView.setSelected(selected);
            return view;
        }

        public static class ViewHolder {
            TextView nameView;
            TextView modelView;
            ImageView markView;
        }
    }
}
