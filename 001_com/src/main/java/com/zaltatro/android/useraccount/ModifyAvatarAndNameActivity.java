/*
 * Lets the user edit their avatar and nickname, with a presenter that is chosen from the source
 * intent extra. readIntentExtras picks the presenter and attaches this activity as its view before
 * any views are set up. A new avatar goes from the album or camera, through the crop screen, to
 * presenter.uploadAvatar, and the presenter reports back through onAvatarUploadSuccess. Nickname
 * edits go to UserSignatureEditActivity and come back through onActivityResult. All flows share
 * the avatarUrl, nickName and source fields, and the onActivityResult request codes 11, 12, 13 and
 * NICKNAME_REQUESTCODE link each step to the next.
 */
package com.zaltatro.android.useraccount;

import android.content.ActivityNotFoundException;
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

import androidx.annotation.StringRes;

import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.musiczone.edit.UserSignatureEditActivity;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ModifyAvatarAndNameActivity extends ModifyInfoActivityBase
        implements View.OnClickListener, ProfileEditContract.ProfileEditView {

    /**
     * Extra keys read once in readIntentExtras; EXTRA_SOURCE decides the presenter, the tracking
     * events and the nickname click type, and EXTRA_USER_SEX is passed only to the source-2
     * presenter.
     */
    public static final String EXTRA_USER_AVATAR = "avatar";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_USER_NICK_NAME = "nick_name";
    public static final String EXTRA_USER_SEX = "sex";

    private ImageView avatarView;
    private ProfileEditContract.ProfileEditPresenter presenter;
    private String avatarUrl;
    private String nickName;
    private int source;
    private TextView nickNameView;
    /**
     * Request code for the nickname editor; onActivityResult handles it next to the avatar codes
     * 11, 12 and 13, so it must stay distinct from them.
     */
    public static final int NICKNAME_REQUESTCODE = 100;
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_user_avatar_and_name_activity);
        // Runs before initViews so that nickName and avatarUrl are already set when the views
        // first show them; it also attaches the presenter before any view exists.
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check for the case where the presenter was never set; detaching drops the view
        // reference that setPresenter attached.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    private void initViews() {
        // The title delegate must be enabled and initialised before the getTitleDelegate calls
        // below use it.
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("编辑资料");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);

        avatarView = (ImageView) findViewById(R.id.modify_user_avatar_image_view);
        nickNameView = (TextView) findViewById(R.id.modify_user_nick_name_text_view);
        findViewById(R.id.modify_user_avatar_container).setOnClickListener(this);
        findViewById(R.id.modify_user_nick_name_container).setOnClickListener(this);
        // A missing nickname extra leaves nickName null, and the label then shows empty text.
        nickNameView.setText(nickName);
        loadAvatar();
    }

    /**
     * Glide falls back to the default icon if loading fails, and an empty or null URL skips Glide
     * and shows the same icon at once.
     */
    private void loadAvatar() {
        if (!TextUtils.isEmpty(avatarUrl)) {
            com.bumptech.glide.Glide.with(this).load(avatarUrl).fitCenter().error(R.drawable.icon_user_image_default).into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.icon_user_image_default);
        }
    }

    private void readIntentExtras() {
        this.avatarUrl = getIntent().getStringExtra(EXTRA_USER_AVATAR);
        this.nickName = getIntent().getStringExtra(EXTRA_USER_NICK_NAME);
        this.source = getIntent().getIntExtra(EXTRA_SOURCE, 0);
        this.sex = getIntent().getIntExtra(EXTRA_USER_SEX, 0);
        // Sources 0 and 1 and any unknown value get a presenter built from source alone; only
        // source 2 also receives sex. For example, source 5 falls to default and behaves like
        // source 0.
        switch (source) {
            case 0:
                setPresenter(new ModifyInfoPresenter(source));
                break;
            case 1:
                setPresenter(new FanxingProfileEditPresenter(source));
                break;
            case 2:
                setPresenter(new KtvProfileEditPresenter(source, sex));
                break;
            default:
                setPresenter(new ModifyInfoPresenter(source));
                break;
        }
    }

    @Override
    public void showLoadingDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    /**
     * Storing the new path keeps avatarUrl current, so later loadAvatar calls show the uploaded
     * image.
     */
    @Override
    public void onAvatarUploadSuccess(String path) {
        this.avatarUrl = path;
        loadAvatar();
    }

    @Override
    public void onNickNameUploadSuccess(String nickName) {
        // Keeping the field current matters because onClick passes nickName to the editor as its
        // starting text.
        this.nickName = nickName;
        nickNameView.setText(this.nickName);
    }

    @Override
    public void showMessage(@StringRes int id) {
        ToastUtils.showToastRes(getApplicationContext(), id);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showTextToast(getApplicationContext(), msg);
    }

    @Override
    public void setPresenter(ProfileEditContract.ProfileEditPresenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // picked from the album
                case 11:
                    if (data != null) {
                        startCrop(data.getData());
                    }
                    break;
                // taken with the camera
                case 12:
                    // The capture path and flag are static state in CameraUtils; clearing the flag
                    // after starting the crop stops a later code-12 result from cropping the same
                    // old file again.
                    if (CameraUtils.photoTaken && FileUtils.isFileExist(CameraUtils.capturePath)) {
                        startCrop(Uri.fromFile(new FileHelper2(CameraUtils.capturePath)));
                        CameraUtils.photoTaken = false;
                    }
                    break;
                // cropped result
                case 13:
                    // The crop screen returns either the action "inline-data" with a file path in
                    // the "data" extra, or an action string that is parsed as a content Uri.
                    String inlineData = data.getAction();
                    Bitmap bitmap = null;
                    if (!TextUtils.isEmpty(inlineData)
                            && "inline-data".equals(data.getAction())) {
                        String filePath = data.getStringExtra("data");
                        if (!TextUtils.isEmpty(filePath)) {
                            bitmap = BitmapUtils2.decodeBitmap(filePath);
                        }
                    } else {
                        Uri uri = Uri.parse(inlineData);
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(
                                    getContentResolver(), uri);
                        } catch (FileNotFoundException e) {
                            if (DebugLog.isDebug) {
                                DebugLog.log(e.getMessage());
                            }
                        } catch (IOException e) {
                            if (DebugLog.isDebug) {
                                DebugLog.log(e.getMessage());
                            }
                        }
                    }
                    // The checks run after decoding; if either fails, the method returns and the
                    // decoded bitmap is dropped without upload.
                    if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.showToastRes(getActivity(), R.string.no_network);
                        return;
                    }
                    if (!LoginManager.isOnlineMode()) {
                        DisplayUtils.showOfflineDialog(getActivity());
                        return;
                    }
                    // A bitmap that failed to decode is reported to the user with a toast.
                    if (bitmap != null) {
                        presenter.uploadAvatar(bitmap);
                    } else {
                        showMessage("头像读取失败，请重试");
                    }
                    break;
                case NICKNAME_REQUESTCODE:
                    // The editor returns the new value under "nickName", not under the "data" key
                    // used to send it; the label changes here without a presenter call.
                    this.nickName = data.getStringExtra("nickName");
                    nickNameView.setText(this.nickName);
                    break;
            }
        }
    }

    private void startCrop(Uri uri) {
        // Asks for an 800 by 800 crop of the picked image; the result arrives in onActivityResult
        // as request code 13.
        Intent intent = CameraUtils.createIntent(ModifyAvatarAndNameActivity.this, CropImage.class);
        intent.putExtra("moduleId", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.setData(uri);
        startActivityForResult(intent, 13);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_user_avatar_container:
                // Only sources 0, 1 and 2 send a click event; any other source skips tracking but
                // still reaches the checks below.
                if (source == 0) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.DEFAULT_AVATAR_CLICK));
                } else if (source == 1) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.FANXING_AVATAR_CLICK));
                } else if (source == 2) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.KTV_AVATAR_CLICK));
                }

                // The same network and online checks run again after cropping, because the state
                // may change while the picker is open.
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToastRes(getActivity(), R.string.no_network);
                    return;
                }
                if (!LoginManager.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                showAvatarPickDialog();

                break;
            case R.id.modify_user_nick_name_container:
                // Starts at 6, so any source other than 1 or 2 sends the same click type as source
                // 0; source 1 sends 7 and source 2 sends 8.
                int clickType = 6;
                if (source == 0) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.DEFAULT_NICKNAME_CLICK));
                    clickType = 6;
                } else if (source == 1) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.FANXING_NICKNAME_CLICK));
                    clickType = 7;
                } else if (source == 2) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.KTV_NICKNAME_CLICK));
                    clickType = 8;
                }

                Intent intent = new Intent(getActivity(), UserSignatureEditActivity.class);
                intent.putExtra("clickType", clickType);
                // The editor gets the current nickname as its starting text, and its result comes
                // back under NICKNAME_REQUESTCODE.
                intent.putExtra("data", nickName);
                startActivityForResult(intent, NICKNAME_REQUESTCODE);
                break;
        }
    }

    private void showAvatarPickDialog() {

        // The labels and the values "0" and "1" are listed in the same order, so position 0 opens
        // the camera and position 1 opens the album in onItemClick.
        final OptionListDialog dialog = new OptionListDialog(context,
                new CharSequence[]{"拍照", "相册"}, new CharSequence[]{"0", "1"}, -1);
        dialog.setTitleText("修改头像");
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (position) {
                    case 0:
                        // The first Runnable checks for a camera and starts capture, showing a
                        // toast if no activity can handle it; the second only shows the
                        // camera-failure toast.
                        PermissionHandler.requestPermission(view.getContext(), "android.permission.CAMERA", R.string.kg_request_camera_notice, new Runnable() {

                                    @Override
                                    public void run() {
                                        if (DeviceUtils.hasCamera(context)) {
                                            try {
                                                CameraUtils.takePhoto(
                                                        ModifyAvatarAndNameActivity.this);
                                            } catch (ActivityNotFoundException e) {
                                                if (DebugLog.isDebug)
                                                    DebugLog.printException(e);
                                                ToastUtils.showToast(context, false,
                                                        "相机启动失败，稍后重试，或检测SD卡是否可用");
                                            }
                                        } else {
                                            ToastUtils.showToast(context, false, context.getString(R.string.kg_edit_information_select_camera_fail));
                                        }
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(context, false, context.getString(R.string.kg_edit_information_select_camera_fail));
                                    }
                                }
                        );
                        break;
                    case 1:
                        CameraUtils.openAlbum(ModifyAvatarAndNameActivity.this);
                        break;
                }
                // Runs for both options straight after the request, without waiting for the
                // permission or the picker to finish.
                dialog.dismiss();

            }
        });
        dialog.show();
    }
}
