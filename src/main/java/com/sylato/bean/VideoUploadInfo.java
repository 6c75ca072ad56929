/*
 * Plain mutable bean with one getter and setter per field and no checks. Fields stay 0, false or
 * null until set.
 */
package com.sylato.bean;

/**
 * One upload record of a local video (a video_info row of video.db).
 */
public class VideoUploadInfo {
	private long videoId;
	private String videoUri;
	private String youkuUrl;
	/**
	 * Any int is stored as given; no range is enforced.
	 */
	private int progress;
	private boolean finished;
	private String title;
	private String description;
	/**
	 * Independent of errorMsg; setting one does not change the other.
	 */
	private boolean error;
	private String errorMsg;

	public long getVideoId() {
		return videoId;
	}

	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}

	public String getVideoUri() {
		return videoUri;
	}

	public void setVideoUri(String videoUri) {
		this.videoUri = videoUri;
	}

	public String getYoukuUrl() {
		return youkuUrl;
	}

	public void setYoukuUrl(String youkuUrl) {
		this.youkuUrl = youkuUrl;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
