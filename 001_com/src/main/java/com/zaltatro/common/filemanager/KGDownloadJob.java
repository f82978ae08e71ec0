package com.zaltatro.common.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.filemanager.service.util.DownloadFacade;

public class KGDownloadJob implements Parcelable {
	private long jobId;
	private String jobName;

	public KGDownloadJob(long jobId, String jobName) {
		this.jobId = jobId;
		this.jobName = jobName;
	}

	/**
	 * Reads fields in the order writeToParcel writes them, a long and then a string; changing one
	 * side requires changing the other.
	 */
	protected KGDownloadJob(Parcel in) {
		this.jobId = in.readLong();
		this.jobName = in.readString();
	}

	public long getJobId() {
		return jobId;
	}

	/**
	 * Lets the job's download go on (its file key's job is no longer paused). A job with id 0 is
	 * a file that is already there, so nothing is started.
	 */
	public void start() {
		if (jobId != 0 && jobName != null) {
			com.zaltatro.framework.service.util.FileManagerClient.resumeFile(jobName);
		}
	}

	/**
	 * Asks DownloadFacade on every call; the result is not stored.
	 */
	public boolean isActive() {
		return DownloadFacade.hasTask(jobId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(jobId);
		out.writeString(jobName);

	}

	/**
	 * Parcelable requires this static CREATOR to rebuild jobs via the parcel constructor.
	 */
	public static final Creator<KGDownloadJob> CREATOR = new Creator<KGDownloadJob>() {

		@Override
		public KGDownloadJob createFromParcel(Parcel source) {
			return new KGDownloadJob(source);
		}

		@Override
		public KGDownloadJob[] newArray(int size) {
			return new KGDownloadJob[size];
		}
	};

}
