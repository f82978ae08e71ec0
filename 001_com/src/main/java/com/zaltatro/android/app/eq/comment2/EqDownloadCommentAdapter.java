/*
 * Extends the second player comment adapter for the sound-effect download page. For type 0 rows,
 * getView adds an attachment row when the remote download switch equals 1, and getItem can swap
 * the type 3 row's item for a formatted count string. updateDownloadButton is static and also used
 * by EqCommentAdapter. It maps a local file's state to a button label and an attachment state code
 * from 0 to 3, comparing against the effect paths saved in audio settings. The caller supplies
 * downloadedNames, and a row counts as downloading when that list contains its attachment's file
 * path.
 */
package com.zaltatro.android.app.eq.comment2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.common.comment.AbsListViewLoadMoreFragment;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.eq.EQFunctionUtil;
import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.app.eq.entity.CommunityAttachment;
import com.zaltatro.android.app.player.comment.adapter.PlayerCommentAdapter2;
import com.zaltatro.android.app.player.comment.views.CmtExcrlntLayout;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.viper.R;

import java.io.File;
import java.util.List;

public class EqDownloadCommentAdapter extends PlayerCommentAdapter2 {

	private AttachmentClickListener clickListener;
	
	/**
	 * Holds file paths of attachments being downloaded. The constructor keeps the caller's list
	 * reference, so changes the caller makes show on the next getView.
	 */
	private List<String> downloadedNames;

	public EqDownloadCommentAdapter(AbsListViewLoadMoreFragment commentListFragment,
			ListView listView2, MenuItemActionListener actionListener, List<String> downloadedNames) {
		super(commentListFragment, listView2, actionListener);
		this.downloadedNames=downloadedNames;
	}
	
	/**
	 * Besides receiving download clicks, a non-null listener also switches on the count-string
	 * replacement in getItem.
	 */
	public void buildBadgeSpan(AttachmentClickListener listener){
		this.clickListener=listener;
	}
	
	@Override
	public View createCommentView(final ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.eq_comment_new_item, parent, false);
	}

	@Override
	public View createTitleView(final ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.viper_comments_item_title, parent, false);
	}
	
	@Override
	public Object getItem(int position) {
		Object obj=super.getItem(position);
		int type = getItemViewType(position);
		// For type 3 rows with commentType 1 or 3, the item becomes the formatted "all posts"
		// string built from commentCount. Otherwise the parent's item is returned unchanged.
		if(type == 3 && (this.commentType == 1 || this.commentType==3) && clickListener !=null){
			obj=String.format(context.getString(R.string.kg_viper_post_type_all), commentCount);
		}
		return obj;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view != null) {
			// 设置评论简介的字体颜色
			TextView tv = ViewHolderUtils.findViewCached(view, R.id.comment_intro);
			if (tv != null) {
				tv.setTextColor(0x66FFFFFF);
			}
			// With the switch off, rows keep the parent's rendering, and the attachment view is
			// left untouched.
			if(ConfigManager2.getInstance().getInt(
	                AppConfigKeys.LISTEN_SWITCHPARAM_SOUND_COMMUNITY_DOWNLOAD) != 1){
				return view;
			}
			if(this.getItemViewType(position) == 0){
				final View attachment=ViewHolderUtils.findViewCached(view, R.id.viper_attachment);
				final CommentEntity comment = (CommentEntity) this.getItem(position);
				// Empty attachment info, a failed parse or an empty URL each hide the row. Unlike
				// EqCommentAdapter, the file name is not checked here.
				if(TextUtils.isEmpty(comment.getAttachmentInfo())){
					attachment.setVisibility(android.view.View.GONE);
					return view;
				}
				final CommunityAttachment attach=EQFunctionUtil.parseAttachment(comment);
				if(attach == null || TextUtils.isEmpty(attach.getUrl())){
					attachment.setVisibility(android.view.View.GONE);
					return view;
				}
				attachment.setVisibility(android.view.View.VISIBLE);
				TextView name=ViewHolderUtils.findViewCached(view, R.id.viper_name);
				String title=attach.getFileName();
				int dot=title.lastIndexOf(".");
				// Same extension stripping: "live.irs" is shown as "live".
				name.setText("音效："+(dot<0?title:title.substring(0, dot)));
				final View download=ViewHolderUtils.findViewCached(view, R.id.viper_download);
				((Button)download).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickListener.onAttachmentClick(comment, attach, v);
					}
				});
				// The row counts as downloading only when its file path is in downloadedNames.
				updateDownloadButton(attach, (Button)download, downloadedNames.contains(attach.getFilePath()));
			}
		}
		return view;
	}
	
	/**
	 * The checks run in order: the file is missing, it is in use, it is downloading, then whether
	 * the shared attachment path exists. The first match sets both the button and the state code.
	 */
	public static void updateDownloadButton(CommunityAttachment attach,Button download,boolean downloading){
		String path=attach.getFilePath();
        File file = new File(path);
        if(!file.exists()){
        	// No local file gives state 0 with an enabled download button.
        	attach.setState(0);
            setButtonState(download, "下载", true);
        }else{
        	boolean vpf=attach.isVpf();
        	boolean viperOpen=AudioSettingsPreferences.getInstance().isViperEqOpen();
        	// VPF attachments are compared with the saved VPF path, and others with the saved
        	// custom path.
        	String curPath=vpf?AudioSettingsPreferences.getInstance().getEqCustomViperVpfPath():AudioSettingsPreferences.getInstance().getEqCustomViperPath();
            // Because the in-use check comes first, an active file shows as in use (state 3) even
            // if the downloading flag is true.
            if(viperOpen && path.equals(curPath)){
            	attach.setState(3);
                setButtonState(download, "使用中", false);
            }else{
            	//是否在下载中
                if(downloading){
                    setButtonState(download, "下载中", false);
                    // State 1 is set with the button disabled, so the file cannot be used while it
                    // downloads.
                    attach.setState(1);
                }else{
                    // Once the attachment file exists and is not in use, the existence of
                    // EqManager.ATTACHMENT_FILE_PATH decides between "use" (state 2) and a reset
                    // to download.
                    File fileFromPubAccount = new File(EqManager.ATTACHMENT_FILE_PATH);
                    if(fileFromPubAccount.exists()){
                        setButtonState(download, "使用", true);
                        attach.setState(2);
                    }else{
                    	attach.setState(0);
                        setButtonState(download, "下载", true);
                        // The attachment file is deleted through ThreadUtil2.execute instead of
                        // inline. The button already shows the download state before the deletion
                        // finishes.
                        ThreadUtil2.execute(new Runnable() {
							
							@Override
							public void run() {
								FileUtils.deleteFile(attach.getFilePath());
							}
						});
                    }
                }
            }
            
        }
	}
	
	/**
	 * Label and enabled state are always set together, so no button keeps a stale pairing after
	 * rebinding.
	 */
	private static void setButtonState(Button bt, String value,boolean enable){
        bt.setText(value);
        bt.setEnabled(enable);
    }
	
	/**
	 * Callback for an attachment's download button, given the comment, the parsed attachment and
	 * the clicked view.
	 */
	public interface AttachmentClickListener{
		public void onAttachmentClick(CommentEntity comment, CommunityAttachment attach, View view);
	}
	
	
	@Override
    public Integer getHeaderFlag() {
        return 0x4CFFFFFF;
    }
	
	@Override
    public void applyTheme(View headView) {
        if (headView != null) {
            View preHeadLine = headView.findViewById(R.id.v_sign_pre);
            if (preHeadLine != null) {
                preHeadLine.setBackgroundColor(0xFFFFFFFF);
                preHeadLine.setMinimumWidth(DisplayUtils.dip2px(KGApplication.getContext(), 4.0F));
                preHeadLine.setMinimumHeight(DisplayUtils.dip2px(KGApplication.getContext(), 14.0F));
            }
            // The excellent-comment toggle is shown only in excellent mode or when already
            // checked. Its checked state, listener and skin are refreshed on each call, and the
            // instanceof test guards the cast.
            if(excellentMode || excellentChecked){
            	View v_excellent=headView.findViewById(R.id.v_excellent_layout);
                if (v_excellent != null && v_excellent instanceof CmtExcrlntLayout) {
                    CmtExcrlntLayout excrlnt = (CmtExcrlntLayout) v_excellent;
                    excrlnt.setChecked(excellentChecked);
                    excrlnt.setVisibility(View.VISIBLE);
                    excrlnt.setOnCheckedChangeListener(excellentCheckListener);
                    excrlnt.applySkin();
                }
            }
        }
    }
	
	@Override
	protected int getItemLayoutId() {
		// Row layout the parent adapter uses for comment items on this page.
		return R.layout.view_music_story_inside_comment_item_for_eq;
	}
	
	

}
