/*
 * Edits a cloud playlist's name, description, tags and cover. The name, description and tag rows
 * open editing fragments with the playlist in their arguments, and the cover row offers camera,
 * album or a recommended icon. An image from the camera or album goes through a crop activity
 * (request 13). messageHandler then shows it and passes it to CoverUploadHandler on the looper
 * from getWorkLooper, which saves it as JPEG, uploads it or copies it locally, and reports success
 * or failure back to messageHandler. The two handlers share the playlist, coverPath and iconUrl
 * fields, and onFragmentResume reloads the text and tags from playlist each time the screen
 * returns.
 */
package com.zaltatro.android.musiczone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.menu.GetPhotoDialog;
import com.zaltatro.android.app.dialog.menu.SearchPhotoDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.ImageViewBitmapCallback;
import com.zaltatro.android.mymusic.playlist.MyCloudPlayListRecommendIconFragment;
import com.zaltatro.android.musiczone.playlist.PlaylistIconUploader;
import com.zaltatro.android.netmusic.bills.widget.TagLayout;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MyCloudPlayListEditFragment extends DelegateFragment implements View.OnClickListener {

    private View playlistInfoContainer;
    private ImageView coverImage;

    private TextView nameText;
    private View descLayout;
    private KGTransTextView descText;
    private TagLayout tagLayout;

    private TextView nameTitle;
    private TextView descTitle;

    private View tagsContainer;

    private int playlistId;
    private Playlist playlist;

    private Bitmap coverBitmap;

    private CoverUploadHandler coverUploadHandler;

    private String coverPath;

    private GetPhotoDialog iconChoiceDialog;

    private Menu menu;

    private String iconUrl;

    private boolean isAlbum = false;

    private ArrayList<String> tags = new ArrayList<String>();

    /**
     * typeDefault and typeCustom share the value 0; mediaType is compared with 0 for description
     * editing, and listType with typeUser (2) to choose between uploading and a local copy.
     */
    private final int typeDefault = 0;
    private final int typeCustom = 0;
    private final int typeAlbum = 1;
    private final int typeUser = 2;
    private final int typeSystem = 3;
    private final int typeRecommend = 4;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. what 0 carries a cropped bitmap, 1 and 2 report upload success or
     * failure, and 3 and 4 only show toasts.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    coverBitmap = (Bitmap) msg.obj;
                    if (coverBitmap != null)
                        coverImage.setImageBitmap(coverBitmap);
                    else
                        coverImage.setImageResource(R.drawable.playlist_zone_default_icon);
                    // The same bitmap goes to the worker-side handler, so saving and uploading
                    // happen off this handler's thread while the progress dialog is up; case 1 or
                    // 2 dismisses it.
                    coverUploadHandler.obtainMessage(0, msg.obj).sendToTarget();
                    showProgressDialog();
                    break;
                case 1:
                    dismissProgressDialog();
                    CustomToast.showIconToast(KGApplication.getContext(), R.drawable.common_toast_succeed, "歌单封面图修改成功", 0).show();
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.add_net_fav_success"));
                    break;
                case 2:
                    dismissProgressDialog();
                    // obj is null when the uploader returned no result at all; it holds the
                    // server's error text when the status was not "1".
                    String errMsg = (String) msg.obj;
                    if (errMsg == null) errMsg = "封面图上传失败";
                    showToast(errMsg);
                    CustomToast.showIconToast(KGApplication.getContext(), R.drawable.common_toast_fail, "封面图上传失败", 0).show();

                    // On failure the preview goes back to the default icon, even though
                    // coverBitmap still refers to the rejected image.
                    coverImage.setImageResource(R.drawable.playlist_zone_default_icon);

                    break;
                case 3:
                    CustomToast.showIconToast(KGApplication.getContext(), R.drawable.common_toast_succeed, "设置推荐封面成功", 0).show();
                    break;

                case 4:
                    CustomToast.showIconToast(KGApplication.getContext(), R.drawable.common_toast_fail, "设置推荐封面失败", 0).show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycloudlist_edit_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupTitle must run first because it reads isAlbum from the arguments, and initViews
        // uses isAlbum to choose the row titles.
        setupTitle();
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.action_playlist_recommend_icon_save_success");

        // The receiver is registered locally here and unregistered in onDestroyView, so it only
        // lives while this view exists.
        BroadcastUtils.registerLocal(saveSuccessReceiver, filter);
    }

    public void initViews() {
        // Must exist before messageHandler can receive a what 0 message, because case 0 forwards
        // to it unconditionally.
        coverUploadHandler = new CoverUploadHandler(getWorkLooper());

        // Bundle.getInt yields 0 if "playlistId" is absent, and that id then goes to the database
        // lookup.
        playlistId = getArguments().getInt("playlistId");
        playlist = KGPlayListDao.getPlaylistById(playlistId);
        // With no stored playlist, a blank one with empty name, description and icon template is
        // used instead, so the views below can still be filled.
        if (playlist == null) {
            playlist = new Playlist();
            playlist.setName("");
            playlist.setBackgroundImage("");
            playlist.setIconUrlTemplate("");
            if (DebugLog.DEBUG) {
                DebugLog.log("列表ID传入有误--查询不到对应的列表故意抛出异常测试");
            }
        }

        playlistInfoContainer = findViewById(R.id.playlist_info_module_container);
        coverImage = (ImageView) findViewById(R.id.playlist_pix_imageview);

        nameText = (TextView) findViewById(R.id.playlist_name_text);
        View nameTextLayout = findViewById(R.id.playlist_name_text_layout);

        tagLayout = (TagLayout) findViewById(R.id.mycloud_list_edit_tag_layout);

        descText = (KGTransTextView) findViewById(R.id.playlist_desc_textview);
        descLayout = findViewById(R.id.playlist_desc_layout);

        int mediaType = playlist.getMediaType();

        // only self-created playlists allow editing the description
        if (mediaType != typeDefault) {
            // Only the click and pressed look are removed here; setOnClickListener further down
            // makes descLayout clickable again, which is why onClick checks mediaType a second
            // time.
            descLayout.setClickable(false);
            descLayout.setBackgroundDrawable(null);
            descText.setPressedAlpha(1);
        }

        tagsContainer = findViewById(R.id.playlist_tags_module_container);
        // The tag section and its divider are hidden, but tags are still parsed, the tag layout is
        // still filled and the container still gets a click listener.
        tagsContainer.setVisibility(View.GONE);
        findViewById(R.id.playlist_tags_module_divider).setVisibility(View.GONE);

        nameTitle = (TextView) findViewById(R.id.playlist_name_title);
        descTitle = (TextView) findViewById(R.id.playlist_desc_title);

        if (isAlbum) {
            nameTitle.setText(getString(R.string.my_album_list));
            descTitle.setText(getString(R.string.my_album_list_descri));
        } else {
            nameTitle.setText(getString(R.string.my_playlist));
            descTitle.setText(getString(R.string.my_playlist_descri));
        }


        playlistInfoContainer.setOnClickListener(this);


        nameText.setText(playlist.getName());
        // The description text is read from getBackgroundImage, and tags are read from
        // getCoverImage as a comma-separated string.
        descText.setText(playlist.getBackgroundImage());
        descText.setClickable(false);
        descLayout.setOnClickListener(this);
        nameTextLayout.setOnClickListener(this);

        tagsContainer.setOnClickListener(this);

        menu = DisplayUtils.createMenu(getContext());

        // One photo dialog is built per view and reused on every cover click; its choices go to
        // iconChoiceListener.
        iconChoiceDialog = new GetPhotoDialog(getContext(), null, true);
        iconChoiceDialog.setTitle(R.string.title_take_photo);
        iconChoiceDialog.setOnSelectListener(iconChoiceListener);

        // The default icon is shown first, so the cover stays at the default when no stored icon
        // can be decoded.
        coverImage.setImageResource(R.drawable.playlist_zone_default_icon);

        // For listType 1, getIconUrl(-1) is decoded directly as a file path; other types resolve
        // the size-76 icon through StringUtils.resolveIconPath before decoding.
        if (playlist.getListType() == 1) {
            if (!TextUtils.isEmpty(playlist.getIconUrl(-1))) {
                coverBitmap = ImageUtil.decodeFile(playlist.getIconUrl(-1));
                if (coverBitmap != null) {
                    coverImage.setImageBitmap(coverBitmap);
                }
            }

        } else {
            if (!TextUtils.isEmpty(playlist.getIconUrl(76))) {
                String iconPath = StringUtils.resolveIconPath(playlist.getIconUrl(76), 76);
                if (iconPath != null) {
                    coverBitmap = ImageUtil.decodeFile(iconPath);
                    if (coverBitmap != null) {
                        coverImage.setImageBitmap(coverBitmap);
                    }
                }
            }
        }

        // Title-bar menu entries are hidden, which matches hasMenu returning false.
        getTitleDelegate().setMenuVisible(false);

        // Example: "rock,,pop" splits into "rock", "" and "pop", and the empty piece is skipped,
        // leaving two tags; an empty string splits into one empty piece, leaving no tags.
        String[] tagsArray = playlist.getCoverImage().split(",");

        for (int i = 0; i < tagsArray.length; i++) {
            if (!TextUtils.isEmpty(tagsArray[i])) tags.add(tagsArray[i]);
        }

        refreshTags();

        // Kept so choice 2 in the photo dialog can pass its md5 as currenticonName; loadCover
        // later replaces it with a cache file path.
        iconUrl = playlist.getIconUrl(-1);

    }

    public void setupTitle() {
        enableTitleDelegate();
        initDelegates();

        // isAlbum only switches the title and row labels and is forwarded to the name editor.
        isAlbum = getArguments().getBoolean("isAlbum");
        if (isAlbum) {
            this.getTitleDelegate().setTitle(getString(R.string.edit_my_album_list));
        } else {
            this.getTitleDelegate().setTitle(getString(R.string.edit_my_playlist));
        }

        this.getTitleDelegate().setBackVisibility(android.view.View.GONE);
    }


    private SearchPhotoDialog.OnSelectListener iconChoiceListener = new SearchPhotoDialog.OnSelectListener() {
        @Override
        public void onSelect(int id) {
            // 0 opens the camera (result 12), 1 the album (result 11), and 2 the recommended icon
            // screen; other ids do nothing.
            switch (id) {
                case 0:
                    CameraUtils.takePhoto(MyCloudPlayListEditFragment.this);
                    break;
                case 1:
                    CameraUtils.openAlbum(MyCloudPlayListEditFragment.this);
                    break;
                case 2:

                    // The recommended icon screen is opened only when an SD card is present;
                    // otherwise a toast explains that the cover cannot be set.
                    if (DisplayUtils.hasSDCard()) {

                        Bundle bundle = new Bundle();
                        bundle.putLong("uid", UserVipHelper.getLoginUserId());
                        // currenticonName is added only when iconUrl is known, and rid only when a
                        // playlist is loaded, so the target fragment may receive neither.
                        if (iconUrl != null)
                            bundle.putString("currenticonName", StringUtils.md5(iconUrl));
                        if (playlist != null)
                            bundle.putInt("rid", playlist.getPosition());
                        startFragment(MyCloudPlayListRecommendIconFragment.class, bundle);

                    } else {
                        showToast("SD卡不存在，无法设置封面");
                    }

                    // The trace task is sent for choice 2 whether or not the SD card check passed.
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                            EasyTraceIds.SET_COVER_ICON).setSource(getSourcePath()));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Every click is reported before branching, including clicks on the description row that
        // are refused below.
        ClickEventTrace.reportPlaylistInfo(id, getSourcePath(), playlist);

        if (id == R.id.playlist_info_module_container) {
            if (iconChoiceDialog != null) iconChoiceDialog.show();
        } else if (id == R.id.playlist_name_text_layout) {
            Bundle bundle = new Bundle();
            // type 0 marks a name edit and type 2 a description edit; both pass the playlist
            // object and the currently shown text.
            bundle.putString("intputvalue", nameText.getText().toString());
            bundle.putString("title", "名称");
            bundle.putInt("type", 0);
            bundle.putSerializable("playlist", playlist);
            bundle.putBoolean("isAlbum", isAlbum);
            startFragment(PlayListEditInputFragment.class, bundle);
        } else if (id == R.id.playlist_desc_layout) {
            int mediaType = playlist.getMediaType();

            // Non-zero media types only log and return, because descLayout is clickable again
            // after its listener was set.
            if (mediaType != 0) {
                DebugLog.log("playlistEditLog", "only the playlist created by myself can modify desc");
                return;
            }

            Bundle args = new Bundle();
            args.putString("intputvalue", descText.getText().toString());
            args.putString("title", "描述");
            args.putInt("type", 2);
            args.putSerializable("playlist", playlist);

            startFragment(PlayListEditInputFragment.class, args);


        } else if (id == R.id.playlist_tags_module_container) {

            Bundle bundle = new Bundle();
            bundle.putSerializable("playlist", playlist);
            // The live tags list is passed, so it holds what was last parsed from getCoverImage.
            bundle.putStringArrayList("tags", tags);

            startFragment(PlaylistTagsEditFragment.class, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the cover decoded in initViews or picked by the user; bitmaps shown by loadCover
        // are not held in coverBitmap and are not recycled here.
        if (coverBitmap != null)
            coverBitmap.recycle();

        // Pairs with the registerLocal call in onActivityCreated.
        BroadcastUtils.unregisterReceiver(saveSuccessReceiver);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        nameText.setText(playlist.getName());
        descText.setText(playlist.getBackgroundImage());

        // Cleared before parsing again, otherwise each resume would append the same tags a second
        // time.
        tags.clear();

        String[] tagsArray = playlist.getCoverImage().split(",");

        for (int i = 0; i < tagsArray.length; i++) {
            if (!TextUtils.isEmpty(tagsArray[i])) tags.add(tagsArray[i]);
        }

        refreshTags();
    }

    /**
     * Runs on the looper given to its constructor (getWorkLooper in initViews), so the file
     * writes, network upload and database updates stay off messageHandler's thread.
     */
    public class CoverUploadHandler extends Handler {

        public CoverUploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each cover is written to a fresh temp path as JPEG before it is uploaded or
                    // copied.
                    coverPath = StringUtils.generateTempName();
                    ImageUtil.saveBitmap((Bitmap) msg.obj, coverPath, Bitmap.CompressFormat.JPEG);
                    // Only typeUser (2) lists are uploaded, keyed by getPosition; every other list
                    // type just gets a local copy of the image.
                    if (playlist.getListType() == typeUser) {
                        PlaylistIconUploader pu = new PlaylistIconUploader();
                        PlaylistIconUploader.UploadResult ret = pu.uploadIcon(playlist.getPosition(), new FileHelper2(coverPath));
                        if (ret != null) {
                            // Status "1" means success: the database row and iconUrl take the
                            // returned icon, messageHandler shows the success toast, and a refresh
                            // broadcast goes out.
                            if ("1".equals(ret.status)) {
                                KGPlayListDao.updateIconByListId(playlist.getPosition(), ret.icon);
                                iconUrl = ret.icon;
                                messageHandler.sendEmptyMessage(1);
                                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.update_list_success_refresh"));
                            } else {
                                Message clientMsg = new Message();
                                clientMsg.what = 2;
                                clientMsg.obj = ret.error;
                                messageHandler.sendMessage(clientMsg);
                            }
                        } else {
                            // A null result sends what 2 with no text, so messageHandler falls
                            // back to its default failure message.
                            messageHandler.sendEmptyMessage(2);
                        }
                    } else {
                        // The copy lands in COVER_SAVE_DIR under a name built from
                        // System.currentTimeMillis(), then the playlist's icon template and
                        // database row (by row id) point to that copy.
                        String destpath = CommonConstants.COVER_SAVE_DIR + "list_" + System.currentTimeMillis()
                                + ".jpg";
                        FileUtils.copyFile(coverPath, destpath);
                        playlist.setIconUrlTemplate(destpath);
                        KGPlayListDao.updateIconByRowId(playlist.getPlaylistId(), destpath);
                        messageHandler.sendEmptyMessage(1);
                    }
                default:
                    break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for all request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // picked from the album
                case 11: {
                    if (data == null)
                        return;
                    // The picked image's Uri goes to CropImage, and its result returns as request
                    // 13.
                    Intent intent = CameraUtils.createIntent(getContext(), CropImage.class);
                    intent.setData(data.getData());
                    startActivityForResult(intent, 13);
                }

                break;

                // taken with the camera
                case 12: {
                    // If no capture file exists at CameraUtils.capturePath, nothing happens and
                    // the crop step is skipped.
                    boolean tempPathExist = FileUtils.fileExists(CameraUtils.capturePath);
                    if (tempPathExist) {
                        Intent cropIntent = CameraUtils.createIntent(getContext(), CropImage.class);
                        cropIntent.setData(Uri.fromFile(new FileHelper2(CameraUtils.capturePath)));
                        startActivityForResult(cropIntent, 13);
                        CameraUtils.photoTaken = false;
                    }
                }

                break;

                // result of the crop screen
                case 13: {
                    // The cropped image arrives in one of two ways: the action "inline-data" with
                    // a file path in the "data" extra, or the action string itself as an image
                    // Uri.
                    if (data == null)
                        return;

                    String action = data.getAction();
                    Bitmap bitmap = null;

                    if (!TextUtils.isEmpty(action)
                            && "inline-data".equals(action)) {
                        String file = data.getStringExtra("data");
                        if (!TextUtils.isEmpty(file)) {
                            bitmap = BitmapUtils2.decodeFile(file);
                        }
                    } else {
                        // Any other action is parsed as a Uri and read through MediaStore; read
                        // errors are only logged in debug builds, leaving bitmap null.
                        Uri iconUri = Uri.parse(action);

                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), iconUri);
                        } catch (FileNotFoundException e) {
                            if (DebugLog.DEBUG)
                                DebugLog.logError(e.getMessage());
                        } catch (IOException e) {
                            if (DebugLog.DEBUG)
                                DebugLog.logError(e.getMessage());
                        }
                    }

                    // Only a decoded bitmap starts the what 0 path (show, save, upload or copy); a
                    // failed decode changes nothing.
                    if (bitmap != null) {
                        messageHandler.obtainMessage(0, bitmap).sendToTarget();
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Wraps each tag string in a Playlist.PlaylistTag and replaces the layout's whole list, so an
     * empty tags list clears the layout.
     */
    private void refreshTags() {

        ArrayList<Playlist.PlaylistTag> playlistTags = new ArrayList<Playlist.PlaylistTag>();

        for (int i = 0; i < tags.size(); i++) {
            Playlist.PlaylistTag tag = new Playlist.PlaylistTag();
            tag.setTagName(tags.get(i));
            playlistTags.add(tag);
        }

        tagLayout.setTagList(playlistTags);
    }

    private BroadcastReceiver saveSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again here, though the filter registers only this one action.
            if ("com.zaltatro.viper.action.action_playlist_recommend_icon_save_success".equals(action)) {
                String iconUrl = intent.getStringExtra("iconurl");
                // An empty or missing "iconurl" extra is ignored, and the current cover stays as
                // it is.
                if (!TextUtils.isEmpty(iconUrl)) {
                    loadCover(iconUrl);
                }

            }
        }
    };

    private void loadCover(String iconUrl) {
        ImageLoader l = new ImageLoader(getContext());
        // Reset to the default icon before loading, so a failed or missing load leaves the default
        // showing.
        coverImage.setImageResource(R.drawable.playlist_zone_default_icon);
        try {
            // Example: ".../{size}/a.jpg" becomes ".../150/a.jpg"; a URL without "{size}" is used
            // unchanged.
            String s = iconUrl.replace("{size}", "150");

            // iconUrl now holds a local cache path (IMAGE_CACHE_DIR plus the md5 of the sized
            // URL), and choice 2 later hashes that path instead of the original URL.
            this.iconUrl = CommonConstants.IMAGE_CACHE_DIR + StringUtils.md5(s);
            Bitmap bitmap = l.loadBitmap(s, this.iconUrl, new ImageViewBitmapCallback(coverImage) {
            });
            // loadBitmap may return null, in which case the default icon is shown; a returned
            // bitmap is passed through ImageUtil.formatIcon before display.
            if (bitmap == null) {
                coverImage.setImageResource(R.drawable.playlist_zone_default_icon);
            } else {
                bitmap = ImageUtil.formatIcon(bitmap);
                coverImage.setImageBitmap(bitmap);
            }

        } catch (Exception e) {
            // Any exception is only printed, leaving the default icon set above in place.
            e.printStackTrace();
        }
    }

}
