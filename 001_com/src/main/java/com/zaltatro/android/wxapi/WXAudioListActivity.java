/*
 * Lists the songs of one playlist and shares the tapped song through WeixinShareHelper. onCreate
 * loads the playlist named by the "id" extra from PlaylistSongDao, converts each entry to a KGSong
 * for SongListAdapter, and keeps the intent extras. A tap shows a progress dialog and runs the
 * share on TaskExecutor. The screen then finishes with RESULT_OK on success, or shows a toast for
 * the failure codes. onNewIntent replaces the stored extras, so later shares use the newest
 * intent's data.
 */
package com.zaltatro.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.share.ShareProgressDialog;
import com.zaltatro.android.share.playlist.SongListAdapter;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class WXAudioListActivity extends AbsBaseActivity{

    public static final String KEY_ID = "id";
    private ShareProgressDialog shareProgressDialog = null;
    private ListView listView;
    private WeixinShareHelper shareSender;
    private Bundle intentExtras;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_audio_list);
        ((TextView)findViewById(R.id.common_title_text)).setText(R.string.weixin_song);
        findViewById(R.id.cb_selectall).setVisibility(View.GONE);
        shareProgressDialog = new ShareProgressDialog(this);
        listView = (ListView)findViewById(R.id.weixin_audio_list);
        // A missing extra gives -1, which is passed to the DAO unchanged.
        int id = getIntent().getIntExtra(KEY_ID, -1);
        
        shareSender = new WeixinShareHelper(this);
        List<KGPlaylistMusic> mSongData = PlaylistSongDao.getPlaylistSongs(id, "未知来源");
        final ArrayList<KGSong> songs = new ArrayList<KGSong>();
        // A null list from the DAO gives an empty song list instead of a crash.
        for (int i = 0; mSongData !=null && i < mSongData.size(); i++) {
            songs.add(mSongData.get(i).getMusic().toKGSong());
        }
        // Kept in a field instead of being read at tap time, because onNewIntent replaces it.
        intentExtras = getIntent().getExtras();
        SongListAdapter songListAdapter = new SongListAdapter(this, songs);
        listView.setAdapter(songListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // songs is the same list the adapter shows, so position maps directly to the
                // tapped song.
                final KGSong song = songs.get(position);
                shareProgressDialog.showProgress();
                // The share runs off the UI thread, so its toasts are posted back through
                // runOnUiThread.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ShareSong mShareSong = ShareSong.fromKGSong(song);
                        int ret = shareSender.shareSongWithBundle(intentExtras,mShareSong, null, false);
                        shareProgressDialog.hideProgress();
                        // Return 0 ends the screen with RESULT_OK, and 2 shows that the song
                        // cannot be shared. 1 and 3 show a network message; any other value only
                        // hides the dialog.
                        if(ret == 0){
                            setResult(RESULT_OK);
                            finish();
                        }else if(ret == 2){
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "该歌曲暂不支持分享操作", Toast.LENGTH_LONG).show();
                                }
                            });
                        }else if((ret == 1) ||
                                (ret == 3)){
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "网络问题请稍后再试", Toast.LENGTH_LONG).show();
                                }
                            });
                            
                        }
                    }
                });
            }
            
        });
        findViewById(R.id.common_title_back_button).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intentExtras = intent.getExtras();
    }

}
