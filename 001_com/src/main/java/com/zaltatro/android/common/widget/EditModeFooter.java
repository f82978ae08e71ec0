/*
 * Shows a bar of action buttons as a separate window pinned to the bottom of the screen, added to
 * and removed from the WindowManager instead of being placed in a layout. The constructor inflates
 * the bar, builds the window parameters and looks up every button, so all buttons are wired before
 * applyMode runs. applyMode chooses which buttons are visible for an integer mode. Every button
 * click, and every hide of a shown bar, goes to the single Listener. hide removes the window only
 * after show has added it, which keeps the shown flag in step with the window manager.
 */
package com.zaltatro.android.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class EditModeFooter {
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private LayoutInflater inflater;
	/**
	 * The inflated bar is both the window that show adds and the root searched for buttons; it is
	 * final, so show and hide always work on the same view.
	 */
	final View contentView;
	private LinearLayout removeButton;
	private LinearLayout addToButton;
	private LinearLayout downloadButton;
	private LinearLayout searchAddToButton;
	private LinearLayout searchDownloadButton;
	private LinearLayout playButton;
	private LinearLayout playLaterButton;
	private LinearLayout uploadToCloudButton;
	/**
	 * True between show and hide; hide checks it so that it never removes a view that was not
	 * added.
	 */
	private boolean shown;
	private Listener listener;
	private int mode;
	/**
	 * Only mode 25 in applyMode reads this flag, so changing it has no effect until applyMode runs
	 * again.
	 */
	private boolean compactMode;
	private Context context;

	public EditModeFooter(Context createContext) {
		// An Activity supplies its own inflater; any other context falls back to the system
		// inflater service.
		if (createContext instanceof Activity) {
			inflater = ((Activity) createContext).getLayoutInflater();
		} else {
			inflater = (LayoutInflater) createContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		context = createContext;
		// The bar is inflated with no parent, so it gets its layout only from layoutParams once
		// the window manager attaches it.
		contentView = inflater.inflate(ResourceIds.Layout2.editmode_footer_bar, null);

		contentView.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));

		// Window params are built before the buttons are looked up; initButtons needs contentView
		// from above, and applyMode needs the buttons to exist.
		initLayoutParams(createContext);
		initButtons();
	}

	private void initLayoutParams(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// Bottom gravity and full width make the window span the bottom edge, while its height
		// wraps the bar's content.
		layoutParams.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = ResourceIds.Style.MediaMenuAnimation;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.setTitle("");
		// FLAG_NOT_TOUCH_MODAL lets touches outside the bar reach the windows behind it, and
		// FLAG_NOT_FOCUSABLE leaves key focus with the underlying window.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		shown = false;
	}

	public void show() {
		// Adds contentView as a new window using the params built during construction.
		this.windowManager.addView(contentView, layoutParams);
		shown = true;
	}

	public void hide() {
		// Only a shown bar is removed and reported. onHidden fires after the window is gone and
		// the flag is cleared, so a listener that calls show again finds a consistent state.
		if (shown) {
			windowManager.removeView(contentView);
			shown = false;
			dispatchHidden();
		}
	}

	public void setCompactMode(boolean compactMode) {
		this.compactMode = compactMode;
	}

	/**
	 * Sets button visibility for each mode. Each case touches only the buttons it names, so a
	 * button a case leaves out keeps whatever an earlier call or setter gave it.
	 */
	public void applyMode(int mode) {
		this.mode = mode;
		// Play-later is made visible before the switch. Modes 15, 16, 18, 19, 20, 22 and 26 then
		// hide it, and every other mode leaves it shown.
		this.playLaterButton.setVisibility(View.VISIBLE);
		switch (this.mode) {
			case 2:
			case 6:
				downloadButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.VISIBLE);
				addToButton.setVisibility(View.VISIBLE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
			case 0:
				downloadButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.VISIBLE);
				addToButton.setVisibility(View.VISIBLE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 1:
			case 9:
				downloadButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.VISIBLE);
				addToButton.setVisibility(View.VISIBLE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
			// Modes 4 and 8 show download and add-to but hide remove.
			case 4:
			case 8:
				downloadButton.setVisibility(View.VISIBLE);
				removeButton.setVisibility(View.GONE);
				addToButton.setVisibility(View.VISIBLE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 5:
				downloadButton.setVisibility(View.VISIBLE);
				removeButton.setVisibility(View.VISIBLE);
				addToButton.setVisibility(View.VISIBLE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 10:
				playLaterButton.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.VISIBLE);
				addToButton.setVisibility(View.VISIBLE);
				removeButton.setVisibility(View.VISIBLE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 11:
				downloadButton.setVisibility(View.VISIBLE);
				removeButton.setVisibility(View.VISIBLE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
			// Modes 12 and 13 show the search versions of add-to and download in place of the
			// regular ones.
			case 12:
				this.searchDownloadButton.setVisibility(View.VISIBLE);
				this.searchAddToButton.setVisibility(View.VISIBLE);
				this.playButton.setVisibility(View.GONE);
				this.playLaterButton.setVisibility(View.VISIBLE);
				this.addToButton.setVisibility(View.GONE);
				this.downloadButton.setVisibility(View.GONE);
				this.removeButton.setVisibility(View.GONE);
				this.uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 13:
				searchDownloadButton.setVisibility(View.VISIBLE);
				searchAddToButton.setVisibility(View.VISIBLE);
				this.playButton.setVisibility(View.GONE);
				this.playLaterButton.setVisibility(View.VISIBLE);
				this.addToButton.setVisibility(View.GONE);
				this.downloadButton.setVisibility(View.GONE);
				this.removeButton.setVisibility(View.GONE);
				this.uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 14:
				this.searchDownloadButton.setVisibility(View.GONE);
				this.searchAddToButton.setVisibility(View.GONE);
				this.playButton.setVisibility(View.GONE);
				this.addToButton.setVisibility(View.GONE);
				this.downloadButton.setVisibility(View.GONE);
				this.removeButton.setVisibility(View.VISIBLE);
				this.uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 15:
			case 18:
				this.searchDownloadButton.setVisibility(View.GONE);
				this.searchAddToButton.setVisibility(View.GONE);
				this.playButton.setVisibility(View.GONE);
				this.playLaterButton.setVisibility(View.GONE);
				this.addToButton.setVisibility(View.GONE);
				this.downloadButton.setVisibility(View.GONE);
				this.removeButton.setVisibility(View.VISIBLE);
				this.uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 16:
				this.searchDownloadButton.setVisibility(View.GONE);
				this.searchAddToButton.setVisibility(View.GONE);
				this.playButton.setVisibility(View.GONE);
				this.playLaterButton.setVisibility(View.GONE);
				this.addToButton.setVisibility(View.VISIBLE);
				this.downloadButton.setVisibility(View.VISIBLE);
				this.removeButton.setVisibility(View.VISIBLE);
				this.uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 17:
				downloadButton.setVisibility(View.VISIBLE);
				removeButton.setVisibility(View.VISIBLE);
				addToButton.setVisibility(View.VISIBLE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 19:
				this.searchDownloadButton.setVisibility(View.GONE);
				this.searchAddToButton.setVisibility(View.GONE);
				this.playButton.setVisibility(View.GONE);
				this.playLaterButton.setVisibility(View.GONE);
				this.addToButton.setVisibility(View.GONE);
				this.downloadButton.setVisibility(View.GONE);
				this.removeButton.setVisibility(View.VISIBLE);
				this.uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 20:
				downloadButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.VISIBLE);
				addToButton.setVisibility(View.GONE);
				playLaterButton.setVisibility(View.GONE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 21:
				downloadButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.GONE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 22:
				this.searchDownloadButton.setVisibility(View.GONE);
				this.searchAddToButton.setVisibility(View.GONE);
				this.playButton.setVisibility(View.GONE);
				this.playLaterButton.setVisibility(View.GONE);
				this.addToButton.setVisibility(View.GONE);
				this.downloadButton.setVisibility(View.GONE);
				this.removeButton.setVisibility(View.VISIBLE);
				this.uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 23:
				downloadButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.VISIBLE);
				addToButton.setVisibility(View.GONE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
			case 25:
				downloadButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.VISIBLE);
				addToButton.setVisibility(View.VISIBLE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				// In mode 25, upload is shown only when compactMode is off; for example,
				// setCompactMode(true) followed by applyMode(25) leaves it hidden.
				if (this.compactMode) {
					uploadToCloudButton.setVisibility(View.GONE);
				} else {
					uploadToCloudButton.setVisibility(View.VISIBLE);
				}
				break;

			// Mode 26 hides every one of the eight buttons except upload-to-cloud.
			case 26:
				downloadButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				addToButton.setVisibility(View.GONE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				playLaterButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.VISIBLE);
				break;

			// A mode with no case, such as 3, 7 or 24, shows remove and hides download, both
			// search buttons and upload, while add-to and play stay as earlier calls left them.
			default:
				downloadButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.VISIBLE);
				searchDownloadButton.setVisibility(View.GONE);
				searchAddToButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				uploadToCloudButton.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Finds each of the eight buttons in contentView and gives them all one shared click listener
	 * that forwards the clicked view, so a Listener must tell the buttons apart from the view it
	 * receives.
	 */
	public void initButtons() {
		View.OnClickListener cl = new View.OnClickListener() {
			@Override
			public void onClick(View source) {
				dispatchClick(source);
			}
		};
		removeButton = (LinearLayout) contentView.findViewById(ResourceIds.Id.btn_remove);
		removeButton.setOnClickListener(cl);
		addToButton = (LinearLayout) contentView.findViewById(ResourceIds.Id.btn_add_to);
		addToButton.setOnClickListener(cl);
		playLaterButton = (LinearLayout) contentView.findViewById(ResourceIds.Id.btn_play_later);
		playLaterButton.setOnClickListener(cl);
		downloadButton = (LinearLayout) contentView.findViewById(ResourceIds.Id.btn_download);
		downloadButton.setOnClickListener(cl);

		searchAddToButton = (LinearLayout) contentView.findViewById(ResourceIds.Id.btn_search_add_to);
		searchAddToButton.setOnClickListener(cl);
		searchDownloadButton = (LinearLayout) contentView.findViewById(ResourceIds.Id.btn_search_download);
		searchDownloadButton.setOnClickListener(cl);
		playButton = (LinearLayout) contentView.findViewById(ResourceIds.Id.btn_play);
		playButton.setOnClickListener(cl);

		uploadToCloudButton = (LinearLayout) contentView.findViewById(ResourceIds.Id.btn_upload_to_cloud);
		uploadToCloudButton.setOnClickListener(cl);

	}

	/**
	 * Reads the skin's TITLE color again, so the bar can follow a skin change made after
	 * construction.
	 */
	public void applyTheme() {
		if (contentView != null) {
			contentView.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
		}
	}

	/** Shows or hides the remove button over what applyMode gave it. */
	public void setRemoveVisible(boolean visible) {
		if (removeButton != null) {
			removeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows or hides the upload-to-cloud button over what applyMode gave it. */
	public void setUploadToCloudVisible(boolean visible) {
		if (uploadToCloudButton != null) {
			uploadToCloudButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The write is synchronized. dispatchClick and dispatchHidden each copy the field into a local
	 * once, so a listener that is swapped or cleared in between cannot turn null at the call.
	 */
	public synchronized void setListener(Listener listener) {
		this.listener = listener;
	}

	private void dispatchClick(View source) {
		Listener listener = this.listener;
		if (listener != null) {
			listener.onButtonClick(source);
		}
	}

	private void dispatchHidden() {
		Listener listener = this.listener;
		if (listener != null) {
			listener.onHidden();
		}
	}

	/**
	 * Receives onButtonClick for any of the buttons, and onHidden only after hide has removed a
	 * shown bar.
	 */
	public interface Listener {
		void onHidden();

		void onButtonClick(View source);
	}
}
