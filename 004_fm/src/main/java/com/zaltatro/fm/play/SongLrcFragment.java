/*
 * Shows the full lyric text of the current song of the radio entry passed in through the
 * arguments. onActivityCreated checks for a song and lyric URL, then posts MSG_GET_LRC to the
 * background handler. That handler uses a cached .krc or .lrc file under the cache lyric
 * directory, or downloads one, parses it with the matching parser, joins the words into lines, and
 * posts a success, no-lyric or network-error message. handleUiMessage turns those messages into
 * the lyrics, placeholder or retry views. The fragment also clears the menu-key window flag while
 * it exists and dims its background once the enter animation ends.
 */
package com.zaltatro.fm.play;

import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.parser.KrcParser;
import com.zaltatro.framework.lyric.parser.LrcParser;
import com.zaltatro.modulefm.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class SongLrcFragment extends FmBaseWorkerFragment implements View.OnClickListener {
    /**
     * MSG_GET_LRC goes to the background handler; the other three codes go to the UI handler as
     * the result of that work.
     */
    private static final int MSG_GET_LRC = 512;
    private static final int MSG_GET_LRC_SUCCESS = 513;
    private static final int MSG_GET_LRC_NO_LRC = 514;
    private static final int MSG_GET_LRC_NET_ERROR = 515;
    private TextView mTvLrc;
    private ImageButton mBack;
    private TextView mTitle;
    private View mLoadingLayout;
    private View mRefreshLayout;
    private com.zaltatro.fm.play.lyric.LyricDataDownloader mLyricDataDownloader;
    private String mLrcUrl;
    private String mLrc;
    private View mViewBg;
    private View mLrcLayout;
    private KGSong mSongEntry;
    private RadioEntry mRadioEntry;
    
    /**
     * onActivityCreated dereferences the radio entry without a check, so the fragment must be
     * created here with a non-null entry.
     */
    public static SongLrcFragment newInstance(RadioEntry radioEntry) {
        SongLrcFragment f = new SongLrcFragment();
        Bundle b = new Bundle();
        b.putParcelable("radio_entry", radioEntry);
        f.setArguments(b);
        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            mRadioEntry = (RadioEntry) b.getParcelable("radio_entry");
        }
    }
    
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_fragment_song_lrc, container, false);
        initView(v);
        return v;
    };
    
    private void initView(View v) {
        mViewBg = v.findViewById(R.id.fm_song_lrc_bg);
        mTvLrc = (TextView) v.findViewById(R.id.fm_song_lrc_text);
        mLoadingLayout = v.findViewById(R.id.fm_lrc_loading_layout);
        mRefreshLayout = v.findViewById(R.id.fm_lrc_refresh_layout);
        
        mBack = (ImageButton) v.findViewById(R.id.fm_play_title_back_image);
        mTitle = (TextView) v.findViewById(R.id.fm_common_title_txt);
        
        if(mRadioEntry != null) {
            mTitle.setText(mRadioEntry.getName());
        } else {
            mTitle.setText("查看歌词");
        }
        
        mLrcLayout = v.findViewById(R.id.fm_lrc_layout);
        // The background consumes every touch, so touches do not reach the views beneath this
        // fragment.
        mViewBg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					DataCollector.getForeCollector().onTouch(v, event);
				} catch (Throwable e) {
				}
				return consumeTouch(v, event);
			}
			
		});
        mRefreshLayout.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }
    
    public boolean consumeTouch(View v,MotionEvent event) {
		return true;
	}
    
    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideVirtualMenu();
        
        // mSongEntry is set only here, and the background work and the refresh click rely on it
        // being non-null.
        mSongEntry = mRadioEntry.getCurrentSong();
        if(mSongEntry == null) {
            mTvLrc.setText("暂无歌词");
            return ;
        }
        
        mLrcUrl = mSongEntry.getLrcUrl();
        // Without a lyric URL no background work is started, and the loading view is never shown.
        if(StringUtils.isEmpty(mLrcUrl)) {
            mTvLrc.setText("暂无歌词");
            return ;
        }
        
        showLoadingView();
        sendEmptyBackgroundMessage(MSG_GET_LRC);
    }
    
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation animation;
        
        if(nextAnim == 0) {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            // On exit, the background alpha is zeroed at once, so the dim overlay does not fade
            // along with the exit animation.
            if(!enter) {
                if(mViewBg!=null){
                    if(mViewBg.getBackground()!=null){
                        mViewBg.getBackground().setAlpha(0);
                    }
                }
            }
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    if(enter) {
                        if(mViewBg!=null){
                            // The dim color is applied only after the enter animation ends;
                            // 0x40000000 is black with alpha 0x40 out of 0xFF.
                            mViewBg.setBackgroundColor(0x40000000);
                        }
                    } 
                }
            });
        }
        
        return animation;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        showVirtualMenu();
    }
    
    private void showLoadingView() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
        mLrcLayout.setVisibility(View.GONE);
    }
    
    private void showRefreshView() {
        mLoadingLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        mLrcLayout.setVisibility(View.GONE);
    }
    
    private void showMainView() {
        mLoadingLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mLrcLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * The flag is looked up by reflection; where the field does not exist, the exceptions are
     * swallowed and the window is left unchanged. showVirtualMenu undoes this in onDestroy.
     */
    private void hideVirtualMenu() {
        try {
            mActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
    }
    
    private void showVirtualMenu() {
        try {
            mActivity.getWindow().addFlags(
                    WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
    }
    
    public void onClickImplOnSongLrcFragment(View v) {
        int viewId = v.getId();
        // The refresh view appears only after a network error, which implies mSongEntry and
        // mLrcUrl were already set, so retrying here can rely on them.
        if(viewId == R.id.fm_lrc_refresh_layout) {
            showLoadingView();
            sendEmptyBackgroundMessage(MSG_GET_LRC);
        }
        if(viewId == R.id.fm_play_title_back_image) {
            this.getFragmentManager().popBackStack();
        }
    }
    
    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch(msg.what) {
            case MSG_GET_LRC: {
                // The cache file name is singer-song-id, for example "A-B-42", without an
                // extension; the extension is chosen below.
                StringBuilder sb = new StringBuilder();
                sb.append(mSongEntry.getSingerName()).append("-");
                sb.append(mSongEntry.getSongName()).append("-");
                sb.append(mSongEntry.getSongId());
                
                File f = mActivity.getCacheDir();
                String absolutePath = f.getAbsolutePath();
                String dir = absolutePath + "/lyric/";
                String lyricFilePath = dir + sb.toString();
                // The name comes from song metadata. If separators or ".." segments in it resolve
                // outside the lyric directory, the result is reported as no lyrics, and no file is
                // read or written.
                if (!isInsideDir(dir, lyricFilePath)) {
                    mUiHandler.removeMessages(MSG_GET_LRC_NO_LRC);
                    mUiHandler.sendEmptyMessage(MSG_GET_LRC_NO_LRC);
                    break;
                }
                
                boolean hasHis = false;
                // A cached .krc is preferred over a .lrc with the same base name.
                if (FileUtils.isExist(lyricFilePath + ".krc")) {
                    hasHis = true;
                    lyricFilePath = lyricFilePath + ".krc";
                } else if(FileUtils.isExist(lyricFilePath + ".lrc")) {
                    hasHis = true;
                    lyricFilePath = lyricFilePath + ".lrc";
                }
                if(!hasHis) {
                    FileUtils.createDirectory(dir);
                    mLyricDataDownloader = new com.zaltatro.fm.play.lyric.LyricDataDownloader(mLrcUrl, sb.toString(), dir);
                    try {
                        // The downloader returns the saved file path. Any exception becomes a
                        // network error, which leads to the retry view rather than the
                        // placeholder.
                        lyricFilePath = mLyricDataDownloader.download();
                    } catch (Exception e) {
                        mUiHandler.removeMessages(MSG_GET_LRC_NET_ERROR);
                        mUiHandler.sendEmptyMessage(MSG_GET_LRC_NET_ERROR);
                        e.printStackTrace();
                        break;
                    } 
                }
                if(StringUtils.isEmpty(lyricFilePath)) {
                    mUiHandler.removeMessages(MSG_GET_LRC_NO_LRC);
                    mUiHandler.sendEmptyMessage(MSG_GET_LRC_NO_LRC);
                    break;
                }
                
                LyricInfo lyric;
                // Locale.US keeps the case folding of the extension independent of the device
                // language.
                String lowerString = lyricFilePath.toLowerCase(Locale.US);
                if (lowerString.endsWith(".krc")) {
                    lyric = new KrcParser().parse(lyricFilePath);
                } else if (lowerString.endsWith(".lrc")) {
                    lyric = new LrcParser().parse(lyricFilePath);
                } else {
                    // Files with an unknown extension or an empty or unparsable result are
                    // deleted, so the next attempt downloads again instead of reusing them.
                    FileUtils.deleteFile(lyricFilePath);
                    mUiHandler.removeMessages(MSG_GET_LRC_NO_LRC);
                    mUiHandler.sendEmptyMessage(MSG_GET_LRC_NO_LRC);
                    break;
                }
                if (lyric == null || lyric.lyricContent == null) {
                    FileUtils.deleteFile(lyricFilePath);
                    mUiHandler.removeMessages(MSG_GET_LRC_NO_LRC);
                    mUiHandler.sendEmptyMessage(MSG_GET_LRC_NO_LRC);
                    break;
                }
                // Each row holds one line's word pieces; they are concatenated and followed by a
                // newline.
                String[][] lyricArrStringArr = lyric.lyricContent.getWords();
                StringBuilder lyricStringBuilder = new StringBuilder();
                for (int i = 0; i < lyricArrStringArr.length; i++) {
                    for (int j = 0; j < lyricArrStringArr[i].length; j++) {
                        lyricStringBuilder.append(lyricArrStringArr[i][j]);
                    }
                    lyricStringBuilder.append("\n");
                }
                
                // mLrc is written on the background thread and read by the UI handler only after
                // the success message.
                mLrc = lyricStringBuilder.toString();
                if (StringUtils.isEmpty(mLrc)) {
                    FileUtils.deleteFile(lyricFilePath);
                    mUiHandler.removeMessages(MSG_GET_LRC_NO_LRC);
                    mUiHandler.sendEmptyMessage(MSG_GET_LRC_NO_LRC);
                    break;
                }
                
                // Removing any pending message of the same kind first leaves at most one of it
                // queued.
                mUiHandler.removeMessages(MSG_GET_LRC_SUCCESS);
                mUiHandler.sendEmptyMessage(MSG_GET_LRC_SUCCESS);
                break;
            }
        }
    }
    
    /**
     * Compares canonical paths and requires a separator after the base, so "/cache/lyric" does not
     * contain "/cache/lyricX" or the directory itself; an IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String basePath = new File(dir).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    @Override
    protected void handleUiMessage(Message msg) {
        switch(msg.what) {
            case MSG_GET_LRC_NET_ERROR: {
                showRefreshView();
                break;
            }
            // The main view is shown with the placeholder text, not the retry view, because
            // retrying would find no lyrics again.
            case MSG_GET_LRC_NO_LRC: {
                showMainView();
                mTvLrc.setText("暂无歌词");
                break;
            }
            case MSG_GET_LRC_SUCCESS: {
                mTvLrc.setText(mLrc);
                showMainView();
                break;
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Tracking errors are swallowed so the refresh and back handling still run.
		try {
			DataCollector.getForeCollector().onClick(v);
		} catch (Throwable e) {
		}
		onClickImplOnSongLrcFragment(v);
	}
}
