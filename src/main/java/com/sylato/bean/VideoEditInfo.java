/*
 * Describes one video edit: the source file path, an optional CutInfo, a list of AudioInfo items
 * and whether to drop the source's own audio track.
 */
package com.sylato.bean;

import java.util.ArrayList;
import java.util.List;

public class VideoEditInfo {

	/**
	 * 编辑细节
	 */
	private CutInfo cutInfo;
	/**
	 * Starts as an empty list, so getAudioInfos is non-null until setAudioInfos(null). The getter
	 * returns this same list, so adding to it changes this edit.
	 */
	private List<AudioInfo> audioInfos = new ArrayList<AudioInfo>();
	/**
	 * 来源视频
	 */
	private String sourceVideoFile;
	
	/**
	 * 是否移除原声音
	 */
	private boolean removeOriginAudio;
	

	public VideoEditInfo(String sourceVideoFile) {
		this.sourceVideoFile = sourceVideoFile;
	}

	public CutInfo getCutInfo() {
		return cutInfo;
	}

	public void setCutInfo(CutInfo cutInfo) {
		this.cutInfo = cutInfo;
	}

	public List<AudioInfo> getAudioInfos() {
		return audioInfos;
	}

	public void setAudioInfos(List<AudioInfo> audioInfos) {
		this.audioInfos = audioInfos;
	}

	public String getSourceVideoFile() {
		return sourceVideoFile;
	}

	public void setSourceVideoFile(String sourceVideoFile) {
		this.sourceVideoFile = sourceVideoFile;
	}

	public boolean isRemoveOriginAudio() {
		return removeOriginAudio;
	}

	public void setRemoveOriginAudio(boolean removeOriginAudio) {
		this.removeOriginAudio = removeOriginAudio;
	}
	
	
}
