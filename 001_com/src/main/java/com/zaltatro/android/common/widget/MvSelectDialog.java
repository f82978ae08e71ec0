/*
 * A bottom dialog that lists the quality tiers an MV offers (LE, SD, HD, SQ, RQ) and lets the user
 * pick one to download. Sizes and per-tier states arrive in an MvSelectEntity. populateItems turns
 * each tier with a non-zero size into a QualityItem row, which QualityAdapter draws. The item
 * click listener, the adapter and onOkClicked all share selectedIndex. Confirming runs login, VIP
 * and cache-state checks before handing the chosen SoundQuality to DownloadListener2. Two layouts
 * exist: a standard one with action buttons, an operator entry, an ad image and a blurred
 * background, and a full-screen one (always used in compact mode) with a narrow list placed at an
 * anchor, where tapping a row confirms at once.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ads.AdManager;
import com.zaltatro.android.ads.model.AdsEntity;
import com.zaltatro.android.advertise.AdvertiseReporter;
import com.zaltatro.android.advertise.tracking.AdvertiseUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.download.apm.DownloadRequest;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGBottomDialog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MvSelectDialog extends KGBottomDialog {

	/**
	 * onDownload's return value matters only outside compact mode: true there makes onOkClicked
	 * send a success DownloadRequest report.
	 */
	public interface DownloadListener2 {
		boolean onDownload(SoundQuality quality);

		void onVipRequired(SoundQuality quality);

		void onNeedLogin();
	}

	/**
	 * One list row: a display label built from the tier's quality, size and cache state, plus
	 * flags read by the click listener and the adapter.
	 */
	private static class QualityItem {

		String label;
		int quality;
		boolean downloaded;
		boolean unavailable;

		/**
		 * status is matched against the MvCacheUtils states: the downloaded state sets downloaded
		 * and adds a status word, the DB-cached state adds a different status word, and the played
		 * state only sets unavailable. Outside compact mode the label reads "<quality label>
		 * (<formatted size>, <status word>)", and the status part is dropped when there is none.
		 * In compact mode the label is the quality label alone.
		 */
		public QualityItem(int quality, long size, int status, boolean compactMode) {
			SoundQuality q = SoundQuality.fromValue(quality);
			String s = DisplayUtils.formatSize(size);
			String statusLabel = null;

			if (status == MvCacheUtils.STATE_PLAYED) {
				unavailable = true;
			} else if (status == MvCacheUtils.STATE_DB_CACHED) {
				statusLabel = "下载中";
			} else if (status == MvCacheUtils.STATE_DOWNLOADED) {
				statusLabel = "已下载";
				downloaded = true;
			}

			StringBuilder builder = new StringBuilder();
			builder.append(q.getLabel());
			if (!compactMode) {
				builder.append(" (").append(s);

				if (statusLabel != null) {
					builder.append(", " + statusLabel);
				}
				builder.append(")");
			}
			label = builder.toString();

			this.quality = quality;
		}
	}

	/**
	 * Per-tier sizes and cache states for one MV. A size of 0 means the tier is not offered. The
	 * *Quality fields hold MvCacheUtils states, not SoundQuality values, and start at STATE_NONE.
	 * quality names the tier currently in use; the full-screen adapter highlights that row.
	 */
	public static class MvSelectEntity implements Parcelable {
		public long leSize;
		public long sdSize;
		public long hdSize;
		public long sqSize;
		public long rqSize;
		public int leQuality = MvCacheUtils.STATE_NONE;
		public int sdQuality = MvCacheUtils.STATE_NONE;
		public int hdQuality = MvCacheUtils.STATE_NONE;
		public int sqQuality = MvCacheUtils.STATE_NONE;
		public int rqQuality = MvCacheUtils.STATE_NONE;
		public String title;
		public SoundQuality quality = SoundQuality.UNKNOWN;

		public boolean hasAnyQuality() {
			return leSize > 0 || sdSize > 0 || hdSize > 0 || sqSize > 0 || rqSize > 0;
		}

		/**
		 * Keeps only the first tier with a non-zero size, in the order LE, SD, HD, SQ, RQ, and
		 * zeroes the size of every tier after it. For example, sdSize 10 and hdSize 20 with leSize
		 * 0 leave only SD offered.
		 */
		public void clearLowerQualities() {
			if (leSize > 0) {
				sdSize = hdSize = sqSize = rqSize = 0;
			} else if (sdSize > 0) {
				hdSize = sqSize = rqSize = 0;
			} else if (hdSize > 0) {
				sqSize = rqSize = 0;
			} else if (sqSize > 0) {
				rqSize = 0;
			}
		}

		/**
		 * Only ever raises a tier's stored state: the new value replaces the old one only when it
		 * is numerically greater. Null or UNKNOWN quality is ignored.
		 */
		public void updateMaxQuality(int hashSize, SoundQuality quality) {
			if (quality == null || quality.equals(SoundQuality.UNKNOWN)) {
				return;
			}

			switch (quality) {
			case LE:
				if (hashSize > leQuality) {
					leQuality = hashSize;
				}
				break;
			case SD:
				if (hashSize > sdQuality) {
					sdQuality = hashSize;
				}
				break;
			case HD:
				if (hashSize > hdQuality) {
					hdQuality = hashSize;
				}
				break;
			case SQ:
				if (hashSize > sqQuality) {
					sqQuality = hashSize;
				}
				break;
			case RQ:
				if (hashSize > rqQuality) {
					rqQuality = hashSize;
				}
				break;
			default:
				break;
			}
		}

		public boolean isDownloaded() {
			return hasStatus(MvCacheUtils.STATE_DOWNLOADED);
		}

		/** The local file being checked (setLocalFile) and its format (update); not parcelled. */
		public String localPath;
		public com.zaltatro.common.entity.FileFormat format;

		/** Some tier, whatever its size, has a downloaded file. */
		public boolean hasDownloaded() {
			int st = MvCacheUtils.STATE_DOWNLOADED;
			return leQuality == st || sdQuality == st || hdQuality == st || sqQuality == st || rqQuality == st;
		}

		/** The MV offers at least one quality. */
		public boolean isValid() {
			return hasAnyQuality();
		}

		/** Points the entity at a local file of the given quality. */
		public void setLocalFile(String path, SoundQuality q) {
			localPath = path;
			quality = q == null ? SoundQuality.UNKNOWN : q;
		}

		/** Points the entity at a file of the given quality and format. */
		public void update(SoundQuality q, com.zaltatro.common.entity.FileFormat f) {
			quality = q == null ? SoundQuality.UNKNOWN : q;
			format = f;
		}

		public boolean isDownloading() {
			return hasStatus(MvCacheUtils.STATE_DB_CACHED);
		}

		/**
		 * Looks only at the last offered tier in the order LE..RQ, that is, the first non-zero
		 * size checked from RQ down. With rqSize 0 and sqSize 5, only sqQuality is compared and
		 * the other tiers are never consulted. Returns false when no tier is offered.
		 */
		public boolean hasStatus(int st) {
			if (rqSize > 0) {
				if (rqQuality == st) {
					return true;
				}
			} else if (sqSize > 0) {
				if (sqQuality == st) {
					return true;
				}
			} else if (hdSize > 0) {
				if (hdQuality == st) {
					return true;
				}
			} else if (sdSize > 0) {
				if (sdQuality == st) {
					return true;
				}
			} else if (leSize > 0) {
				if (leQuality == st) {
					return true;
				}
			}

			return false;
		}

		/** 检查所选清晰度及更高清晰度是否处于该状态 */
		public boolean matchesStatus(SoundQuality q, int st) {
			// The missing breaks are deliberate. Entry at q falls through every later case, so
			// picking SD tests SD, HD, SQ and RQ, each only if its size is non-zero. q must be
			// non-null, because a switch on a null enum throws NullPointerException.
			switch (q) {
			case LE:
				if (leSize > 0 && leQuality == st) {
					return true;
				}
			case SD:
				if (sdSize > 0 && sdQuality == st) {
					return true;
				}
			case HD:
				if (hdSize > 0 && hdQuality == st) {
					return true;
				}
			case SQ:
				if (sqSize > 0 && sqQuality == st) {
					return true;
				}
			case RQ:
				if (rqSize > 0 && rqQuality == st) {
					return true;
				}
				break;
			default:
				break;
			}
			return false;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The write order must match createFromParcel exactly. localPath and format are not
			// written, and quality must be non-null here because getValue is called on it.
			out.writeString(title);
			out.writeLong(leSize);
			out.writeInt(leQuality);
			out.writeLong(sdSize);
			out.writeInt(sdQuality);
			out.writeLong(hdSize);
			out.writeInt(hdQuality);
			out.writeLong(sqSize);
			out.writeInt(sqQuality);
			out.writeLong(rqSize);
			out.writeInt(rqQuality);
			out.writeInt(quality.getValue());

		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<MvSelectEntity> CREATOR = new Parcelable.Creator<MvSelectEntity>() {

			public MvSelectEntity createFromParcel(Parcel in) {
				MvSelectEntity entity = new MvSelectEntity();
				entity.title = in.readString();

				entity.leSize = in.readLong();
				entity.leQuality = in.readInt();
				entity.sdSize = in.readLong();
				entity.sdQuality = in.readInt();
				entity.hdSize = in.readLong();
				entity.hdQuality = in.readInt();
				entity.sqSize = in.readLong();
				entity.sqQuality = in.readInt();
				entity.rqSize = in.readLong();
				entity.rqQuality = in.readInt();
				entity.quality = SoundQuality.fromValue(in.readInt());

				return entity;
			}

			public MvSelectEntity[] newArray(int size) {
				return new MvSelectEntity[size];
			}
		};
	}

	private List<QualityItem> items;
	private QualityAdapter adapter;
	private AdsEntity adInfo;

	/**
	 * Index into items of the highlighted row. It starts at 0, so the first offered tier is
	 * preselected. It is read by the adapter and by onOkClicked.
	 */
	private int selectedIndex;
	private String title;
	private DownloadListener2 listener;
	private MvSelectEntity entity;
	/**
	 * Set when OK asked the listener for a login, and cleared only after a later OK passes the
	 * login and VIP checks.
	 */
	private boolean waitingForLogin = false;
	private DelegateFragment fragment;
	/** 分别是运营商下载、确认下载、取消下载 */
	private Button subButton, mainButton, cancelButton;

	/** 运营商提示 */
	private TextView tipText;
	/** 分界线 */
	private View dividerLine;
	/** 布局 */
	private View rootLayout;

	/** 广告 */
	private ImageView adImage;

	/**
	 * Out-of-range positions are ignored. Outside compact mode, downloaded rows cannot be
	 * selected. In compact mode they can be selected, and the adapter marks them with a completed
	 * sign.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (items == null || position < 0 || position >= items.size()) {
				return;
			}

			if (!compact) {
				if (items.get(position).downloaded) {
					return; // do nothing for downloaded quality
				}
			}

			selectedIndex = position;
			adapter.notifyDataSetChanged();

			// Full-screen has no OK button, so selecting a row confirms it immediately.
			if (fullScreen) {
				// 全屏下直接点击确认
				okClickListener.onClick(view);
			}
		}
	};

	/** ok */
	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onOkClicked();
			if (DebugLog.isDebug) {
				DebugLog.log("BLUE", "onOkClicked, selectedIndex is " + selectedIndex);
			}
		}
	};

	/** cancel */
	private View.OnClickListener dismissClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissToBottom();
		}
	};

	/** 运营商 */
	private View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks the operator purchase flow, through a broadcast, to open, then closes this
			// dialog. It also dispatches a traffic statistic and posts an EventBus notice.
			Intent intent = new Intent("com.zaltatro.viper.action_unicom_go_to_buy");
			intent.putExtra("unicom_source_key", 3);
			BroadcastUtils.send(intent);
			dismissToBottom();
			// 点击运营商购买统计
			StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 23));
			EventBus.getDefault().post("unicome_to_buy");
		} // onClick
	};
	private View bodyArea;
	private ViewTreeObserverRegister preDrawRegister;
	/**
	 * Body height used for the current blurred background. The blur is rebuilt only when the
	 * measured height differs from this.
	 */
	private int lastBodyHeight;
	private ViewTreeObserverRegister layoutRegister;
	private boolean fullScreen;
	private boolean compact;
	private int[] anchorPosition;

	/**
	 * In full-screen mode anchorPosition must hold at least one element: its first value is the x
	 * coordinate the list is centred on.
	 */
	public MvSelectDialog(Context context, MvSelectEntity entity, boolean fullScreen, boolean compact, int[] anchorPosition, KGBottomDialog.OnDialogChangeListener dialogChangeLsn) {
		super(context, dialogChangeLsn);
		if (DebugLog.isDebug) {
			DebugLog.log("BLUE", "MvSelectDialog construct");
		}
		this.fullScreen = fullScreen;
		this.compact = compact;
		this.anchorPosition = anchorPosition;
		
		// 紧凑模式下，一定是在全屏下展示的
		if (compact) {
			// Compact forces full-screen before the layout is chosen, so every later fullScreen
			// check also covers compact mode.
			this.fullScreen = true;
		}
		
		if (this.fullScreen) {
			setContentView(R.layout.mv_download_full_screen);
			this.fullScreenMode = true;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		// 全屏模式不变暗
		} else {
			setContentView(R.layout.kg_music_down_select_layout);
		}
		// Must come before initViews, because the adapter is built over items and the standard
		// layout's title comes from the entity.
		populateItems(entity);
		initViews();
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onShow() {
		if (DebugLog.isDebug) {
			DebugLog.log("BLUE", "MvSelectDialog show");
		}
		// Only the standard layout has a body area to blur.
		super.onShow();

		if (!fullScreen) {
			applyBlurBackground();
		}
	}
	
	/**
	 * adImage exists only in the standard layout, so in full-screen mode nothing is loaded or
	 * reported. The ad is read from a local file path resolved from the ad id. adInfo is kept for
	 * the image's click handler.
	 */
	public void showAd(AdsEntity adInfo){
		this.adInfo = adInfo;
		String url = AdManager.resolveUrl(adInfo.id);
		if (!TextUtils.isEmpty(url) && this.adInfo != null && adImage != null) {
			com.bumptech.glide.Glide.with(getContext()).load(new File(url))
					.asBitmap()
					.into(new com.bumptech.glide.request.target.SimpleTarget() {
						@Override
						public void onResourceReady(Object bitmap, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
							showBitmap((Bitmap) bitmap, glideAnimation);
						}

						public void showBitmap(final Bitmap bitmap,
											   com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
							adImage.setVisibility(View.VISIBLE);
							adImage.setImageBitmap(bitmap);
							// Showing the image changes the body's height, so the blur is re-armed
							// to match the new size.
							applyBlurBackground();
						}
					});
			// Exposure is reported when loading starts, not when the bitmap arrives.
			AdvertiseReporter.reportExposeUrl(adInfo.admaster);
			AdvertiseReporter.reportEntitiesWithType(AdManager.toReportEntities(adInfo),
					9);
		}
	}

	@Override
	public void show() {
		if (DebugLog.isDebug) {
			DebugLog.log("BLUE", "MvSelectDialog show");
		}
		super.show();

		if (!fullScreen) {
			applyBlurBackground();
		}
	}

	private Bitmap blurSource;

	/**
	 * Must be set before a standard-layout show, because the pre-draw blur crops this bitmap.
	 * clearBlur recycles it on dismiss, so a new bitmap is needed before the dialog is shown
	 * again.
	 */
	public void setBlurSource(Bitmap bmp) {
		this.blurSource = bmp;
	}

	/**
	 * Used only by the standard layout: bodyArea is null in full-screen mode, and dismiss and
	 * dismissToBottom guard on that.
	 */
	public void clearBlur() {
		if (preDrawRegister != null) {
			preDrawRegister.unregister();
			preDrawRegister = null;
		}
		if (blurSource != null) {
			blurSource.recycle();
			blurSource = null;
		}
		bodyArea.setBackgroundDrawable(null);
	}

	/**
	 * Replaces any earlier listener so that only one pre-draw hook exists at a time. The blur
	 * itself is done lazily in onPreDraw, once the body has been measured.
	 */
	private void applyBlurBackground() {
		if (preDrawRegister != null) {
			preDrawRegister.unregister();
		}
		preDrawRegister = new ViewTreeObserverRegister();
		preDrawRegister.register(bodyArea, new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int height = bodyArea.getMeasuredHeight();
				if (lastBodyHeight != height) {
					if (DebugLog.isDebug) {
						DebugLog.log("dialog8", "height = " + height);
					}
					int[] size = DisplayUtils.getScreenSize(getContext());
					// Fraction of the screen the body covers. A 480px body on a 1920px screen
					// gives 0.25, which is passed to cropAndScale together with the two fixed
					// 0.25f factors.
					float sizeP = (float) height / (float) size[1];
					if (DebugLog.isDebug) {
						DebugLog.log("dialog8", "p = " + sizeP);
					}
					Bitmap bmp = ImageUtil.cropAndScale(blurSource, sizeP, 0.25f, 0.25f);

					long t1 = System.currentTimeMillis();
					bmp = ImageUtil.blur(bmp, 20, true);
					if (DebugLog.isDebug) {
						DebugLog.log("dialog8", "blur cost time = " + (System.currentTimeMillis() - t1));
					}
					// lastBodyHeight is only updated when blurring succeeds, so a null result is
					// retried on the next pre-draw.
					if (bmp != null) {
						bodyArea.setBackgroundDrawable(new BitmapDrawable(bmp));
						lastBodyHeight = height;
						if (DebugLog.isDebug) {
							DebugLog.log("dialog8", "setBackground");
						}
					}
				}
				// The hook removes itself only while layoutRegister is set. layoutRegister is
				// never set in the standard layout, the only one that reaches here, so the hook
				// stays registered and re-blurs whenever the body height changes.
				if (layoutRegister != null) {
					preDrawRegister.unregister();
					preDrawRegister = null;
				}

				// Returning true lets the current frame draw.
				return true;
			}
		});
	}

	@Override
	public void dismiss() {
		if (DebugLog.isDebug) {
			DebugLog.log("BLUE", "MvSelectDialog dismiss");
		}
		if (!fullScreen) {
			clearBlur();
		}
		super.dismiss();
	}

	@Override
	public void dismissToBottom() {
		if (DebugLog.isDebug) {
			DebugLog.log("BLUE", "MvSelectDialog dismissToBottom");
		}
		if (!fullScreen) {
			clearBlur();
		}
		super.dismissToBottom();
	}

	/**
	 * Re-binds the quality rows with the current skin's colours. With the skin's switch on, the
	 * title and tip also take the skin's text colours.
	 */
	public void applySkin(boolean skinSwitch) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (skinSwitch) {
			View titleView = findViewById(R.id.common_dialog_title_text);
			if (titleView instanceof TextView) {
				((TextView) titleView).setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
			}
			if (tipText != null) {
				tipText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
			}
		}
	}

	public void setListener(DownloadListener2 lsn) {
		// A null argument is ignored, so an installed listener cannot be cleared this way.
		if (lsn != null) {
			listener = lsn;
		}
	}

	/**
	 * Rows are added in the order LE, SD, HD, SQ, RQ, skipping tiers whose size is not positive,
	 * so a row's index differs from its tier whenever a tier is missing. A null entity leaves an
	 * empty list, and title is left unchanged.
	 */
	private void populateItems(MvSelectEntity ent) {
		entity = ent;
		items = new ArrayList<MvSelectDialog.QualityItem>();
		if (entity == null) {
			return;
		}

		if (entity.leSize > 0) {
			items.add(items.size(), new QualityItem(SoundQuality.LE.getValue(), entity.leSize, entity.leQuality, compact));
		}

		if (entity.sdSize > 0) {
			items.add(items.size(), new QualityItem(SoundQuality.SD.getValue(), entity.sdSize, entity.sdQuality, compact));
		}

		if (entity.hdSize > 0) {
			items.add(items.size(), new QualityItem(SoundQuality.HD.getValue(), entity.hdSize, entity.hdQuality, compact));
		}

		if (entity.sqSize > 0) {
			items.add(items.size(), new QualityItem(SoundQuality.SQ.getValue(), entity.sqSize, entity.sqQuality, compact));
		}

		if (entity.rqSize > 0) {
			items.add(items.size(), new QualityItem(SoundQuality.RQ.getValue(), entity.rqSize, entity.rqQuality, compact));
		}

		title = ent.title;
	}

	public void setFragment(DelegateFragment fragment) {
		this.fragment = fragment;
	}
	
	// 页面初始化
	private void initViews() {
		if (!fullScreen) {
			adImage = (ImageView) findViewById(R.id.iv_ads);
			adImage
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The ad's click handler reads adInfo and fragment, so showAd and
							// setFragment must have been called before the image can be tapped.
							// Type 0 only records a click. Type 1 opens the URL in an in-app web
							// fragment, but only with a network connection and the service flag
							// on. Type 2 opens the URL through the fragment's activity.
							switch (adInfo.jumpType) {
							case 0:
								BackgroundServiceUtil
										.trackTask(new EasyTraceTask(
												getContext(),
												EasyTraceIds.MV_AD_CLICK));
								break;

							case 1:
								BackgroundServiceUtil
										.trackTask(new EasyTraceTask(
												getContext(),
												EasyTraceIds.MV_AD_JUMP));
								if (!DisplayUtils.isNetworkAvailable(mContext)) {
									ToastUtils.show(mContext,
											R.string.no_network);
								} else {
									if (!UserVipHelper.isServiceFlag()) {
										DisplayUtils.showServiceUnavailable(mContext);
									} else {
										Bundle bundle = new Bundle();
										bundle.putString(
												"web_url",
												AdvertiseUtils.appendUserParams(adInfo.jumpUrl, adInfo.title));
										bundle.putString("web_title",
												adInfo.title);
										fragment.startFragment(KGFelxoWebFragment.class,
												bundle);
									}
								}
								break;

							case 2:
								BackgroundServiceUtil
										.trackTask(new EasyTraceTask(
												getContext(),
												EasyTraceIds.MV_AD_JUMP));
								// 直接打开
								DisplayUtils
										.openUrl(fragment.getActivity(), AdvertiseUtils.appendUserParams(adInfo.jumpUrl, adInfo.title));
								break;
							}

						}
					});

			bodyArea = findViewById(R.id.music_down_select_layout_bodyarea);
			rootLayout = findViewById(R.id.music_down_select_layout);
			// Button, divider and tip views are looked up only in this branch, so they stay null
			// in full-screen mode.
			ListView listView = (ListView) findViewById(android.R.id.list);
			adapter = new QualityAdapter(items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);

			mainButton = findViewById(R.id.common_dialog_pay_main_btn);
			subButton = findViewById(R.id.common_dialog_pay_sub_btn);
			cancelButton = findViewById(R.id.common_dialog_btn_cancel);
			dividerLine = findViewById(R.id.common_dialog_button_divider_line2);
			tipText = findViewById(R.id.common_dialog_tip_text);
			((TextView) findViewById(R.id.common_dialog_title_text)).setText(title + "");
			findViewById(R.id.play_list_layout).setVisibility(View.GONE);

			updateButtons();
			updateTip();
		} else {
			rootLayout = findViewById(R.id.download_layout);
			ListView listView = (ListView) findViewById(R.id.itemlist);
			adapter = new QualityAdapter(items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
			
			// Compact rows show just the quality label, so the list is narrowed to 67dp instead of
			// 180dp.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			if (compact) {
				lp.width = dpToPx(67);
			} else {
				lp.width = dpToPx(180);
			}
			listView.setLayoutParams(lp);
			
			// The listener removes itself on the first global layout, then shifts the list so its
			// centre sits at the anchor x. For example, anchor 540 with a 540px-wide list gives a
			// left margin of 270.
			layoutRegister = new ViewTreeObserverRegister();
			layoutRegister.register(listView, new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (layoutRegister != null) {
						layoutRegister.unregister();
						layoutRegister = null;
					}
					
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
					lp.setMargins(anchorPosition[0] - listView.getWidth() / 2, 0, 0, 0);
					listView.setLayoutParams(lp);
				}
			});
		}

		// 点击外部关闭
		rootLayout.setOnClickListener(dismissClickListener);

		// 设置位置为底部
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Both layouts sit at the bottom of the window at full width, and rootLayout's click
		// handler makes a tap outside the list dismiss.
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(p);
	}

	/** 根据不同情况设置按钮显示 */
	private void updateButtons() {
		boolean hide = DisplayUtils.shouldHideOperatorEntry(getContext());
		boolean showUnicom;
		// The operator entry is offered only when the proxy is not ordered, no subscription is
		// pending, and no other channel holds a subscription.
		showUnicom = !(UnicomProxyHelper.isProxyOrdered() || UnicomProxyHelper.isSubscriptionPending()
				|| UnicomProxyHelper.isSubscribedByOtherChannel());
		boolean vipOpen = PeriodUtils.isVipPeriodOpen();
		boolean superVipOpen = PeriodUtils.isSuperVipPeriodOpen();
		if (showUnicom) {
			// 如果需要显示运营商相关的文案
			StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 22));
			subButton.setText(R.string.unicom_dialog_new_download_btn_unicom_download);
			subButton.setOnClickListener(buyClickListener);
			subButton.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
		} else {
			subButton.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);
		}
		// Checked after the showUnicom branch, so this overrides it and hides the operator entry
		// even when it would otherwise be offered.
		if (hide) {
			subButton.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);
		}
		// 下载按钮
		mainButton.setText(R.string.unicom_dialog_new_download_btn_download);
		cancelButton.setText(R.string.unicom_dialog_new_download_btn_cancel);
		mainButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(dismissClickListener);
		// With the operator entry unavailable for subscription reasons, an open VIP or super-VIP
		// period switches the main button to the operator download label. Its click still goes to
		// okClickListener.
		if (!showUnicom && !hide) {
			if (vipOpen || superVipOpen) {
				mainButton.setText(R.string.unicom_dialog_new_download_btn_unicom_download);
			}
		}
	}

	/** 根据不同情况更新运营商tips */
	private void updateTip() {
		// Shows the operator tip and dispatches a statistic each time this runs while the helper
		// allows it.
		if (UnicomProxyHelper.shouldShowDownloadTip()) {
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(R.string.dialog_download_music_tip);
			StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 41));
		} else {
			tipText.setVisibility(View.GONE);
		}
	}

	public void onOkClicked() {
		final SoundQuality quality;

		// With no valid selection, for example an empty list, nothing happens and the dialog stays
		// open.
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			quality = SoundQuality.fromValue(items.get(selectedIndex).quality);
		} else {
			quality = null;
		}
		if (quality == null) {
			return;
		}

		if (DebugLog.isDebug) {
			DebugLog.log("BLUE", "verfiy can download " + quality.getLabel());
		}

		// Compact mode skips every check below and passes the choice straight to the listener,
		// ignoring its result.
		if (!compact) {
			// 下载有效性验证
			if (!UserVipHelper.hasLoginUser()) {
				if (listener != null) {
					waitingForLogin = true;
					listener.onNeedLogin();
				}
				return;
			}

			int v = quality.getValue();
			// The check compares values against SQ's value: every tier whose value is at least
			// SQ's needs a VIP member. If the user is not one, the listener is told and the dialog
			// stays open.
			if (v >= SoundQuality.SQ.getValue()) {
				// sq, rq
				if (!UserVipHelper.isVipMember()) {
					if (listener != null) {
						listener.onVipRequired(quality);
					}
					return;
				}
			}

			waitingForLogin = false;

			// matchesStatus also looks at the tiers after the chosen one. Choosing SD when HD is
			// already downloaded shows the "downloaded" toast instead of starting a download.
			if (entity.matchesStatus(quality, MvCacheUtils.STATE_DOWNLOADED)) {
				KGApplication.showMsg("MV已下载", R.drawable.common_toast_succeed);
			} else if (entity.matchesStatus(quality, MvCacheUtils.STATE_DB_CACHED)) {
				KGApplication.showMsg("MV已在下载列表", R.drawable.common_toast_succeed);
			} else if (listener != null) {
				ApmModel.create().begin("42130");	// 点击下载
				// The download report is built only when the listener accepts the request.
				if (listener.onDownload(quality)) {
					DownloadRequest request = new DownloadRequest("42130");
					request.setSuccess(true);
					request.setErrorCode(0);
					request.setStage(1);
					request.report();
				}
			}
		} else {
			if (listener != null) {
				listener.onDownload(quality);
			}
		}
		
		// Reached on every path that passed the index check and did not stop for login or VIP,
		// including the two toast cases.
		dismissToBottom();
	}

	public boolean isWaitingForLogin() {
		return waitingForLogin;
	}

	/**
	 * Row styling that depends on the mode (text size, 30dp height, padding and title alignment)
	 * is applied only when a row is first inflated. State that can change, such as selection,
	 * colours and enabled flags, is reapplied on every bind.
	 */
	private class QualityAdapter extends BaseAdapter {
		class ViewHolder2 {
			TextView titleView;
			ImageView iconView;
			ImageView selectView;
			ImageView qualityIcon;
			View divider;
		}

		private List<QualityItem> items;
		private LayoutInflater inflater;

		public QualityAdapter(List<QualityItem> items) {
			this.items = items;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items == null || position < 0 || position >= items.size() ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 h = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mv_down_select_item, null);
				h = new ViewHolder2();
				h.titleView = (TextView) convertView.findViewById(androidx.media.R.id.title);
				h.iconView = (ImageView) convertView.findViewById(R.id.image);
				h.selectView = (ImageView) convertView.findViewById(R.id.select);
				h.qualityIcon = (ImageView) convertView.findViewById(R.id.quality_icon);
				h.divider = convertView.findViewById(R.id.divider);
				
				convertView.setTag(h);

				if (fullScreen) {
					h.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					convertView.setMinimumHeight(dpToPx(30));
					if (compact) {
						convertView.setPadding(dpToPx(12), 0, dpToPx(6), 0);
					} else {
						convertView.setPadding(dpToPx(12), 0, dpToPx(12), 0);
					}
					
					ViewGroup.LayoutParams lp = convertView.getLayoutParams();
					if (lp == null) {
						lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(30));
					} else {
						lp.height = dpToPx(30);
					}
					convertView.setLayoutParams(lp);
					
					RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) h.titleView.getLayoutParams();
					lp2.setMargins(0, 0, 0, 0);
					if (compact) {
						lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
					} else {
						lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						lp2.addRule(RelativeLayout.CENTER_VERTICAL);
					}
					h.titleView.setLayoutParams(lp2);
					
					lp2 = (RelativeLayout.LayoutParams) h.iconView.getLayoutParams();
					lp2.setMargins(dpToPx(5), 0, 0, 0);
					h.iconView.setLayoutParams(lp2);
				}
			} else {
				h = (ViewHolder2) convertView.getTag();
			}
			
			// Hides the divider under the last row only.
			if (position == getCount() - 1) {
				h.divider.setVisibility(View.GONE);
			} else {
				h.divider.setVisibility(View.VISIBLE);
			}
			
			QualityItem item = (QualityItem) getItem(position);
			if (item == null) {
				return null;
			}
			h.titleView.setText(item.label);

			// The selection mark appears only in the standard layout, on the row at selectedIndex.
			// Outside compact mode, the icon flags tiers whose value is at least SQ's. In compact
			// mode, the same icon view shows a completed sign for downloaded tiers.
			if (fullScreen || selectedIndex != position) {
				h.selectView.setVisibility(View.GONE);
			} else {
				h.selectView.setVisibility(View.VISIBLE);
			}

			// Vip icon
			if (!compact && item.quality >= SoundQuality.SQ.getValue()) {
				h.iconView.setVisibility(View.VISIBLE);
			} else if (compact && item.downloaded) {
				h.iconView.setVisibility(View.VISIBLE);
				h.iconView.setImageResource(R.drawable.kg_mv_btn_download_complete_sign);
			} else {
				h.iconView.setVisibility(View.GONE);
			}

			// In the standard layout, downloaded rows are greyed with the skin's secondary colour
			// and disabled.
			if (!fullScreen) {
				if (items.get(position).downloaded) {
					h.titleView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
					convertView.setEnabled(false);
				} else {
					h.titleView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
					convertView.setEnabled(true);
				}
			} else {
				// In full-screen mode, the row whose tier equals entity.quality gets the highlight
				// background and white text, and every other row is grey on a transparent
				// background.
				if (items.get(position).quality == entity.quality.getValue()) {
					h.titleView.setTextColor(mContext.getResources().getColor(R.color.mv_download_full_screen_white));
					convertView.setBackgroundResource(R.drawable.kg_current_definition_bg);
				} else {
					h.titleView.setTextColor(mContext.getResources().getColor(R.color.gray));
					convertView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				}
				
				if (!compact && items.get(position).downloaded) {
					convertView.setEnabled(false);
				} else {
					convertView.setEnabled(true);
				}
			}

			// The tag records the row position on the selection view.
			h.selectView.setTag(new Integer(position));
			return convertView;
		}
	}

	private int dpToPx(int dp) {
		// Non-positive values give 0. Otherwise dp is scaled by the display density and truncated,
		// so 30dp at density 2.0 gives 60px.
		if (dp<=0) return 0;
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources()
				.getDisplayMetrics());
	}

}
