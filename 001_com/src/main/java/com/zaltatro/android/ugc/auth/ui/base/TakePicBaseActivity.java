package com.zaltatro.android.ugc.auth.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import java.io.IOException;

/**
 * Base of the pages that take a picture: showPhotoPicker lets the user take a photo or pick one
 * from the album, and the decoded bitmap arrives in onBitmapSelected.
 */
public abstract class TakePicBaseActivity extends DelegateActivity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	protected View findView(int id) {
		return findViewById(id);
	}

	/** Sets the listener on each view; null views are skipped. */
	protected void setClickListeners(View.OnClickListener listener, View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
	}

	/** Offers the camera and the album; the picture comes back through onActivityResult. */
	protected void showPhotoPicker() {
		final OptionListDialog dialog = new OptionListDialog(context,
				new CharSequence[]{"拍照", "相册"}, new CharSequence[]{"0", "1"}, -1);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					takePhoto();
				} else {
					CameraUtils.openAlbum(TakePicBaseActivity.this);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void takePhoto() {
		PermissionHandler.requestPermission(context, "android.permission.CAMERA", R.string.kg_request_camera_notice,
				new Runnable() {
					@Override
					public void run() {
						if (!DeviceUtils.hasCamera(context)) {
							ToastUtils.showToast(context, false, context.getString(R.string.kg_edit_information_select_camera_fail));
							return;
						}
						try {
							CameraUtils.takePhoto(TakePicBaseActivity.this);
						} catch (ActivityNotFoundException e) {
							ToastUtils.showToast(context, false, context.getString(R.string.kg_edit_information_select_camera_fail));
						}
					}
				}, new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(context, false, context.getString(R.string.kg_edit_information_select_camera_fail));
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == CameraUtils.REQUEST_ALBUM && data != null && data.getData() != null) {
			bitmap = decodeUri(data.getData());
		} else if (requestCode == CameraUtils.REQUEST_CAMERA && CameraUtils.photoTaken
				&& FileUtils.isFileExist(CameraUtils.capturePath)) {
			CameraUtils.photoTaken = false;
			bitmap = BitmapUtils2.decodeBitmap(CameraUtils.capturePath);
		}
		if (bitmap != null) {
			onBitmapSelected(bitmap);
		}
	}

	private Bitmap decodeUri(Uri uri) {
		try {
			return MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		} catch (IOException e) {
			if (DebugLog.isDebug) {
				DebugLog.log(e.getMessage());
			}
			return null;
		}
	}

	/** A picture was taken or picked. */
	protected void onBitmapSelected(Bitmap bitmap) {
	}
}
