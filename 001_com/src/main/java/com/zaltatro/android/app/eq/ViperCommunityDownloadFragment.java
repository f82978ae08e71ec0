/*
 * Shows the downloaded community EQ attachments, marks the one whose style is currently applied,
 * and lets the user apply, open, browse or delete them. Once the activity exists, the fragment
 * reads the attachment list and the active speaker or headphone style. It then builds a
 * CommunityDownloadAdapter that is given the same list and style, and registers itself for events.
 * Later events replace the list, append one attachment, apply an attachment's settings or change
 * the active style. Each of these pushes the new state into the adapter and calls
 * notifyDataSetChanged. Header and row clicks either start other fragments or hand an attachment
 * to EqCommentPresenter2.
 */
package com.zaltatro.android.app.eq;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.eq.comment.EqCommentPresenter2;
import com.zaltatro.android.app.eq.entity.CommunityAttachment;
import com.zaltatro.android.app.eq.event.CommunityAttachmentsEvent;
import com.zaltatro.android.app.eq.event.CommunityDownloadEvent;
import com.zaltatro.android.app.eq.event.ViperEqStatusEvent;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ViperCommunityDownloadFragment extends DelegateFragment implements View.OnClickListener {

    private ListView listView;
    private View headerView;
    private CommunityDownloadAdapter adapter;
    /**
     * Null until setupAdapter runs; afterwards it is the same list object the adapter holds, so
     * appends made here show in the rows after notifyDataSetChanged.
     */
    private ArrayList<CommunityAttachment> attachments;
    /**
     * Style treated as in use; it stays null when the Viper EQ is off at setup, so no row is
     * marked.
     */
    private String styleName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viper_more_community_download, container, false);
        listView = (ListView)view.findViewById(R.id.listview);
        // The empty view carries a second community entry and the header carries the first one
        // plus the delete button; both entries reach the same case in onClick.
        View emptyView = view.findViewById(R.id.emptyview);

        listView.setEmptyView(emptyView);
        emptyView.findViewById(R.id.viper_community_entry_2).setOnClickListener(this);
        headerView = view.findViewById(R.id.header);
        headerView.findViewById(R.id.viper_community_entry_1).setOnClickListener(this);
        headerView.findViewById(R.id.delete).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered only after the views exist, since every handler below touches headerView or
        // adapter.
        EventBusKeys.register(getContext().getClassLoader(), ViperCommunityDownloadFragment.class.getName(), this);
        // Must run before the emptiness check below, because setupAdapter is what assigns
        // attachments.
        setupAdapter();
        listView.setAdapter(adapter);
        // The list's empty view covers an empty list, and the header with its delete button is
        // hidden as well.
        if(attachments.isEmpty()) {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the active style, loads the attachments and wires both click listeners into a new
     * adapter. Speaker wins over headphone unless it is empty: with speaker "Y", the result is
     * "Y"; with speaker "" and headphone "X", the result is "X".
     */
    private void setupAdapter() {
        String speaker = AudioSettingsPreferences.getInstance().getSpeakerStyle();
        String headphone = AudioSettingsPreferences.getInstance().getHeadphoneStyle();

        if(AudioSettingsPreferences.getInstance().isViperEqOpen()) {
            styleName = TextUtils.isEmpty(speaker) ? headphone : speaker;
        }

        attachments = EqManager.getCommunityAttachments();
        adapter = new CommunityDownloadAdapter(attachments, getContext(), styleName);
        adapter.setItemClickListener(new OnAttachmentClickListener() {
            @Override
            public void onAttachmentClick(int position) {
                // The position comes from the index captured in getView and is looked up in the
                // fragment's list, which is handed to the adapter whenever it changes.
                CommunityAttachment attachment = attachments.get(position);
                // Opens the comment detail for this attachment, keyed by its id as a string,
                // titled "brand - model" and showing its description.
                CommentDetailFragment.openCommentDetail("137f95631b6c93ca635718c0aaa86845",
                        ViperCommunityDownloadFragment.this, String.valueOf(attachment.getId()), 0, null, attachment.getBrand() + " - " + attachment.getModel(), attachment.getDescription(),
                        new Bundle(), null, false);
            }
        });
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView stores the row's attachment as the use button's tag.
                CommunityAttachment attachment = (CommunityAttachment)v.getTag();
                EqCommentPresenter2.applyAttachmentSettings(attachment);
            }
        });
    }

    /**
     * Delivered on the main thread by EventBus. Only category 0 with operate 1 is handled. Unlike
     * setupAdapter, it re-reads the style without checking whether the Viper EQ is open, then
     * repaints the rows.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ViperEqStatusEvent event) {
        if (event.getCategory() == 0){
            if(event.getOperate() == 1) {
                String speaker = AudioSettingsPreferences.getInstance().getSpeakerStyle();
                String headphone = AudioSettingsPreferences.getInstance().getHeadphoneStyle();
                styleName = TextUtils.isEmpty(speaker) ? headphone : speaker;
                adapter.setCurrentStyle(styleName);
                adapter.notifyDataSetChanged();
                if(DebugLog.isDebug) DebugLog.d("viperlog", "viper state event set");
            }
        }
    }

    @SuppressWarnings("unused, Needed for EventBus")
    public void onEvent(CommunityAttachmentsEvent e) {
        // new data set
        attachments = e.attachments;
        // The header is hidden for an empty data set and shown again for a non-empty one.
        if(attachments.isEmpty()) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
        // With showDialog set, the active style is cleared, so after the refresh no row shows as
        // in use.
        if (e.showDialog) {
            // reset style
            styleName = null;
            adapter.setCurrentStyle(styleName);
        }
        adapter.setAttachments(attachments);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused, Needed for EventBus")
    public void onEvent(CommunityDownloadEvent e) {
        // Any state other than 4, 5 or 6 is ignored.
        switch (e.getState()) {
            case 4: {
                // Events in states 4 and 6 that carry no attachment are dropped.
                if (e.getAttachment() == null) {
                    return;
                }
                // Applies the attachment the same way as tapping its use button.
                EqCommentPresenter2.applyAttachmentSettings(e.getAttachment());
                break;
            }
            case 5: {
                // Marks the event's attachment style as current, but only while the Viper EQ is
                // on.
                if(AudioSettingsPreferences.getInstance().isViperEqOpen()) {
                    styleName = e.getAttachment().getStyleName();
                    adapter.setCurrentStyle(styleName);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 6: {
                if (e.getAttachment() == null) {
                    return;
                }
                CommunityAttachment attachment = e.getAttachment();
                // Appends to the list shared with the adapter, then re-shows the header if it had
                // been hidden for an empty list before repainting.
                attachments.add(attachment);
                if (headerView.getVisibility() == View.GONE) {
                    headerView.setVisibility(View.VISIBLE);
                }
                adapter.setAttachments(attachments);
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Both community entries, in the header and in the empty view, are traced with the same id
        // and open ViperCommunityFragment with no arguments.
        switch (v.getId()) {
            case R.id.viper_community_entry_1:
            case R.id.viper_community_entry_2: {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(
                        getContext(),EasyTraceIds.CLICK_VIPER_COMMUNITY_ENTRY));

                startFragment(ViperCommunityFragment.class, null);
                break;
            }
            case R.id.delete: {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(
                        getContext(),EasyTraceIds.CLICK_VIPER_COMMUNITY_DELETE));

                // The delete screen receives the current list under "key_list"; the field's
                // ArrayList type is what putParcelableArrayList accepts.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("key_list", attachments);
                startFragment(ViperCommunityDeleteFragment.class, bundle);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Reports a row tap by its adapter position.
     */
    public interface OnAttachmentClickListener {
        void onAttachmentClick(int position);
    }

    /**
     * Renders one row per attachment and holds the current style. The owner must call
     * notifyDataSetChanged after any setter before the rows change.
     */
    public static class CommunityDownloadAdapter extends BaseAdapter {
        private List<CommunityAttachment> attachments;
        private Context context;
        private View.OnClickListener clickListener;
        private String currentStyle;
        private OnAttachmentClickListener itemClickListener;

        public CommunityDownloadAdapter(List<CommunityAttachment> attachments, Context context, String currentStyle) {
            this.attachments = attachments;
            this.context = context;
            this.currentStyle = currentStyle;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setItemClickListener(OnAttachmentClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setCurrentStyle(String currentStyle) {
            this.currentStyle = currentStyle;
        }

        public void setAttachments(List<CommunityAttachment> attachments) {
            this.attachments = attachments;
        }

        @Override
        public int getCount() {
            return attachments.size();
        }

        public CommunityAttachment getAttachment(int position) {
            return attachments.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getAttachment(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so a given id refers to a different attachment once the
            // list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;

            View view;
            // A recycled view already carries its holder as its tag; otherwise a row is inflated
            // without a parent and a new holder is attached.
            if (convertView == null) {
                holder = new ViewHolder2();
                view = LayoutInflater.from(context).inflate(R.layout.viper_community_download_item, null, false);
                holder.nameView = (TextView)view.findViewById(R.id.name);
                holder.brandView = (TextView)view.findViewById(R.id.brand_model_name);
                holder.useButton = (Button)view.findViewById(R.id.viper_download);
                view.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
                view = convertView;
            }

            CommunityAttachment attachment = getAttachment(position);
            String fullName = attachment.getFileName();
            // Shows the file name without its last extension: "preset.vdc" becomes "preset",
            // "a.b.c" becomes "a.b", and a name with no dot is shown whole.
            holder.nameView.setText(fullName.lastIndexOf(".") < 0 ? fullName : fullName.substring(0, fullName.lastIndexOf(".")));
            holder.brandView.setText(attachment.getBrand() + " - " + attachment.getModel());

            // the attachment whose style is currently applied is shown as in use
            boolean inUse = !TextUtils.isEmpty(currentStyle) && currentStyle.equals(attachment.getStyleName());
            // An in-use row gets the in-use label, highlight colours and a disabled button, so its
            // settings cannot be applied again from this row; a null or empty currentStyle leaves
            // every row unmarked.
            holder.useButton.setText(inUse ?  "使用中" : "使用");
            holder.nameView.setTextColor(inUse ? context.getResources().getColor(R.color.kg_viper_color_style) :
                    context.getResources().getColor(R.color.white));
            holder.brandView.setTextColor(inUse ? context.getResources().getColor(R.color.viper_color_style_dim) :
                    context.getResources().getColor(R.color.white_30alpha));
            // The tag lets the single shared clickListener know which attachment's button was
            // pressed.
            holder.useButton.setTag(attachment);
            holder.useButton.setEnabled(!inUse);
            holder.useButton.setClickable(!inUse);
            holder.useButton.setOnClickListener(clickListener);

            // A new listener is set on each bind, so the captured position always matches the item
            // the recycled view now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onAttachmentClick(position);
                }
            });

            return view;
        }

        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        public static class ViewHolder2 {
            TextView nameView;
            TextView brandView;
            Button useButton;
        }
    }
}
