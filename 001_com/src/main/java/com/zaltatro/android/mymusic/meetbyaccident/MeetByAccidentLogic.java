/*
 * Connects a web page shown in an AbsFlexoLogicFragment with native image picking and uploading. A
 * web command carries JSON options, and callImagePicker uses them to open the camera, the gallery
 * or a two-option chooser. The picked image comes back through handleActivityResult, which the
 * host must forward. The image is then either sent to a CropImage activity, whose result returns
 * through handleActivityResult again, or decoded and uploaded on an RxJava IO thread. Results go
 * back to the page as javascript: URLs that call KgWebMobileCall functions, carrying either a
 * Gson-built JSON payload or a failure call. State such as directBitmapMode, useGlideUpload and
 * the crop ratio stored on the fragment carries each request across these activity round trips.
 */
package com.zaltatro.android.mymusic.meetbyaccident;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.file.upload.UploadManager2;
import com.zaltatro.android.app.file.entity.CompleteResult;
import com.zaltatro.android.app.fanxing.base.error.FanxingErrorException;
import com.zaltatro.android.app.flexowebview.AbsFlexoLogicFragment;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.player.comment.protocol.ImageUploader;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.GalleryBuilder;
import com.zaltatro.android.gallery.GalleryUtil;
import com.zaltatro.android.userCenter.photo.base.PhotoChangedEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.helper.MessageCenterHelper;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds one web-driven image request at a time: fields set by callImagePicker are read later, when
 * the picker, camera or crop activity returns, so overlapping requests would share them.
 */
public class MeetByAccidentLogic {

    // 申请相机权限时显示的理由
    private String cameraContent;

    private String photoContent;

    /**
     * Host fragment used for arguments, JavaScript calls, activity launches and contexts; it must
     * not be null, because readArguments dereferences it inside the constructor.
     */
    private AbsFlexoLogicFragment fragment;

    // 当是true时，用Glide取得本地文件地址，
    // 如果是false，则先获取authorization再上传
    private boolean useGlideUpload = false;

    /**
     * Arguments are read before checkMeetByAccident, because that check depends on the
     * meetByAccident flag that readArguments sets. Registration is skipped when the default
     * EventBus already holds this instance, and release undoes it.
     */
    public MeetByAccidentLogic(AbsFlexoLogicFragment fragment) {
        this.fragment = fragment;
        readArguments(); // 读取参数
        checkMeetByAccident(); // 尝试解散代理
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
        }
    }

    /**
     * Posts to the main thread through a one-item Observable subscribed on
     * AndroidSchedulers.mainThread(), so setEnabled(false) always runs on the UI thread even when
     * this is called from elsewhere.
     */
    public void dismissDelegate() {
        Observable.just((Object) null).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object obj) {
                if (delegateNotified) { // 只执行一次
                    return;
                }
                if (fragment != null && fragment.getDelegate() != null) {
                    fragment.getDelegate().setEnabled(false);
                }
                // The flag is set even when the fragment or its delegate is null, so a later call
                // never retries the disable.
                delegateNotified = true;
            }
        });
    }

    private void checkMeetByAccident() {
        if (meetByAccident) {
            dismissDelegate();
        }
    }

    /**
     * Without arguments the fields keep their initial values: needShowEntrys true, meetByAccident
     * false, fromSource 0.
     */
    private void readArguments() {
        Bundle arugments = fragment.getArguments();
        if (arugments != null) {
            // 读取是否需要显示入口
            needShowEntrys = arugments.getBoolean("extra_kg_meet_by_accident_need_show_entrys", true);
            // Can only turn the flag on; an argument of false leaves a value that is already true
            // unchanged.
            if (arugments.getBoolean("extra_kg_meet_by_accident", false)) {
                meetByAccident = true;
            }
            fromSource = arugments.getInt("extra_from", 0);
        }
    }

    /**
     * 返回Web响应结果
     *
     * @param fragment
     * @param key
     */
    public void returnMeetSetting(AbsFlexoLogicFragment fragment, int key) {
        // Builds the payload {"status":1,"key":key}; for key 3 the page receives
        // KgWebMobileCall.returnMeet({"status":1,"key":3}). A JSONException is swallowed, so in
        // that case nothing reaches the page. It calls the fragment passed in, not the field.
        try {
            String json = new JSONObject().put("status", 1).put("key", key).toString();
            if (DebugLog.isDebug) {
                DebugLog.debug("MeetByAccident", "returnMeetSettingResult json: " + json);
            }
            fragment.loadUrl("javascript:KgWebMobileCall.returnMeet(" + json + ")");
        } catch (JSONException e) {
        }
    }

    /**
     * 通知开始上传图片
     */
    public void notifyUploadBegin() {
        // Sent only before the multi-image upload paths, so the page learns a batch has started
        // before the returnAuthMeet call that ends it.
        fragment.loadUrl("javascript:KgWebMobileCall.returnAuthMeetBeginUpload()");
    }

    /**
     * The argument is inserted raw as the JavaScript call's argument, so it must already be valid
     * JSON, such as {"status":1,"url":"name"} from uploadBitmap or {"status":1,"urlList":[...]}
     * from a batch.
     */
    public void returnAuthMeet(AbsFlexoLogicFragment fragment, String url) {
        if (DebugLog.isDebug) {
            DebugLog.debug("MeetByAccident", "returnAuthMeet json: " + url);
        }
        fragment.loadUrl("javascript:KgWebMobileCall.returnAuthMeet(" + url + ")");
    }

    /**
     * The common failure reply, used for cancellations, a missing login, no network, an
     * unavailable service, an unknown request code and a non-OK result.
     */
    public void returnAuthMeetFail() {
        if (DebugLog.isDebug) {
            DebugLog.debug("MeetByAccident", "returnAuthMeetFail ");
        }
        fragment.loadUrl("javascript:KgWebMobileCall.returnAuthMeetFail()");
    }

    /**
     * Only command 266 acts. It turns meetByAccident on so that onEvent responds, then opens the
     * picker. The empty string is returned for every command.
     */
    public String handleCommand(int m, String text) {
        if (m == 266) {
            meetByAccident = true;
            callImagePicker(text);
        }
        return "";
    }

    /**
     * 显示图片选择器，用户选择拍照还是相册或者默认全部提供
     *
     * @param jsonString
     */
    public void callImagePicker(String jsonString) {
        // A null or empty option string ends here without any reply to the page.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        // Without a logged-in user, the failure is reported first and then the login screen opens;
        // the picker is not shown, so the page must send the command again after login.
        if (!UserVipHelper.hasLoginUser()) {
            returnAuthMeetFail();
            NavigationUtils.startLogin(getAppContext());
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.error("MeetByAccident", "callForImagePicker(" + jsonString + ")");
        }
        try {
            // optInt returns 0 for missing keys, so a missing type shows the dialog and a missing
            // num later counts as single selection in openGallery.
            JSONObject jobj = new JSONObject(jsonString);
            // type 0 展示图片选择（默认），1 使用直接拍照，2 选择相册
            int type = jobj.optInt("type");
            int fileType = jobj.optInt("fileType");
            // 可选图片的数量
            int maxNum = jobj.optInt("num");
            // 是否用Glide处理图片
            useGlideUpload = jobj.optBoolean("");
            // 裁剪宽高比ratio
            String ratio = jobj.optString("ratio");
            // Kept for takePhotoFromCamera, which uses a non-empty value as the camera-permission
            // rationale in place of the default string.
            cameraContent = jobj.optString("cameraContent");
            photoContent = jobj.optString("photoContent");
            // 为1时不裁剪，直接上传图片
            directBitmapMode = jobj.optInt("") == 1;
            // Stays {0,0} unless both parts parse; cropImage treats non-positive values as no
            // custom ratio and falls back to 532 by 556.
            int[] customScaling = new int[2];
            if (!TextUtils.isEmpty(ratio) && ratio.contains("")) {
                String[] cropXY = ratio.split("");
                if (cropXY.length == 2) {
                    try {
                        // A non-numeric part is caught here, so the picker still opens and
                        // setExtraParams is not called for this request.
                        customScaling[0] = Integer.parseInt(cropXY[0]);
                        customScaling[1] = Integer.parseInt(cropXY[1]);
                        if (fragment != null) {
                            // Stored on the fragment because cropImage reads it back through
                            // getExtraParams only after the camera or gallery activity has
                            // returned.
                            fragment.setExtraParams(customScaling);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Values other than 1 and 2, for example 5, also fall to the dialog.
            switch (type) {
                case 1:
                    takePhotoFromCamera(customScaling);
                    break;
                case 2:
                    openGallery(fragment, fileType, maxNum, directBitmapMode ? false : true);
                    break;
                default:
                    showImagePickerDialog("", fileType, maxNum, customScaling);
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON ends the request silently, with no failure call to the page.
            return;
        }

    }

    /**
     * 收到图片变更事件后返回设置结果
     *
     * @param event
     */
    public void onEvent(PhotoChangedEvent event) {
        // Only a page that opened through the meet-by-accident argument or command 266 gets a
        // reply to photo changes.
        if (!meetByAccident) {
            return;
        }
        // A positive pendingKey is reported once and then cleared, so a second PhotoChangedEvent
        // sends nothing until a new key is stored.
        if (pendingKey > 0) {
            returnMeetSetting(fragment, pendingKey);
            pendingKey = 0;
        }
    }

    /**
     * Drops the message-center helper and takes this instance off the default EventBus, so the bus
     * no longer keeps it reachable once the host is done.
     */
    public void release() {
        if (requestHandle != null) {
            requestHandle.release();
            requestHandle = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 展示图片获选择器，用户进行选择
     *
     * @param title
     */
    public void showImagePickerDialog(String title, final int fileType, final int maxNum, final int[] sizes) {
        // Position 0 opens the camera with the crop sizes and position 1 opens the gallery.
        // Choosing either one dismisses the dialog without a reply, because the reply comes from
        // the later activity result.
        if (DebugLog.isDebug) {
            DebugLog.error("MeetByAccident", "callUpImagePickerDialog");
        }
        final OptionListDialog dialog = new OptionListDialog(getAppContext(),
                new CharSequence[] {"", ""},
                new CharSequence[] {"0", "1"},
                -1);
        dialog.setTitleText(title);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        takePhotoFromCamera(sizes);
                        break;
                    case 1:
                        openGallery(fragment, fileType, maxNum, directBitmapMode ? false : true);
                        break;
                    default:
                        break;
                }
                // dismiss() does not fire the cancel listener, so choosing an item never reports
                // failure; only the negative button and cancelling by back or outside touch do.
                dialog.dismiss();
            }
        });

        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onOptionClick(DialogOption paramDialogOption) {
            }

            @Override
            public void onNegativeClick() {
                returnAuthMeetFail();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                returnAuthMeetFail();
            }
        });

        dialog.show();
    }

    /**
     * With camera permission already granted, the camera opens at once. Otherwise a rationale
     * request runs, and the camera opens from the grant callback after DeviceUtils.hasCamera
     * confirms a camera exists. The denial callback is empty, so the page gets no reply when
     * permission is refused.
     */
    private void takePhotoFromCamera(final int[] sizes) {
        if (DebugLog.isDebug) {
            DebugLog.error("MeetByAccidentLogic", "takeUserImageFromCamera");
        }
        if (PermissionHandler.hasCameraPermission()) {
            try {
                // The capture is later picked up in handleActivityResult's request-12 branch,
                // which reads CameraUtils.photoTaken and capturePath. A missing camera activity
                // only shows a toast.
                CameraUtils.takePhoto(fragment, sizes);
            } catch (ActivityNotFoundException e) {
                if (DebugLog.isDebug) {
                    DebugLog.printStackTrace(e);
                }
                ToastUtils.show(KGApplication.getContext(), "相机启动失败，稍后重试，或检测SD卡是否可用");
            }
        } else {
            PermissionHandler.requestCameraPermissionRationale(fragment.getActivity(),
                    fragment.getString(R.string.permission_denied_camera_avatar),
                    TextUtils.isEmpty(cameraContent) ? fragment.getString(R.string.comm_rational_camera_content_feedback) : cameraContent, new Runnable() {
                        @Override
                        public void run() {

                            if (DebugLog.isDebug) {
                                DebugLog.error("MeetByAccidentLogic", "onGranted");
                            }
                            if (DeviceUtils.hasCamera(getAppContext())) {
                                try {
                                    CameraUtils.takePhoto(fragment, sizes);
                                } catch (ActivityNotFoundException e) {
                                    if (DebugLog.isDebug) {
                                        DebugLog.printStackTrace(e);
                                    }
                                    ToastUtils.show(KGApplication.getContext(), "相机启动失败，稍后重试，或检测SD卡是否可用");
                                }
                            } else {
                                ToastUtils.show(KGApplication.getContext(), getStringRes(R.string.kg_edit_information_select_camera_fail));
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
        }

    }

    /**
     * The host must forward its activity results here. With RESULT_OK, codes 11 and 12 go on to
     * cropping, 13 is the CropImage result that gets uploaded, and 17 and 18 come from
     * openGallery. Result code 22 is handled whatever the request code. Every other combination,
     * including a cancelled activity, reports failure.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 12:
                    // The flag is cleared only when the captured file exists. If it does not,
                    // nothing is reported and the flag stays set.
                    if (CameraUtils.photoTaken) {
                        if (FileUtils.isFileExist(CameraUtils.capturePath)) {
                            cropImage(Uri.fromFile(new FileHelper2(CameraUtils.capturePath)));
                            CameraUtils.photoTaken = false;
                        }
                    }
                    break;

                case 11:
                    if (data != null) {
                        // The gallery returns a content Uri in getData(), which cropImage either
                        // crops or decodes directly when directBitmapMode is on.
                        cropImage(data.getData());
                    }
                    break;

                // The crop activity returns either the action "inline-data" with a file path in
                // the "data" extra, or an action string that is itself a Uri to load through the
                // content resolver. A failed decode leaves the bitmap null, which uploadBitmap
                // reports as a failure.
                case 13:
                    Bitmap coverBitmap = null;
                    String action = data.getAction();

                    if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                        String path = data.getStringExtra("data");
                        if (!TextUtils.isEmpty(path)) {
                            coverBitmap = BitmapUtils2.decodeFile(path);
                        }
                    } else {
                        Uri uri = Uri.parse(action);
                        try {
                            coverBitmap = MediaStore.Images.Media.getBitmap(getAppContext().getContentResolver(), uri);
                        } catch (FileNotFoundException e) {
                            if (DebugLog.isDebug) {
                                DebugLog.debug(e.getMessage());
                            }
                        } catch (IOException e) {
                            if (DebugLog.isDebug) {
                                DebugLog.debug(e.getMessage());
                            }
                        }
                    }

                    uploadBitmap(coverBitmap);
                    break;
                case 17:
                case 18: {
                    // Network and service checks come before any decode, so an offline user gets
                    // the toast and the failure reply at once.
                    if (!DisplayUtils.isNetworkAvailable(getHostActivity())) {
                        ToastUtils.show(KGApplication.getContext(), R.string.no_network);
                        returnAuthMeetFail();
                        return;
                    }
                    if (!UserVipHelper.isServiceFlag()) {
                        DisplayUtils.showServiceUnavailable(getHostActivity());
                        returnAuthMeetFail();
                        return;
                    }
                    List<ImageItem> multiPics = (List<ImageItem>) data.getSerializableExtra("key_send_multi_images");
                    // Exactly one image takes the single path: it is decoded and uploaded when
                    // directBitmapMode is on, and cropped (returning as request 13) otherwise. A
                    // null list, an empty list or several images go to the batch path. A null list
                    // yields {"status":1,"urlList":[]}.
                    if (multiPics != null && multiPics.size() == 1) {
                        if (directBitmapMode) {
                            uploadBitmap(BitmapUtils2.decodeFile(multiPics.get(0).getPath()));
                        } else {
                            cropImage(Uri.fromFile(new File(multiPics.get(0).getPath())));
                        }
                    } else {
                        notifyUploadBegin();
                        // For three images the page receives {"status":1,"urlList":[u1,u2,u3]}. An
                        // exception on any one image replaces the whole result with status 0, and
                        // an "err" message is added only for FanxingErrorException.
                        Observable.just(multiPics)
                                .subscribeOn(Schedulers.io())
                                .map(new Func1<List<ImageItem>, String>() {
                                    @Override
                                    public String call(List<ImageItem> multiPics) {
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        try {
                                            List<String> urlList = new ArrayList<String>();
                                            if (multiPics != null) {
                                                String authorization = null;
                                                // One authorization is fetched for the whole batch,
                                                // and none is fetched when useGlideUpload is set,
                                                // because that path uploads nothing.
                                                if (!useGlideUpload) {
                                                    authorization = UploadManager2.getInstance()
                                                            .getAuthorization();
                                                }
                                                DebugLog.debug("上传图片===3===authorization:" + (authorization != null));
                                                for (ImageItem imageItem : multiPics) {
                                                    String fileUrl;
                                                    if (useGlideUpload) {
                                                        // Integer.MIN_VALUE is Glide's original-size marker.
                                                        // target.get() blocks until the file is cached,
                                                        // which is why this runs on the IO scheduler. The
                                                        // page then receives a local file Uri rather than an
                                                        // uploaded name.
                                                        com.bumptech.glide.request.FutureTarget<File> target =
                                                                com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
                                                                .load(imageItem.getPath())
                                                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                                                        fileUrl = KGPermission.getFileUri(getAppContext(),
                                                                target.get()).toString();
                                                    } else {
                                                        CompleteResult completeResult = UploadManager2.upload(authorization, BitmapUtils2.decodeFile(imageItem.getPath()));
                                                        // getFileUrl reads completeResult.data, so a null
                                                        // result or a null data field throws here and the
                                                        // catch turns the batch into status 0.
                                                        fileUrl = getFileUrl(completeResult);
                                                    }
                                                    urlList.add(fileUrl);
                                                }
                                            }
                                            map.put("status", 1);
                                            map.put("urlList", urlList);
                                        } catch (Exception e) {
                                            map.put("status", 0);
                                            if (e instanceof FanxingErrorException) {
                                                map.put("err", e.getMessage());
                                            }
                                        }
                                        return new Gson().toJson(map);
                                    }
                                })
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String s) {
                                        returnAuthMeet(fragment, s);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        DebugLog.logThrowable(throwable);
                                        returnAuthMeetFail();
                                    }
                                });
                    }
                    break;
                }
                default:
                    returnAuthMeetFail();
                    break;
            }
        } else if (resultCode == 22) {//图片选择结果
            if (!DisplayUtils.isNetworkAvailable(getHostActivity())) {
                ToastUtils.show(KGApplication.getContext(), R.string.no_network);
                returnAuthMeetFail();
                return;
            }
            if (!UserVipHelper.isServiceFlag()) {
                DisplayUtils.showServiceUnavailable(getHostActivity());
                returnAuthMeetFail();
                return;
            }
            List<ImageItem> multiPics = (List<ImageItem>) data.getSerializableExtra("key_send_multi_images");
            if (multiPics != null && multiPics.size() == 1) {
                if (directBitmapMode) {
                    uploadBitmap(BitmapUtils2.decodeFile(multiPics.get(0).getPath()));
                } else {
                    cropImage(Uri.fromFile(new File(multiPics.get(0).getPath())));
                }
            } else {
                notifyUploadBegin();
                Observable.just(multiPics)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<List<ImageItem>, String>() {
                            @Override
                            public String call(List<ImageItem> multiPics) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                try {
                                    List<String> urlList = new ArrayList<String>();
                                    if (multiPics != null) {
                                        for (ImageItem imageItem : multiPics) {
                                            Bitmap bitmap = BitmapUtils2.decodeFile(imageItem.getPath());
                                            String fileUrl = new ImageUploader().uploadBitmap(bitmap);
                                            urlList.add(fileUrl);
                                        }
                                    }
                                    map.put("status", 1);
                                    map.put("urlList", urlList);
                                } catch (Exception e) {
                                    map.put("status", 0);
                                    if (e instanceof FanxingErrorException) {
                                        map.put("err", e.getMessage());
                                    }
                                }
                                return new Gson().toJson(map);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                returnAuthMeet(fragment, s);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DebugLog.logThrowable(throwable);
                                returnAuthMeetFail();
                            }
                        });
            }
        } else {
            returnAuthMeetFail();
        }

    }

    /**
     * Loads the full image through the content resolver. A missing file or an IO failure is only
     * logged, and the null bitmap then makes uploadBitmap report failure.
     */
    private void decodeBitmapFromUri(Uri uri) {

        Bitmap coverBitmap = null;

        try {
            coverBitmap = MediaStore.Images.Media.getBitmap(getAppContext().getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            if (DebugLog.isDebug) {
                DebugLog.debug(e.getMessage());
            }

        } catch (IOException e) {
            if (DebugLog.isDebug) {
                DebugLog.debug(e.getMessage());
            }

        }

        uploadBitmap(coverBitmap);
    }

    /**
     * directBitmapMode is used once and cleared here, so the next image from the same request is
     * cropped unless a new request turns the flag on again.
     */
    private void cropImage(Uri mInputUri) {
        if (directBitmapMode) {
            directBitmapMode = false;
            decodeBitmapFromUri(mInputUri);
            return;
        }
        int[] cropScaleSize = fragment.getExtraParams();
        Intent intent = CameraUtils.createIntent(getAppContext(), CropImage.class);
        intent.putExtra("moduleId", 1);
        // The width is fixed at 532 and the height is scaled by the ratio: ratio 3:4 gives 4 * 532
        // / 3 = 709.33, cut to 709, and 16:9 gives 299. A missing ratio, or one with a zero or
        // negative part, uses 532 by 556.
        if (cropScaleSize != null && cropScaleSize.length == 2 && cropScaleSize[0] > 0 && cropScaleSize[1] > 0) {
            DebugLog.info("MeetByAccident", "传递自定义长宽：" + cropScaleSize[0] + "---" + cropScaleSize[1]);
            intent.putExtra("outputX", 532);
            intent.putExtra("outputY", (int) (cropScaleSize[1] * 532.0F / cropScaleSize[0]));
        } else {
            DebugLog.info("MeetByAccident", "传递默认长宽");
            intent.putExtra("outputX", 532);
            intent.putExtra("outputY", 556);
        }
        intent.setData(mInputUri);
        // Request code 13 sends the cropped result back to the matching branch in
        // handleActivityResult.
        fragment.startActivityForResult(intent, 13);
    }

    /**
     * The checks run in a fixed order: network, then service, then a null bitmap, each reporting
     * failure before any upload starts. The upload runs on the IO scheduler and produces
     * {"status":1,"url":name}, or status 0 when the result or its data is missing or the upload
     * throws.
     */
    protected void uploadBitmap(@NonNull final Bitmap bitmap) {
        if (!DisplayUtils.isNetworkAvailable(getHostActivity())) {
            ToastUtils.show(KGApplication.getContext(), R.string.no_network);
            returnAuthMeetFail();
            return;
        }
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showServiceUnavailable(getHostActivity());
            returnAuthMeetFail();
            return;
        }
        if (bitmap == null) {
            ToastUtils.showMessage(KGApplication.getContext(), "");
            returnAuthMeetFail();
            return;
        }

        Observable.just(bitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, String>() {
                    @Override
                    public String call(Bitmap bitmap) {
                        String filename = "";
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            CompleteResult completeResult
                                    = UploadManager2.upload(UploadManager2.getInstance().getAuthorization(), bitmap);
                            // A null result and a result without data both give status 0 with no
                            // "err" key; only a thrown FanxingErrorException adds one.
                            if (completeResult == null) {
                                DebugLog.debug("MeetByAccidentLogic", "completeResult is null!!!");
                                map.put("status", 0);
                            } else if (completeResult.data == null) {
                                DebugLog.debug("MeetByAccidentLogic", "completeResult error_code：" + completeResult.error_code);
                                map.put("status", 0);
                            } else {
                                filename = getFileUrl(completeResult);
                                DebugLog.debug("MeetByAccidentLogic", "completeResult url ：" + completeResult.data.xbssfilename);
                                map.put("status", 1);
                                map.put("url", filename);
                            }
                        } catch (Exception e) {
                            DebugLog.debug("上传图片===6===Exception:");
                            map.put("status", 0);
                            if (e instanceof FanxingErrorException) {
                                map.put("err", e.getMessage());
                            }
                        }
                        return new Gson().toJson(map);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        returnAuthMeet(fragment, s);
                    }
                });
    }

    /**
     * Needs completeResult.data to be non-null. A null file name becomes the text "null" through
     * string concatenation.
     */
    private String getFileUrl(CompleteResult completeResult) {
        String sb = "" +
                completeResult.data.xbssfilename;
        return sb;
    }

    /**
     * Fragment.getContext() is null while the fragment is detached, so callers such as the picker
     * dialog need an attached host.
     */
    private Context getAppContext() {
        return fragment.getContext();
    }

    private Activity getHostActivity() {
        return fragment.getActivity();
    }

    private String getStringRes(int resIdx) {
        return fragment.getString(resIdx);
    }

    /**
     * maxNum of 1 or less, including 0 from a missing "num", gives single selection with request
     * 17; larger values allow up to maxNum images with request 18. Both accept only JPEG and PNG.
     * The fragment parameter shadows the field.
     */
    private void openGallery(final Fragment fragment, int fileType, int maxNum, boolean isNeedCrop) {
        if (maxNum <= 1) {
            GalleryBuilder.with(fragment)
                    .mediaTypes(GalleryUtil.JPEG, GalleryUtil.PNG)
                    .maxCount(1)
                    .singleSelect()
                    .startForResult(17);
        } else {
            GalleryBuilder.with(fragment)
                    .mediaTypes(GalleryUtil.JPEG, GalleryUtil.PNG)
                    .maxCount(maxNum)
                    .startForResult(18);
        }
    }

    private View topView = null;
    private View bottomView = null;
    private View overlayView = null;
    private boolean initialized = false;

    // 用于标记当前图片是否是直接返回Bitmap
    private boolean directBitmapMode;

    private ImageView imageView = null;
    private TextView textView = null;
    /**
     * Released and set to null only in release.
     */
    private MessageCenterHelper requestHandle = null;

    /**
     * Zero means nothing is pending; onEvent replies only for a positive value and resets it to
     * zero afterwards.
     */
    private int pendingKey = 0;
    /**
     * Set once by dismissDelegate and never reset, so the delegate is disabled at most once per
     * instance.
     */
    private boolean delegateNotified = false;

    private boolean needShowEntrys = true;
    /**
     * Turned on by the fragment argument or by command 266. It gates dismissDelegate in the
     * constructor and the replies in onEvent.
     */
    private boolean meetByAccident = false;

    private int fromSource = 0;

}
