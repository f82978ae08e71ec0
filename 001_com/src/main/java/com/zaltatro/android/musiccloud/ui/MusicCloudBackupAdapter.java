/*
 * Backs the cloud backup settings list, where each BackupItemBean's getType picks the row layout:
 * 1 for an attribute switch, 2 for a title, 3 for a local path. Attribute rows report three
 * actions. Two of them first ask for confirmation in a reused MessageDialog, and the third checks
 * the favorites playlist on an io thread before enabling the option. Each accepted change is
 * written to MusicCloudManager and the list is redrawn. The pending check is kept in subscription,
 * so the owner can end it through cancelSubscription.
 */
package com.zaltatro.android.musiccloud.ui;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccloud.AttrChangedEvent;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.AttrBackupBean;
import com.zaltatro.android.musiccloud.bean.BackupItemBean;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicCloudBackupAdapter extends AbstractKGRecyclerAdapter<BackupItemBean> {
	private DelegateFragment fragment;
	private MessageDialog attrDialog;
	private MessageDialog dataDialog;
	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by ScanUtil.getConfigFolders(), and that same map is handed to
	 * every path row.
	 */
	private Map<String, String> localPaths = new HashMap<>();
	/**
	 * Holds only the latest favorites check; a new check or cancelSubscription unsubscribes it.
	 */
	private Subscription subscription;
	
	public MusicCloudBackupAdapter(DelegateFragment fragment) {
		super();
		this.fragment = fragment;
		this.inflater = fragment.getLayoutInflater();
		
		localPaths = ScanUtil.getConfigFolders();
	}
	
	@Override
	public int getItemViewType(int position) {
	    // The bean's own type is the view type, so it must be 1, 2 or 3 for the row to show.
	    return getItem(position).getType();
	}

	// View types: 1 attribute switch, 2 title, 3 local path
	@Override
	public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// An unknown view type yields null, and onBindViewHolder skips null holders.
		KGRecyclerView.ViewHolder holder = null;
		switch (viewType) {
		case 3: {
			holder = new PathViewHolder(fragment, inflater.inflate(R.layout.musiccloud_backup_setting_localpath_item, parent, false), localPaths);
			break;
		}
		case 1: {
			// The upload action goes to the mobile data dialog, sync goes to the music package
			// dialog, and delete goes to the favorites check.
			holder = new AttrViewHolder(fragment, inflater.inflate(R.layout.musiccloud_backup_setting_checkbox_item, parent, false),
					new AttrViewHolder.AttrActionListener() {
						
						@Override
						public void onUploadRequested(AttrBackupBean bean) {
							showMobileDataWarning(bean);
						}
						
						@Override
						public void onSyncRequested(AttrBackupBean bean) {
							showMusicPackageWarning(bean);
						}
						
						@Override
						public void onDeleteRequested(AttrBackupBean bean) {
							toggleCloudBackup(bean);
						}
					});
			break;
		}
		case 2: {
			holder = new TitleViewHolder(inflater.inflate(R.layout.musiccloud_backup_setting_title_item, null));
			break;
		}
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int listPosition) {
		if (holder != null) {
			holder.bind(getItem(listPosition), listPosition);
		}
	}
	
	private void showMobileDataWarning(final AttrBackupBean bean) {
		// A second request while the dialog is open is ignored.
		if (attrDialog != null && attrDialog.isShowing()) return;
		
		// The dialog is built once and reused; only the listener is replaced on each call, so a
		// click acts on the bean that opened it.
		if (attrDialog == null) {
			attrDialog = new MessageDialog(fragment.getContext());
			attrDialog.setTitleVisible(true);
			attrDialog.setTitle("手机流量使用提示");
			attrDialog.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			attrDialog.getMessageView().setGravity(Gravity.CENTER_HORIZONTAL);
			String text = "使用移动网络备份可能会导致超额流量，\n确认开启？";
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
			SpannableString spannable = new SpannableString(text);
			// The highlighted phrase is four characters long, so the span runs from index to index
			// + 4.
			int index = text.indexOf("超额流量");
			spannable.setSpan(colorSpan, index, index + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			attrDialog.getMessageView().setText(spannable);
			attrDialog.setNegativeText("取消");
			attrDialog.setPositiveText("开启流量备份");
			attrDialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		
		attrDialog.setClickListener(new DialogClickListener() {

			@Override
			public void onPositiveClick() {
				// Accepting only ever turns the option on; cancelling leaves the bean unchanged.
				bean.setEnabled(true);
				MusicCloudManager.getInstance().setAutoBackupEnabled(bean.isEnabled());
				MusicCloudBackupAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onOptionClick(DialogOption option) {
			}
			
			@Override
			public void onNegativeClick() { }
		});
		attrDialog.show();
	}
	
	private void showMusicPackageWarning(final AttrBackupBean bean) {
		if (dataDialog != null && dataDialog.isShowing()) return;
		
		if (dataDialog == null) {
			dataDialog = new MessageDialog(fragment.getContext());
			dataDialog.setTitle("音乐包份额使用提示");
			dataDialog.setMessage("网络收藏备份未下载的付费歌曲时，\n将自动使用当月音乐包下载份额。\n确认开启？");
			dataDialog.getMessageView().setGravity(Gravity.CENTER_HORIZONTAL);
			dataDialog.setNegativeText("取消");
			dataDialog.setPositiveText("开启备份");
		}
		
		dataDialog.setClickListener(new DialogClickListener() {
			@Override
			public void onPositiveClick() {
				// This flips the current value, so accepting on an already enabled bean turns it
				// off.
				bean.setEnabled(!bean.isEnabled());
				MusicCloudManager.getInstance().setBackupOptionEnabled(bean.isEnabled());
				MusicCloudBackupAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onOptionClick(DialogOption option) {
			}
			
			@Override
			public void onNegativeClick() { }
		});
		dataDialog.show();
	}
	
	private void toggleCloudBackup(final AttrBackupBean bean) {
		// Unsubscribing first means an earlier check still running never delivers its result.
		SubscriptionUtils.unsubscribe(subscription);
		// Only enable the backup once the favorites playlist has been synced
		subscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
		                    .map(new Func1() {
                                public Object call(Object object) {
                                    return checkFavorites(object);
                                }
                                
                                public Boolean checkFavorites(Object object) {
                                    // Runs on the io thread; a non-empty favorites playlist result
                                    // maps to true.
                                    return EmptyUtils.isNotEmpty(KGPlayListDao.loadPlaylistsWithFavorite(2, true, 0));
                                }
                            })
		                    .observeOn(AndroidSchedulers.mainThread())
		                    .subscribe(new Action1() {
                                public void call(Object object) {
                                    onFavoriteChecked((Boolean)object);
                                }
                                
                                public void onFavoriteChecked(Boolean favoriteAvailable) {
                                    // Runs on the main thread: true enables and persists the
                                    // setting, posts AttrChangedEvent and redraws, while false
                                    // leaves the bean as it was and shows a toast.
                                    if (favoriteAvailable) {
                                        bean.setEnabled(true);
                                        MusicCloudManager.getInstance().setSettingEnabled(bean.isEnabled());
                                        EventBus.getDefault().post(new AttrChangedEvent());
                                        MusicCloudBackupAdapter.this.notifyDataSetChanged();
                                    } else {
                                        ToastUtils.show(fragment.getContext(), "请网络收藏同步完成再开启");
                                    }
                                }
		                    });
	}
	
	/**
	 * Drops a pending favorites check, so its result no longer updates the bean or the list.
	 */
	public void cancelSubscription() {
		SubscriptionUtils.unsubscribe(subscription);
	}
}
