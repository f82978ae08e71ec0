/*
 * Adapts the player comment list for sound-effect discussions. Item type 1 rows use their own
 * layout, and for them getView adds an attachment row with the effect file name and a download
 * button. The row shows only when showAttachment is set, the comment's attachment parses with a
 * URL and file name, and the remote download switch equals 1. The constructor reads the fragment
 * arguments to decide on message-content mode. In that mode the download button is hidden and the
 * row's name label shows requestChildrenName. Otherwise
 * EqDownloadCommentAdapter.updateDownloadButton sets the button from the downloading flag, and
 * clicks go to the listener given to buildBadgeSpan.
 */
package com.zaltatro.android.app.eq.comment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.common.comment.AbsListViewLoadMoreFragment;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.eq.EQFunctionUtil;
import com.zaltatro.android.app.eq.entity.CommunityAttachment;
import com.zaltatro.android.app.player.comment.adapter.PlayerCommentAdapter;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.viper.R;

public class EqCommentAdapter extends PlayerCommentAdapter {
	/**
	 * Passed straight to updateDownloadButton. When true and the local file exists but is not the
	 * active effect, the button shows the disabled downloading state.
	 */
	private boolean downloading;
	
	private boolean showAttachment;
	
	private EqDownloadCommentAdapter.AttachmentClickListener clickListener;
	
	private boolean fromMsgContent;
	/**
	 * Label written into the name view of type 1 rows in message-content mode. A value ending in
	 * ".irs" or ".vpf" is swapped for the fixed discussion label.
	 */
	private String requestChildrenName;

	public EqCommentAdapter(AbsListViewLoadMoreFragment commentListFragment,
			ListView listView2, MenuItemActionListener actionListener,
			ActionListener actionListener2, boolean showAttachment,boolean downloading) {
		super(commentListFragment, listView2, actionListener, actionListener2);
		this.downloading=downloading;
		this.showAttachment=showAttachment;
		Bundle bundle = commentListFragment.getArguments();
        if (bundle != null) {
        	fromMsgContent = bundle.getBoolean("is_from_msg_content");
        	if (fromMsgContent) {
        		requestChildrenName = bundle.getString("request_children_name");
            	// Returning here leaves requestChildrenName empty. getView may still fill it in
            	// later for a row that has an attachment.
            	if (TextUtils.isEmpty(requestChildrenName)) return;
            	// Example: "bass.vpf" becomes the fixed label, while "Topic" is kept as is.
            	if (requestChildrenName.endsWith(".irs") || requestChildrenName.endsWith(".vpf")) {
            		requestChildrenName = "设备讨论";
            	}
        	}
        }
	}
	
	public void setDownloading(boolean downloading){
		this.downloading=downloading;
	}
	
	/**
	 * Only stores the listener. The download button's click handler calls it directly, so set it
	 * before such buttons can be tapped.
	 */
	public void buildBadgeSpan(EqDownloadCommentAdapter.AttachmentClickListener listener){
		this.clickListener=listener;
	}
	
	@Override
	public View createItemView(final ViewGroup parent, final int nItemViewType) {
		// The host layout is inflated without a parent, while the other types are inflated against
		// the parent without attaching.
		if (nItemViewType == 1) {
			return LayoutInflater.from(context).inflate(R.layout.eq_comment_host_item, null);
		} else {
			return LayoutInflater.from(context).inflate(R.layout.eq_comment_new_item, parent, false);
		}
	}

	@Override
	public View createTitleView(final ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.viper_comments_item_title, parent, false);
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view != null) {
			// 设置评论简介的字体颜色
			TextView tv = ViewHolderUtils.findViewCached(view, R.id.comment_intro);
			if (tv != null) {
				// 0x66FFFFFF is white at alpha 0x66, about 40% opacity.
				tv.setTextColor(0x66FFFFFF);
			}
			if(this.getItemViewType(position) == 1){
				boolean isAttach = false;
				if(showAttachment){
					final View attachment=ViewHolderUtils.findViewCached(view, R.id.viper_attachment);
					final CommentEntity comment = (CommentEntity) this.getItem(position);
					CommunityAttachment attach = null;
					// A row counts as having an attachment only if the info string is non-empty
					// and the parsed attachment has both a URL and a file name.
					if(!TextUtils.isEmpty(comment.getAttachmentInfo())){
						attach=EQFunctionUtil.parseAttachment(comment);
						if(attach != null && !TextUtils.isEmpty(attach.getUrl()) && !TextUtils.isEmpty(attach.getFileName())){
							isAttach=true;
						}
					}
					if(isAttach){
						// Only a switch value of exactly 1 shows the row. Any other value hides
						// it, even for a valid attachment.
						if(ConfigManager2.getInstance().getInt(
						                AppConfigKeys.LISTEN_SWITCHPARAM_SOUND_COMMUNITY_DOWNLOAD) != 1){
							attachment.setVisibility(android.view.View.GONE);
						}else{
							attachment.setVisibility(android.view.View.VISIBLE);
							TextView name=ViewHolderUtils.findViewCached(view, R.id.viper_name);
							String title=attach.getFileName();
							// Drops the extension: "rock.vpf" shows as "rock", and "rock" stays
							// unchanged.
							int dot=title.lastIndexOf(".");
							name.setText("音效："+(dot < 0 ? title : title.substring(0, dot)));
							final View download=ViewHolderUtils.findViewCached(view, R.id.viper_download);
							// In message-content mode the button is hidden and gets no click
							// handler or state.
							if (fromMsgContent && download.getVisibility() == View.VISIBLE) {
								download.setVisibility(View.GONE);
							}
							if (!fromMsgContent) {
								// Copied into a final local so the anonymous click handler can
								// capture it.
								final CommunityAttachment commentAttach = attach;
								download.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										clickListener.onAttachmentClick(comment, commentAttach, v);
									}
								});
	                            EqDownloadCommentAdapter.updateDownloadButton(attach, (Button) download, downloading);
							}
							
						}
					}else{
						attachment.setVisibility(android.view.View.GONE);
					}
				}
				ImageView arrow = ViewHolderUtils.findViewCached(view, R.id.iv_arrow);
				if (arrow != null) {
					arrow.setColorFilter(SkinEngine.getInstance().createTintFilter(0xFF888888));
				}
				// Everything below applies only to rows shown from message content.
				if (!fromMsgContent) {
				    return view;
				}
				
				TextView nameTextView = ViewHolderUtils.findViewCached(view, R.id.name);
				View divider = ViewHolderUtils.findViewCached(view, R.id.divider_name);
				if (nameTextView != null) {
					// The literal "(null)" is treated as empty. The fallback label is assigned to
					// the field, so it persists for rows bound later.
					if ((TextUtils.isEmpty(requestChildrenName) || "(null)".equals(requestChildrenName)) && isAttach) {
						requestChildrenName = "设备讨论";
					}
					if (TextUtils.isEmpty(requestChildrenName)) return view;
					nameTextView.setText(requestChildrenName);
					// Visibility is forced on, since the layout or a recycled row may have hidden
					// the name and divider.
					if (nameTextView.getVisibility() != View.VISIBLE) {
						nameTextView.setVisibility(View.VISIBLE);
					}
					if (divider.getVisibility() != View.VISIBLE) {
						divider.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return view;
	}
	
	@Override
    public Integer getHeaderFlag() {
        // 0x4CFFFFFF is white at alpha 0x4C, about 30% opacity.
        return 0x4CFFFFFF;
    }
	
	@Override
    public void applyTheme(View headView) {
        if (headView != null) {
            // The header marker is painted white and given a minimum size of 4 by 14 dp, converted
            // to pixels.
            View preHeadLine = headView.findViewById(R.id.v_sign_pre);
            if (preHeadLine != null) {
                preHeadLine.setBackgroundColor(0xFFFFFFFF);
                preHeadLine.setMinimumWidth(DisplayUtils.dip2px(KGApplication.getContext(), 4.0F));
                preHeadLine.setMinimumHeight(DisplayUtils.dip2px(KGApplication.getContext(), 14.0F));
            }
            
        }
    }
	
	

}
