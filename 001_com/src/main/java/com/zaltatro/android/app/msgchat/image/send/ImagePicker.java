/*
 * Lets a fragment get images either from the camera or from the multi-select album screen, and
 * turns the results into ImagePickerListener callbacks. showPickerDialog offers the two sources.
 * The camera path asks for the camera permission, checks for a camera and calls openCamera, which
 * creates a timestamped temp file under savePath and starts the capture with request code 12. The
 * album path starts AlbumMainActivity with request code 11. The host fragment must forward its
 * onActivityResult here, and tempImagePath, written by openCamera, is read when the capture reply
 * comes back.
 */
package com.zaltatro.android.app.msgchat.image.send;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.send.allalbum.AlbumMainActivity;
import com.zaltatro.android.common.utils.upload.ImageUploadHelper;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.util.List;

public class ImagePicker {
    private Fragment fragment;
    /**
     * Overwritten by the constructor. openCamera appends the file name directly, so the path needs
     * a trailing separator; for example, "/x/pics/" gives "/x/pics/image_temp_<millis>.jpg".
     */
    public String savePath = CommonConstants.IMAGE_SAVE_DIR;
    private String tempImagePath;
    private ImagePickerListener listener;

    public ImagePicker(Fragment fragment, String savePath) {
        this.fragment = fragment;
        this.savePath = savePath;
    }

    public void showPickerDialog(final int maxCount) {
        // Item position 0 is the camera option and position 1 the album option; the switch below
        // relies on that order.
        final OptionListDialog optionListDialog = new OptionListDialog(this.fragment.getActivity(), new CharSequence[]{"拍照", "相册"}, new CharSequence[]{"0", "1"}, -1);
        optionListDialog.setTitleText("选择图片");

        optionListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switch (position) {
                    case 0:
                        // The first runnable runs once the permission is granted and the second on
                        // denial, which shows the same message as a device without a camera.
                        PermissionHandler.requestPermission(fragment.getContext(), Manifest.permission.CAMERA, ResourceIds.StringRes2.kg_request_camera_notice, new Runnable() {
                            @Override
                            public void run() {
                                if (DeviceUtils.hasCamera(fragment.getActivity())) {
                                    try {
                                        openCamera();
                                    } catch (Exception e) {
                                        if (DebugLog.enabled) {
                                            DebugLog.logError(e);
                                        }
                                        ToastUtils.showToast(fragment.getActivity(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                                    }
                                } else {
                                    ToastUtils.showToast(fragment.getActivity(), false, fragment.getString(ResourceIds.StringRes2.kg_edit_information_select_camera_fail));
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(fragment.getActivity(), false, fragment.getString(ResourceIds.StringRes2.kg_edit_information_select_camera_fail));
                            }
                        });
                        break;
                    case 1:
                        Intent albumIntent = new Intent();
                        albumIntent.setClass(fragment.getActivity(), AlbumMainActivity.class);
                        // These extras configure the album screen: the selection cap, the confirm
                        // label, the accepted extensions, and hiding the raw-size button.
                        albumIntent.putExtra("max_selected_image_count", maxCount);
                        albumIntent.putExtra("confirm_text", "确定");
                        albumIntent.putExtra("formats_to_show", ImageUploadHelper.IMAGE_EXTENSIONS);
                        albumIntent.putExtra("is_hide_raw_button", true);
                        fragment.startActivityForResult(albumIntent, 11);
                        break;
                }
                // Runs for both choices right after the request starts; the permission prompt and
                // the launched screen carry on after the dialog closes.
                optionListDialog.dismiss();
            }
        });

        optionListDialog.show();
    }

    public void openCamera() {
        FileUtils.createDir(savePath);
        // The millisecond timestamp keeps successive captures from sharing a file name.
        tempImagePath = savePath + "image_temp_" + System.currentTimeMillis() + ".jpg";
        FileUtils.prepareFile(tempImagePath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new FileHelper2(tempImagePath)));

        // A failed launch is printed here and shown with the same failure toast as the dialog
        // handler.
        try {
            fragment.startActivityForResult(intent, 12);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(fragment.getActivity(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
        }
    }

    // request code 12 is the camera capture, result code 22 carries images picked from the album
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera is given EXTRA_OUTPUT, so success is judged by the temp file existing, not by
        // resultCode or returned data. Any data in a camera reply is not used.
        if (data == null || requestCode == 12) {
            // A null reply for any other request code ends here with no callback.
            if (requestCode == 12) {
                // Success is taken from a file existing at tempImagePath; with no listener set,
                // the photo stays on disk and is not reported.
                if (FileUtils.exists(tempImagePath)) {
                    CameraUtils.photoTaken = false;
                    if (listener != null) {
                        ImageItem item = new ImageItem();
                        item.setPath(tempImagePath);
                        listener.onImageCaptured(item);
                    }
                }
            }
        } else {
            // Any request code other than 12 counts as an album reply when data is present and the
            // result code is 22. The list comes back under "key_send_multi_images", and a missing
            // or empty list produces no callback.
            if (resultCode == 22) {
                List<ImageItem> items = (List<ImageItem>) data.getSerializableExtra("key_send_multi_images");
                if (items != null && !items.isEmpty()) {
                    if (listener != null) {
                        listener.onImagesSelected(items);
                    }
                }
            }
        }
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    /**
     * onImageCaptured receives one new item whose only field set here is the temp path;
     * onImagesSelected receives the list as read from the reply.
     */
    public interface ImagePickerListener {
        void onImageCaptured(ImageItem item);

        void onImagesSelected(List<ImageItem> items);
    }
}
