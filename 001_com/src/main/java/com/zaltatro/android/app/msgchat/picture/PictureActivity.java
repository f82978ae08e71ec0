/*
 * Obtains one picture for its caller, picked from the gallery or taken with the camera as chosen
 * by the MODE extra. It returns the picture as a result carrying its Uri and/or its file PATH.
 * onCreate starts the permission request for the chosen source. A gallery pick goes through
 * PreViewActivity before being returned, while a camera shot is returned directly once its file
 * exists. Failure branches finish without setting a result, leaving the default canceled result,
 * and cameraPicPath links the camera launch with the later result check.
 */
package com.zaltatro.android.app.msgchat.picture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zaltatro.android.gallery.GalleryBuilder;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 1）获取相册图片
 * 2）拍照获取图片
 */

public class PictureActivity extends Activity {

    public static final String LOG_TAG = PictureActivity.class.getSimpleName();

    public static final String PATH = "path";

    public static final String MODE = "mode";

    public static final int GET_PHOTO_PIC = 0;  //从相册获取图
    public static final int GET_CAMERA_PIC = 1;  //拍照获取图

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int SELECT_PICTURE_FROM_LIB = 11;  //相册请求码
    public static final int SELECT_PICTURE_FROM_CAMERA = 12;  //摄像头请求码
    public static final int PREVIEW_IMAGE_RESULT = 13;

    /**
     * -1 means no mode was supplied, and onCreate then finishes at once.
     */
    private int mode = -1;
    private String cameraPicPath; //拍摄照片路径

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(MODE, -1); //传递进来的请求模式
        if (mode == -1) {
            finish();
        } else if (mode == GET_PHOTO_PIC) {
            takePicFromLibrary();
        } else if (mode == GET_CAMERA_PIC) {
            takePicFromCamera();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data, a camera request counts as success whenever the file at cameraPicPath
        // exists, whatever the result code. In that case the result carries only PATH and no Uri.
        if (data == null) {
            if (requestCode == SELECT_PICTURE_FROM_CAMERA && FileUtils.exists(cameraPicPath)) {
                Intent i = new Intent();
                i.putExtra(PATH, cameraPicPath);
                setResult(RESULT_OK, i);
                finish();
                if (DebugLog.enabled) {
                    DebugLog.error(LOG_TAG, "拍照成功1：" + cameraPicPath);
                }
            } else {
                if (DebugLog.enabled) {
                    DebugLog.error(LOG_TAG, "返回失败");
                }
                finish();
            }
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE_FROM_LIB:
                    // A picked image is not returned yet: PreViewActivity is opened with its Uri,
                    // and this activity stays open until PREVIEW_IMAGE_RESULT arrives.
                    Uri originalUri = data.getData(); //获取图片的uri
                    Intent intent = new Intent(this, PreViewActivity.class);
                    intent.setData(originalUri);
                    intent.putExtra(MODE, mode);
                    startActivityForResult(intent, PREVIEW_IMAGE_RESULT);
                    if (DebugLog.enabled) {
                        DebugLog.error(LOG_TAG, "选择图片成功：" + data.getData());
                    }
                    break;
                case SELECT_PICTURE_FROM_CAMERA:
                    // If the file is missing no result is set, so the caller sees a cancel.
                    if (FileUtils.exists(cameraPicPath)) {
                        Intent i = new Intent();
                        i.setData(data.getData());
                        i.putExtra(PATH, cameraPicPath);
                        setResult(RESULT_OK, i);
                        if (DebugLog.enabled) {
                            DebugLog.error(LOG_TAG, "拍照成功2：" + cameraPicPath);
                        }
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.error(LOG_TAG, "拍照失败2");
                        }
                    }
                    finish();
                    break;
                case PREVIEW_IMAGE_RESULT:
                    // Relays PreViewActivity's Uri and PATH unchanged to the caller.
                    Intent result = new Intent();
                    result.setData(data.getData());
                    result.putExtra(PATH, data.getStringExtra(PATH));
                    setResult(RESULT_OK, result);

                    finish();
                    if (DebugLog.enabled) {
                        DebugLog.error(LOG_TAG, "预览图片成功：" + data.getStringExtra(PATH));
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Any non-OK result, from cancelling the gallery, camera or preview, is logged and
            // then closes the activity.
            switch (requestCode) {
                case SELECT_PICTURE_FROM_LIB:
                    if (DebugLog.enabled) {
                        DebugLog.error(LOG_TAG, "选择图片失败");
                    }
                    break;
                case SELECT_PICTURE_FROM_CAMERA:
                    if (DebugLog.enabled) {
                        DebugLog.error(LOG_TAG, "拍照失败3");
                    }
                    break;
                case PREVIEW_IMAGE_RESULT:
                    if (DebugLog.enabled) {
                        DebugLog.error(LOG_TAG, "预览图片失败");
                    }
                    break;
                default:
                    break;
            }
            finish();
        }


    }

    /**
     * 选择相册的图片权限申请
     */
    public void takePicFromLibrary() {
        // Asks for the storage permissions with a rationale dialog. When granted, it opens a
        // single-select gallery under SELECT_PICTURE_FROM_LIB; when denied, it finishes without a
        // result.
        KGPermission.with(this)
                .runtime()
                .permission(CameraUtils.STORAGE_PERMISSIONS)
                .rationale(KGCommonRational.newInstance(this,
                        "允许使用您的存储权限？",
                        "用于从您的相册中选择照片。\n可在手机设置->应用管理->权限中取消授予VIPER HiFi该权限"))
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        openGallery(data);
                    }

                    void openGallery(List<String> per) {
                        GalleryBuilder.with(PictureActivity.this)
                                .singleSelect()
                                .startForResult(SELECT_PICTURE_FROM_LIB);
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                finish();
            }
        }).start();

    }

    /**
     * 通过摄像头获取图片
     */
    public void takePicFromCamera() {
        // On grant, checks that the device has a camera and sets cameraPicPath before launching,
        // so onActivityResult can later look for that file. It then starts the system capture
        // intent with that file as EXTRA_OUTPUT. An exception while launching, a missing camera or
        // a denied permission finishes the activity, the last two after a toast.
        PermissionHandler.requestPermission(this, Manifest.permission.CAMERA, ResourceIds.StringRes2.kg_request_camera_notice,
                new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceUtils.hasCamera(PictureActivity.this)) {
                            try {//是否能调用到摄像头
                                cameraPicPath = createImagePath();
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                Uri uri = Uri.fromFile(new FileHelper2(cameraPicPath));
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(intent, SELECT_PICTURE_FROM_CAMERA);
                            } catch (Exception e) {
                                e.printStackTrace();
                                finish();
                            }
                        } else {
                            ToastUtils.showMessage(PictureActivity.this
                                    , getString(ResourceIds.StringRes2.kg_edit_information_select_camera_fail));
                            finish();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showMessage(PictureActivity.this
                                , getString(ResourceIds.StringRes2.kg_edit_information_select_camera_fail));
                        finish();
                    }
                });

    }

    /**
     * 创建以当前时间命名的文件路径
     */
    private String createImagePath() {
        // Names the file with a 14-digit timestamp, accurate to the second in the default time
        // zone, plus ".jpg", under CommonConstants.PICTURE_DIR. Two captures within the same
        // second therefore get the same path.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = dateFormat.format(date) + ".jpg";

        return CommonConstants.PICTURE_DIR + fileName;
    }

}
