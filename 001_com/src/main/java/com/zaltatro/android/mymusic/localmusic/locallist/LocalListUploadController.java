/*
 * Runs local-list uploads one at a time through a single shared instance. addTask puts tasks into
 * the static queue and replaces an older queued task for the same user. processTasks pulls tasks
 * in FIFO order and retries each upload up to three times. In a finally block it passes the
 * outcome to LocalListResponseDelivery. The queue is locked on the class object, and the volatile
 * running flag keeps a second processTasks call from entering while one is active.
 */
package com.zaltatro.android.mymusic.localmusic.locallist;

import android.content.Context;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.mymusic.localmusic.upload.protocol.UploadResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 用于唯一管理执行本地歌曲上传的类
 * 1.当有uploadTask进入时，自行判断任务列表中是否存在即将执行的同一uploadTask, 存在的话将其删除。
 * 2.当Task 结束时调用LocalListResponseDelivery保存结果。
 *
 */
public class LocalListUploadController {

	/**
	 * Static and shared by all callers; every read and write of it goes through addTask or
	 * pollTask under the class lock.
	 */
	public static ArrayList<UploadTask> tasks = new ArrayList<UploadTask>();
	private Context context;
	private final String tag = "LocalListUploadController";
	private boolean stopped = false;
	private volatile boolean running = false;
	private static volatile LocalListUploadController instance;
	private LocalListResponseDelivery responseDelivery = new LocalListResponseDelivery();
	private UploadTask currentTask;
	/**
	 * 单例模式
	 * @param context
	 * @return
	 */
	public static LocalListUploadController getInstance(Context context){
		if (instance == null){
			synchronized(LocalListUploadController.class){
				if (instance == null){
					instance = new LocalListUploadController(context);
				}
			}
		}
		return instance;
	}

	private LocalListUploadController(Context context){
		this.context = context;
	}

	public void stop (){
		stopped=true;
		running = false;
		if (DebugLog.isDebug)
			DebugLog.e(tag,"设置isRunning为false");
	}

	public void processTasks(){
		if (DebugLog.isDebug)
			DebugLog.d("LocalList 3 "+Thread.currentThread().getId());
		UploadResult result = null;
		// Each pass handles one task. The finally block calls stop(), which clears running, so the
		// next pass can claim the flag again and poll the next task.
		while (true){
			synchronized (this){
				if (running)
					return;
				running = true;
			}
			try{

				UploadTask task = pollTask();
				if (task!= null){
					if (DebugLog.isDebug)
						DebugLog.e(tag, "提取任务:"+task.toString());
					setCurrentTask(task);
					if (DebugLog.isDebug)
						DebugLog.e(tag, "设置当前任务:"+task.toString());
					// New tasks start with resultCode 0 and retryCount 0, so the retry loop below
					// always runs at least once when the network is up.
					task = getCurrentTask();
					result = null;
					// 305 为上传成功，最多尝试 3 次
					while (( task !=null&&	task.getResultCode()!=305)&& task.getRetryCount() < 3){
						if (DisplayUtils.isNetworkAvailable(this.context )&& LoginManager.isLoggedIn()){
							//连接正常的时候返回服务器
							if (DebugLog.isDebug)
								DebugLog.e(tag, "开始任务:"+task.toString());
							// 304 marks the task as in progress. If execute throws, the code stays
							// 304, so the loop keeps going until retryCount reaches 3.
							task.setResultCode(304);
							try{
								result = task.execute();
								if (DebugLog.isDebug)
									DebugLog.e(tag, "回传任务:"+task.toString());
								task.setResultCode(305);
							}catch (Exception e){
								task.setRetryCount(task.getRetryCount()+1);
								e.printStackTrace();
							}
						}else{
							//连接异常直接失败流程结束
							task.setResultCode(306);
							// The current task is cleared before the return, so the finally block
							// delivers a null task and no user state is written.
							setCurrentTask(null);
							return;
						}
					}
				}else{
					if (DebugLog.isDebug)
						DebugLog.e(tag, "完成任务列表1，无多余任务存在，终止线程");
					setCurrentTask(null);
					stop();
					return;
				}
			}catch (Exception e){
				if (DebugLog.isDebug)
					DebugLog.e(tag, "完成任务列表2，无多余任务存在，终止线程");
				return;
			}finally{
				// Runs on every exit from the try, including the returns. When the retries run
				// out, result is null, so the task is saved as failed.
				responseDelivery.deliver(getCurrentTask(), result);
				setCurrentTask(null);
				stop();
			}
		}

	}
	
	public UploadTask getCurrentTask() {
		return currentTask;
	}


	public void setCurrentTask(UploadTask currentTask) {
		this.currentTask = currentTask;
	}

	/**
	 * 1.查找列表中同一用户且版本低于入参的uploadTask，找到则将其删除
	 * 2.若未找到且与当前执行的任务属于同一用户，只有版本更高时才加入列表
	 * 3.否则直接加入列表中
	 * @param task
	 */
	public  void  addTask(UploadTask task){
		synchronized (LocalListUploadController.class) {
			UploadTask samePathUserTask = null;
			try{
				for (UploadTask uploadTask: tasks){
					//过滤用户名一样的，并且为新请求版本高的。
					if (uploadTask.getUserState().userName.equals(task.getUserState().userName)&& task.getPriority() > uploadTask.getPriority()){
						samePathUserTask = uploadTask;
						break;
					}
				}
				// Once the older entry is removed, the else branch below appends the new task, so
				// it takes the old one's place at the end of the queue. Example: queued A v3,
				// incoming A v5 gives a queue of A v5.
				if (samePathUserTask!= null){
					if (DebugLog.isDebug)
						DebugLog.e(tag, "删除已存在任务:"+task.getUserState().userName );
					tasks.remove(samePathUserTask);
				} 
				/*与当前执行的任务属于同一用户时，只有版本更高的任务才加入列表。
				 */
				if (samePathUserTask==null&&getCurrentTask()!=null&&task.getUserState().userName.equals(getCurrentTask().getUserState().userName)){
					if (DebugLog.isDebug){
						DebugLog.e(tag, "要增加的任务信息："+task.toString()+"执行的任务信息:"+getCurrentTask().toString());
					}
					// Example: while A v5 runs, an incoming A v5 is dropped, but A v6 is queued.
					if (task.getPriority()>getCurrentTask().getPriority()){
						tasks.add(task);
						if (DebugLog.isDebug)
							DebugLog.e(tag, "增加任务1:"+task.toString());
					}
					
				}else{
					tasks.add(task);
					if (DebugLog.isDebug)
						DebugLog.e(tag, "增加任务2:"+task.toString());
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	/**
	 * Removes and returns the head of the queue, or returns null when the queue is empty.
	 */
	public UploadTask pollTask(){
		try{
			synchronized (LocalListUploadController.class) {
				if (tasks!=null&& tasks.size()>0){
					UploadTask returnTask = tasks.get(0);
					tasks.remove(returnTask);
					return returnTask;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
