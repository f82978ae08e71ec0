/*
 * Lets the user edit one property of a playlist passed in the fragment arguments: its name, its
 * cover image or the value stored through setBackgroundImage, chosen by the integer type 0, 1 or
 * 2. The title bar's OK button checks the text on the UI thread, shows a progress dialog and posts
 * a save message to SaveHandler. SaveHandler runs on the work looper and saves through
 * PlaylistModifyTask for list type 2, or straight to the local database otherwise. It reports back
 * by posting to ResultHandler, which dismisses the dialog, shows a toast and finishes the fragment
 * on success. For types 0 and 1, a TextWatcher trims the text to the byte limit as the user types.
 */
package com.zaltatro.android.musiczone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.mymusic.cloud.PlaylistModifyTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class PlayListEditInputFragment extends DelegateFragment {
    /**
     * Created in onActivityCreated on the UI thread, so the messages SaveHandler posts from the
     * work thread are handled there, where the dialog, toasts and finish can be touched.
     */
    protected ResultHandler resultHandler;
    private EditText editText;
    /**
     * Initial text from the arguments; for a rename it is also compared with the new text to
     * detect an unchanged name.
     */
    private String inputValue;
    private String title;
    /**
     * 0 edits the name, 1 the cover image, 2 the background image field; it selects both the
     * validation and the playlist setter used when saving.
     */
    private int type;
    private View layout;
    private SaveHandler saveHandler;
    private Playlist playlist;
    /**
     * Counted in bytes for types 0 and 1; setupInput raises it to 150 characters for type 2.
     */
    private int maxLength = 60;
    /**
     * Makes onFragmentResume post the keyboard focus only once.
     */
    private boolean firstResume = true;
    private String currentText;
    private TextWatcher textWatcher;
    /**
     * Set by the watcher when it had to trim the text, and read after the watcher is reattached to
     * decide on the warning toast.
     */
    private boolean overLimit = false;
    private boolean isAlbum = false;
    /**
     * The value 1 serves three roles: the save message code, the failure code sent to
     * ResultHandler, and the type that means cover image.
     */
    private final int editMode = 1;
    private final int createMode = 0;
    private final int renameMode = editMode;

    protected class SaveHandler extends Handler {
        public SaveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String output = editText.getText().toString();
                    // 名称限制
                    if (type == 0) {
                        // An unchanged name reports success at once, with no duplicate lookup and
                        // no write.
                        if (!TextUtils.isEmpty(inputValue) && inputValue.equals(output)) {
                            // 名字没有改动,不需要作任何修改
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                        // Duplicates are checked only among playlists of the same list type.
                        if (KGPlayListDao.hasPlaylistName(output, playlist.getListType())) {
                            Message m = new Message();
                            m.what = editMode;
                            m.obj = getContext().getString(R.string.tip_create_new_playlist_failure_Repeat);
                            resultHandler.sendMessage(m);
                            return;
                        }
                    }
                    // 歌单修改接口
                    if (playlist.getListType() == 2) {
                        int lovelistVer = CommonSettingPrefs.getInstance().getLovePlaylistVer();
                        PlaylistModifyTask task = new PlaylistModifyTask(lovelistVer, playlist);
                        // Only the field picked by type takes the new text; the other two resend
                        // the playlist's current values. Example: type 1 sends the current name,
                        // the new cover and the current background.
                        PlaylistModifyTask.ModifyResult result = task.modify(type == 0 ? output : playlist.getName(), type == editMode ? output : playlist.getCoverImage(), type == 2 ? output : playlist.getBackgroundImage());
                        // Only a result of "1" counts as success; a null result falls to the
                        // failure branch with empty toast text.
                        if (result != null && "1".equals(result.result)) {
                            // The count returned by the server is stored through setShareType
                            // before the playlist is written locally.
                            playlist.setShareType(result.count);
                            if (type == 0) {
                                playlist.setName(output);
                            } else if (type == editMode) {
                                playlist.setCoverImage(output);
                            } else if (type == 2) {
                                playlist.setBackgroundImage(output);
                            }
                            // 更新名称
                            KGPlayListDao.updatePlaylist(playlist);
                            // 发送通知给歌单列表
                            BroadcastUtils.send(new Intent(
                                    "com.zaltatro.viper.action.update_list_success_refresh"));
                            // 刷新收藏歌单列表
                            BroadcastUtils.send(new Intent("com.zaltatro.viper.add_net_fav_success"));
                            // A rename also updates the name stored by PlaylistDao under the same
                            // list id.
                            if (type == 0) {
                                PlaylistDao.updateListNameByListId(playlist.getPlaylistId(), playlist.getName());
                            }
                            resultHandler.sendEmptyMessage(0);
                        } else {
                            Message m = new Message();
                            m.what = editMode;
                            m.obj = result == null ? "" : result.text;
                            resultHandler.sendMessage(m);
                        }
                    } else {
                        // Other list types skip the server and the duplicate broadcasts and update
                        // the local database directly; ResultHandler's success case still sends
                        // the list refresh.
                        if (type == 0) {
                            playlist.setName(output);
                        } else if (type == editMode) {
                            playlist.setCoverImage(output);
                        } else if (type == 2) {
                            playlist.setBackgroundImage(output);
                        }
                        //更新名称
                        KGPlayListDao.updatePlaylist(playlist);
                        if (type == 0) {
                            PlaylistDao.updateListNameByListId(playlist.getPlaylistId(), playlist.getName());
                        }
                        resultHandler.sendEmptyMessage(0);
                    }
                    break;
            }
        }
    }

    protected class ResultHandler extends Handler {
        public ResultHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action.update_list_success_refresh"));
                    dismissProgressDialog();
                    CustomToast.showIconToast(KGApplication.getContext(), R.drawable.common_toast_succeed, "", 0).show();
                    finish();
                    break;
                // On failure the fragment stays open, so the user can change the text and tap OK
                // again.
                case 1:
                    dismissProgressDialog();
                    String text = (msg.obj == null ? "" : (String) msg.obj);
                    CustomToast.showIconToast(KGApplication.getContext(), R.drawable.common_toast_fail, text, 0).show();
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout is not attached here.
        return inflater.inflate(R.layout.common_input_edit_main, null);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // These argument keys must match the ones the caller uses exactly.
        inputValue = getArguments().getString("intputvalue");
        playlist = (Playlist) getArguments().getSerializable("playlist");
        title = getArguments().getString("title");
        type = getArguments().getInt("type");
        isAlbum = getArguments().getBoolean("isAlbum");

        enableTitleDelegate();
        initDelegates();

        if (isAlbum)
            getTitleDelegate().setTitle(getString(R.string.edit_my_album_list) + title);
        else
            getTitleDelegate().setTitle(getString(R.string.edit_my_playlist) + title);
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setOkVisible(true);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setOkListener(new TitleBarDelegate.OkListener() {
            @Override
            public void onOkClick(View v) {
                String output = editText.getText().toString();
                // 名称限制
                if (TextUtils.isEmpty(output.trim()) && type != 2) {
                    ToastUtils.showToast(getContext(), getString(R.string.kg_hint_new_playlist));
                    return;
                }

                // Type 2 counts characters, and its LengthFilter already caps it at 150; the other
                // types count bytes in the default charset. Example: on Android's UTF-8, 21 CJK
                // characters are 63 bytes, which is over 60 and rejected.
                if (type == 2) {
                    if (output.length() > maxLength) {
                        ToastUtils.showToast(getContext(), "" + title + "" + maxLength + "");
                        return;
                    }
                } else if (output.getBytes().length > maxLength) {
                    ToastUtils.showToast(getContext(), "" + title + "" + maxLength + "");
                    return;
                }

                showProgressDialog();
                // Dropping any pending save first means repeated taps leave only one save queued.
                saveHandler.removeMessages(editMode);
                saveHandler.sendEmptyMessage(editMode);
            }
        });
        // setupInput must run before the handlers are used, because SaveHandler reads editText;
        // saveHandler is assigned after the listener, which only reads it on a click.
        setupInput();
        saveHandler = new SaveHandler(getWorkLooper());
        resultHandler = new ResultHandler();
        getTitleDelegate().setSearchVisible(false);
    }

    private static class FocusRunnable implements Runnable {
        private WeakReference<PlayListEditInputFragment> fragmentRef = null;

        public FocusRunnable(PlayListEditInputFragment fragment) {
            fragmentRef = new WeakReference<PlayListEditInputFragment>(fragment);
        }

        @Override
        public void run() {
            PlayListEditInputFragment fragment = fragmentRef.get();
            // The weak reference lets the fragment be collected during the delay; isAlive skips
            // focusing a fragment that is already gone.
            if (fragment != null && fragment.isAlive()) {
                fragment.showInputAndFocus();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        if (firstResume) {
            if (editText != null) {
                // The 100 ms delay posts focus and the soft keyboard after the view is laid out.
                editText.postDelayed(new FocusRunnable(this), 100);
            }
            firstResume = false;
        }
    }

    private void showInputAndFocus() {
        if (editText != null) {
            showSoftInput();
            editText.requestFocus();
        }
    }

    private void setupInput() {
        layout = findViewById(R.id.common_input_layout);
        editText = (EditText) findViewById(R.id.common_input_edit);
        editText.setText(inputValue);
        // Type 2 gets a multi-line box of at least five lines, with the text at the top and a
        // 150-character filter instead of the byte watcher.
        if (type == 2) {
            layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            editText.setHint("");
            editText.setHintTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            editText.setMinLines(5);
            editText.setGravity(Gravity.TOP);
            maxLength = 150;
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            editText.setHint("");
            editText.setHintTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            editText.setSingleLine();
            textWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Each edit starts out not over the limit; afterTextChanged sets the flag
                    // again if it trims.
                    overLimit = false;
                    currentText = s.toString();
                    DebugLog.log("", " src : " + currentText + " start ：" + start + " count ：" + count
                            + " after : " + after);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    DebugLog.log("", s.toString() + s.length());
                    // Detaching the watcher keeps the DEL events and setText below from calling it
                    // again.
                    editText.removeTextChangedListener(textWatcher);
                    if (s.toString().getBytes().length > maxLength) {
                        // delete characters from the end until the byte length fits
                        int size = editText.getEditableText().length();
                        // The loop runs at most once per character, so it ends even if the text
                        // never fits.
                        for (; size > 0; size--) {
                            // Each DEL event removes the character before the cursor, and the byte
                            // length is checked again after each one.
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL));
                            String _s = editText.getEditableText().toString();
                            if (_s.getBytes().length > maxLength) {
                                continue;
                            } else {
                                currentText = _s;
                                DebugLog.log("", currentText);
                                // The trimmed text is set again and the cursor moved to its end.
                                editText.setText(currentText);
                                editText.setSelection(currentText.length());
                                break;
                            }
                        }
                        overLimit = true;
                    }
                    editText.addTextChangedListener(textWatcher);
                    // getContext can be null once the fragment is detached, so the toast is
                    // skipped then.
                    if (overLimit && getContext() != null) {
                        ToastUtils.showToast(getContext(), "输入字数超过限制");
                    }
                }
            };
            editText.addTextChangedListener(textWatcher);
        }
        // Puts the cursor after the initial text for every type.
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Both overrides return false, so this fragment reports to its host that it has no menu and no
     * playing bar.
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
