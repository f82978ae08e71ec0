/*
 * Gathers songs into a batch for a fee-data refresh, flushing when 1000 proxies are queued or when
 * the main-thread timer has fired four times. addErrorMusic turns songs into FeeProxy objects and
 * appends them. checkOrWait is called both after an add and on each timer tick, and either hands a
 * copy of the list to FeesDataUpdater or schedules another 2500 ms tick. The list and waitCount
 * are guarded by the class-level lock, which all instances share.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxy;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxyFactory;
import com.zaltatro.framework.weakref.StaticHandler;

import java.util.ArrayList;
import java.util.List;

public class CloudErrorCheckDelegate{
	private static int batchSize = 1000;
    private int waitCount;
    
    private StaticHandler.MessageListener messageCallback = new StaticHandler.MessageListener() {

		@Override
		public void onMessage(Message msg) { 
			// Only message 0 is handled, and each one counts as one wait. Example: a single add of
			// 10 songs ticks at 2.5, 5, 7.5 and 10 s, and the fourth tick flushes.
			if(msg.what == 0){
				synchronized(CloudErrorCheckDelegate.class){
					waitCount ++ ;
				}
				checkOrWait();
				return ;
			}
		}
		
	};
    private List<FeeProxy> errorMusicList = new ArrayList<FeeProxy>();
    private Handler checkHandler ;
    
    CloudErrorCheckDelegate(){
    	checkHandler = new StaticHandler(Looper.getMainLooper(), messageCallback);
    	
    }
    
    /** 将出错的歌曲放入队列，攒够一批或等待次数足够后开始检查
     * 
     */
    public void addErrorMusic(List<KGMusic> musicList) {
    	if(musicList == null || musicList.size() == 0){
    		return ;
    	}
    	if (DebugLog.isDebug)
            DebugLog.e("CloudErronCheckDelegate", "addErrorMusic size:" + musicList.size());
    	
    	FeeProxyFactory pf = new FeeProxyFactory();
    	List<FeeProxy> proxyList = (List<FeeProxy>) pf.getFeeProxies(musicList);
    	
		synchronized (CloudErrorCheckDelegate.class) {
    		errorMusicList.addAll(proxyList);
    	}
    	checkOrWait();

    }
    
    /**
     *         判断是否可以开始检查，如果可以，则直接开始
     */
    private void checkOrWait() {

        synchronized (CloudErrorCheckDelegate.class) {
            if (errorMusicList.size() >= batchSize || waitCount >= 4) {
                if (DebugLog.isDebug)
                    DebugLog.e("CloudErronCheckDelegate", "startCheck size:" + errorMusicList.size() + " and waitCount:" + waitCount);
                // Only a flush resets waitCount; a new add does not, so ticks already counted
                // still apply to later songs.
                waitCount = 0;
                //开始放入队列检查
                FeesDataUpdater.newTaskFactory().refreshTask(new ArrayList<FeeProxy>(errorMusicList)).refreshSongs();
                errorMusicList.clear();
            } else {
            	// Pending ticks are removed first so only one timer is in flight; each add
            	// therefore restarts the 2.5 s delay instead of adding another tick.
            	checkHandler.removeMessages(0);
            	checkHandler.sendEmptyMessageDelayed(0, 2500);
            	if (DebugLog.isDebug)
                    DebugLog.e("CloudErronCheckDelegate", "not 100, waitCount:" + waitCount+ "--cursize:" + errorMusicList.size());
            }
        }

    }
    

}
