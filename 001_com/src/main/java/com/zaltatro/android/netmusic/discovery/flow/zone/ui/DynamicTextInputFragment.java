/*
 * Screen for composing and publishing a post made of text, up to the adapter's image limit, and an
 * optional song. start checks for a logged-in user before opening it. onViewCreated wires the
 * views and then reads the return flag. Images come from an ImagePicker whose camera results
 * arrive through onActivityResult. A song comes back as a ShareSongEvent on the event bus, which
 * this fragment joins in onAttach and leaves in onDetach. hasContent drives the send button
 * colour, the exit prompt and the submit check. submit hands a PublishRequest to FlowZoneManager
 * and then leaves the screen.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.send.ImagePicker;
import com.zaltatro.android.app.msgchat.sharesong.PlayerManager;
import com.zaltatro.android.app.msgchat.sharesong.SelectShareSongMainFragment;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.app.msgchat.widget.TextLimitWatcher;
import com.zaltatro.android.app.playbar.ToggleFlag;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.ImageSelectAdapter;
import com.zaltatro.android.netmusic.discovery.flow.zone.data.FlowZoneCache;
import com.zaltatro.android.netmusic.discovery.flow.zone.publish.FlowZoneManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.publish.PublishRequest;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.DynamicPost;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.SelectImageView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.useraccount.app.SoftKeyboardHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicTextInputFragment extends DelegateFragment implements View.OnClickListener {

	/**
	 * Argument key for the flag that decides whether submit opens FlowZoneFragment or just closes
	 * this screen.
	 */
	private static String argEndStartFlow = "is_end_start_flow_zone";
	private boolean returnToFlowZone;

	private EditText contentInput;
	private View textCountLayout;
	private TextView textCount;
	private View musicLayout;
	private ImageView musicImage;
	private TextView musicName;
	private TextView musicSinger;
	private ImageView musicDeleteButton;
	private SelectImageView imagesLayout;
	private View selectMusicLayout;
	private TextView sendButton;
	private ImageSelectAdapter imageAdapter;
	private ImagePicker imageSelector;

	/**
	 * Null means no song is attached; hasContent and submit both test it.
	 */
	private KGSong selectedSong = null;
	private AvatarImageLoader imageLoader = null;

	/**
	 * Created on the first resume on a Meizu device and reused after that.
	 */
	private Dialog meizuDialog;

	/**
	 * Built lazily on the first exit prompt and reused after that.
	 */
	private MessageDialog exitDialog;


	/**
	 * A null fragment does nothing. Without a logged-in user, the login screen opens instead and
	 * this fragment is not started.
	 */
	public static void start(AbsFrameworkFragment frag, boolean endStartFlow) {
		if (frag != null) {
			if (!UserVipHelper.hasLoginUser()) {
				NavigationUtils.startLogin(KGCommonApplication.getContext());
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean(argEndStartFlow, endStartFlow);
				frag.startFragment(DynamicTextInputFragment.class, bundle);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kg_dynamic_image_text_input_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Needed so onEventMainThread receives the song picked in SelectShareSongMainFragment.
			// Any exception from registration is swallowed.
			EventBusKeys.register(this.getClass().getClassLoader(),
					this.getClass().getName(), this);
		} catch (Exception e) {
		}
		setFixInputManagerLeakEnable(false);
	}

	@Override
	public void onDetach() {
		// Paired with the registration in onAttach, so events stop once the fragment is detached.
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitleBar();
		initViews();
		loadArguments();
	}

	private void loadArguments() {
		Bundle args = getArguments();
		returnToFlowZone = args.getBoolean(argEndStartFlow, false);
	}

	void initTitleBar() {
		View bar = findViewById(R.id.common_title_bar);
		DisplayUtils.fitStatusBar(bar, getActivity());

		sendButton = (TextView) findViewById(R.id.title_bar_btn_send);
		findViewById(R.id.title_bar_btn_cancel).setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	/**
	 * Full white when hasContent is true, otherwise ARGB 0x66ffffff, which is white at about 40%
	 * alpha.
	 */
	private void updateSendButtonColor() {
		if (hasContent()) {
			sendButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			sendButton.setTextColor(0x66ffffff);
		}
	}

	private void initViews() {
		contentInput = (EditText) findViewById(R.id.it_input_text);
		textCountLayout = findViewById(R.id.it_text_count_layout);
		textCount = (TextView) findViewById(R.id.it_text_count);
		musicLayout = findViewById(R.id.it_music_layout);
		musicImage = (ImageView) findViewById(R.id.it_music_image);
		musicName = (TextView) findViewById(R.id.it_music_name);
		musicSinger = (TextView) findViewById(R.id.it_music_singer);
		musicDeleteButton = (ImageView) findViewById(R.id.it_music_delete);
		imagesLayout = (SelectImageView) findViewById(R.id.select_images_layout);
		selectMusicLayout = findViewById(R.id.select_music_layout);

		musicLayout.setVisibility(View.GONE);
		musicDeleteButton.setAlpha(0.6f);

		musicLayout.setOnClickListener(this);
		selectMusicLayout.setOnClickListener(this);
		musicDeleteButton.setOnClickListener(this);

		// 加载图片选择列表
		imageAdapter = new ImageSelectAdapter(getContext(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openImagePicker();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSendButtonColor();
			}
		});
		imagesLayout.setMargin(DeviceUtils.dpToPx(getContext(), 10.0f));
		imagesLayout.setAdapter(imageAdapter);

		contentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The full text is read here, not just the changed span. "12/10000" is shown for
				// 12 characters, and a toast appears once the length passes 10000.
				String content = contentInput.getText().toString();
				if (content.length() > 10000) {
					showToast("最多可输入10000个字");
				}
				textCount.setText(String.valueOf(content.length()) + "/10000");
				updateSendButtonColor();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Added after the counting watcher, so the counting watcher is notified first for each
		// edit.
		TextLimitWatcher textWatcher = new TextLimitWatcher(10000, contentInput);
		contentInput.setSelectAllOnFocus(false);
		contentInput.addTextChangedListener(textWatcher);
		textCountLayout.setOnClickListener(this);
		textCountLayout.setVisibility(View.GONE);
		// Keyboard changes move the counter bar and show or hide it.
		new SoftKeyboardHelper(getActivity()).setOnKeyboardChangeListener(new SoftKeyboardHelper.OnKeyboardChangeListener() {
			@Override
			public void onKeyboardShow(int height) {
				applyKeyboardInset(height, true);
			}

			@Override
			public void onKeyboardHide(int height) {
				applyKeyboardInset(height, false);
			}
		});
		updateSendButtonColor();

	}

	/**
	 * Places the counter bar just above the keyboard by using the keyboard height as its bottom
	 * margin. The bar is visible only while the keyboard is shown.
	 */
	void applyKeyboardInset(int inset, boolean show) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textCountLayout.getLayoutParams();
		if (params != null) {
			params.bottomMargin = inset;
		}
		if (show) {
			textCountLayout.setVisibility(View.VISIBLE);
		} else {
			textCountLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean hasPlayingBar() {
		// Every call posts ToggleFlag(false) on the event bus, then reports that this screen has
		// no playing bar.
		de.greenrobot.event.EventBus.getDefault().post(new ToggleFlag(false));
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_btn_cancel: {
				confirmExit();
				break;
			}
			case R.id.title_bar_btn_send: {
				submit();
				break;
			}
			case R.id.it_music_layout:
			case R.id.select_music_layout: {
				openSongPicker();
				break;
			}
			case R.id.it_music_delete: {
				clearSelectedSong();
				break;
			}
		}
	}

	private void openImagePicker() {
		if (imageSelector == null) {
			// Created once; later calls reuse it and its listener. Both selection and capture add
			// to the adapter and refresh the send colour.
			imageSelector = new ImagePicker(this, FlowZoneCache.getImageDir());
			imageSelector.setListener(new ImagePicker.ImagePickerListener() {
				@Override
				public void onImagesSelected(List<ImageItem> images) {
					imageAdapter.addImages(images);
					updateSendButtonColor();
				}

				@Override
				public void onImageCaptured(ImageItem image) {
					imageAdapter.addImage(image);
					updateSendButtonColor();
				}
			});
		}
		// The adapter's remaining count limits how many images the picker offers.
		imageSelector.showPickerDialog(imageAdapter.getRemainingCount());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed to the picker only if one was created; otherwise they are ignored
		// here.
		if (imageSelector != null) {
			imageSelector.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void openSongPicker() {
		// Tag 2L marks the request, and onEventMainThread ignores any ShareSongEvent whose
		// sourceType is not 2L.
		PlayerManager.getInstance().setPendingTarget(DynamicTextInputFragment.class, 2L);
		startFragment(SelectShareSongMainFragment.class, new Bundle());
	}

	/**
	 * Brings back the "select music" row and re-evaluates the send button, since the song may have
	 * been the only content.
	 */
	void clearSelectedSong() {
		selectedSong = null;
		selectMusicLayout.setVisibility(View.VISIBLE);
		musicLayout.setVisibility(View.GONE);
		updateSendButtonColor();
	}

	public void onEventMainThread(ShareSongEvent event) {
		if (event == null) {
			return;
		}
		if (event.sourceType != 2L) {
			return;
		}
		// Sources are tried in order: songItem, then kgSong, then localMusic. If all three are
		// null, selectedSong keeps its earlier value.
		if (event.songItem != null) {
			selectedSong = event.songItem.toKGSong();
		} else if (event.kgSong != null) {
			selectedSong = event.kgSong;
		} else if (event.localMusic != null) {
			LocalMusic song = event.localMusic;
			selectedSong = song.toKGSong();
			// For a local file, the display name becomes "Singer - Song" only when both parts are
			// non-empty.
			if (!(StringUtils.isEmpty(song.getSingerName()) || StringUtils.isEmpty(song.getSongName()))) {
				selectedSong.setDisplayName(song.getSingerName() + " - " + song.getSongName());
			}
		}
		if (selectedSong != null) {
			selectMusicLayout.setVisibility(View.GONE);
			musicLayout.setVisibility(View.VISIBLE);
			musicName.setText(selectedSong.getDisplayName());
			musicSinger.setText(selectedSong.getArtistName());
			// The placeholder is set first. The load callback and a non-null return value both
			// replace it.
			musicImage.setImageResource(R.drawable.kg_rec_playlist_default_item_icon);

			Bitmap cover = getImageLoader().loadAvatar(selectedSong.getHash(), selectedSong.getDisplayName(), new ImageLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, String imgUrl) {
					musicImage.setImageBitmap(bitmap);
				}
			});
			if (cover != null) {
				musicImage.setImageBitmap(cover);
			}

			updateSendButtonColor();
		} else {
			selectMusicLayout.setVisibility(View.VISIBLE);
			musicLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * True for any non-empty text, an attached song, or at least one selected image. A null
	 * adapter counts as no images.
	 */
	private boolean hasContent() {
		if (!StringUtils.isEmpty(contentInput.getText().toString())) {
			return true;
		}
		if (selectedSong != null) {
			return true;
		}
		if (imageAdapter == null || imageAdapter.getSelectedImages().size() == 0) {
			return false;
		}
		return true;
	}

	public AvatarImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new AvatarImageLoader(getContext());
		}
		return imageLoader;
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		if (imageAdapter != null) {
			imageAdapter.updateAddIconTint();
		}
	}

	private void submit() {
		// The keyboard is hidden before any check, so the login screen or the empty-content toast
		// is not covered by it.
		DisplayUtils.hideSoftInput(getActivity(), contentInput);
		if (DisplayUtils.isSoftInputShown(getActivity()) && !LoginManager.isLoggedIn()) {
			DisplayUtils.hideSoftInput(getActivity());
		}

		if (!UserVipHelper.hasLoginUser()) {
			NavigationUtils.startLogin(KGCommonApplication.getContext());
			return;
		}

		if (!hasContent()) {
			ToastUtils.show(getContext(), "内容不能为空");
			return;
		}

		DynamicPost post = new DynamicPost();
		String text = contentInput.getText().toString();

		post.setContent(text);

		// The content falls back to the image text whenever the selected list is non-null and the
		// text is empty. The song text below then overrides it. For example, empty text with two
		// images and a song is posted as the song text.
		ArrayList<ImageItem> images = null;
		if (imageAdapter.getSelectedImages() != null) {
			images = new ArrayList<>(imageAdapter.getSelectedImages());
			if (TextUtils.isEmpty(text)) {
				post.setContent("分享图片");
			}
		}
		post.setPics(images);

		if (selectedSong != null) {
			post.setSongId(selectedSong.getSongId());
			post.setSongMixId(selectedSong.getMixId());
			post.setSongDisplayName(selectedSong.getDisplayName());
			post.setSongArtistName(selectedSong.getArtistName());
			post.setSongHash(selectedSong.getHash());
			// An album id that fails to parse is sent as 0.
			post.setSongAlbumId(StringUtils.parseLong(selectedSong.getAlbumId(), 0));
			if (TextUtils.isEmpty(text)) {
				post.setContent("分享歌曲");
			}
		}

		post.setUserId(UserVipHelper.getLoginUserId());

		PublishRequest request = new PublishRequest(post);

		// The same flag both marks the request and picks the next screen: it replaces this one
		// with FlowZoneFragment when set, and finishes otherwise.
		if (returnToFlowZone) {
			request.setEndStartFlow(true);
		}

		FlowZoneManager.getInstance().submit(request);

		if (returnToFlowZone) {
			replaceFragment(FlowZoneFragment.class, null);
		} else {
			finish();
		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();

		// On Meizu devices, each resume shows the transparent dialog and dismisses it at once.
		if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
			if (meizuDialog == null) {
				meizuDialog = new Dialog(getActivity(), R.style.dialogTransparent);
				meizuDialog.setCanceledOnTouchOutside(true);
			}
			meizuDialog.show();
			meizuDialog.dismiss();
		}

	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public boolean canSlide() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back is consumed here, so leaving always goes through the same prompt as the cancel
			// button.
			case KeyEvent.KEYCODE_BACK:
				confirmExit();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With no content the screen closes at once. Otherwise the user must confirm, and the negative
	 * button does nothing itself.
	 */
	private void confirmExit() {
		if (hasContent()) {
			if (exitDialog == null) {
				exitDialog = new MessageDialog(getContext());
				exitDialog.setTitleVisible(false);
				exitDialog.setMessage("确定退出");
				exitDialog.setPositiveText("确定");
				exitDialog.setNegativeText("取消");
				exitDialog.setClickListener(new DialogClickListener() {
					@Override
					public void onPositiveClick() {
						finish();
					}

					@Override
					public void onNegativeClick() {

					}

					@Override
					public void onOptionClick(DialogOption option) {

					}
				});
			}
			exitDialog.show();
		} else {
			finish();
		}
	}
}
