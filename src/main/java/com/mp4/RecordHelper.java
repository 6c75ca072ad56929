/*
 * Records a live H.264 stream into an MP4 file while keeping a rolling buffer of the frames since
 * the last I-frame. Each incoming frame goes through saveAvFrame, which updates the buffer and
 * writes the frame only while the writer is open. startRecord opens the writer, adds a video
 * track, then replays the buffer so the file can begin at the latest key frame. stopRecord
 * finishes and drops the writer, parser and buffer, so each recording needs a new startRecord.
 */
package com.mp4;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.Camera;

import java.util.LinkedList;

public class RecordHelper {
	private Mp4Writer mMp4Writer = null;
	private H264HeaderParser mH264Parser = null;
	private int mStreamWidth = 0;
	private int mStreamHeight = 0;
	private int mStreamFrameRate = 0;
	private LinkedList<AVFrame> mMp4Buffer;
	private String recordFilePath;
	public boolean isSavingVideo() {
		return mMp4Writer == null ? false : mMp4Writer.IsOpen();
	}

	public void startRecord(String filePath, Camera.VideoInfo videoInfo) {
		if (mMp4Writer == null) {
			mMp4Writer = new Mp4Writer();
		}

		if (mH264Parser == null) {
			mH264Parser = new H264HeaderParser();
		}

		mH264Parser.Clear();

		recordFilePath = filePath;
		int ret = mMp4Writer.Create(recordFilePath);

		mStreamFrameRate = videoInfo.fps;
		mStreamWidth = videoInfo.videoWidth;
		mStreamHeight = videoInfo.videoHeight;
		if (ret == 0) {
			int samplePerFrame = 100;
			if (mStreamFrameRate != 0) {
				// Sample duration in a 1000-unit timescale: 25 fps gives 40, and 0 fps keeps the
				// default of 100.
				samplePerFrame = 1000 / mStreamFrameRate;
			}

			if (mStreamWidth == 0 || mStreamHeight == 0) {
				mStreamWidth = 640;
				mStreamHeight = 360;
			}

			mMp4Writer.AddVideoTrack(1000, samplePerFrame,
					(short) mStreamWidth, (short) mStreamHeight, (byte) 0);

			mMp4Writer.BeginWrite();
			// Buffered frames are written before any live frame, keeping their order ahead of
			// later saveAvFrame calls.
			if (mMp4Buffer != null) {
				int bufferCount = mMp4Buffer.size();
				for (int i = 0; i < bufferCount; ++i) {
					AVFrame frame = mMp4Buffer.get(i);
					saveVideoData(frame);
				}
			}
		}
	}
	public void updateMp4Buffer(AVFrame avFrame) {
        if (mMp4Buffer == null) {
            mMp4Buffer = new LinkedList<AVFrame>();
        }
        // Clearing on an I-frame leaves the buffer holding only the latest I-frame and the frames
        // after it.
        if (avFrame.isIFrame()) {
            mMp4Buffer.clear();
        }
        mMp4Buffer.add(avFrame);
    }
	public void saveAvFrame(AVFrame avFrame) {
        updateMp4Buffer(avFrame);
        if (isSavingVideo()) {
            saveVideoData(avFrame);
        }
    }
	public void stopRecord() {
		if (mMp4Writer != null) {
			mMp4Writer.FinishWrite();
			mMp4Writer.Close();
			mMp4Writer = null;
		}

		if (mH264Parser != null) {
			mH264Parser.Clear();
			mH264Parser = null;
		}

		if (mMp4Buffer != null) {
			mMp4Buffer.clear();
			mMp4Buffer = null;
		}
	}

	// Splits the frame at H.264 start codes and writes each NAL unit as a sample.
	private void saveVideoData(AVFrame frame) {
		int start = 0;
		int sampleRate = 1000;
		byte[] data = frame.frmData;
		int dataLen = data.length;
		boolean isKeyFrame = frame.isIFrame();
		long timeStamp = 0;

		// Starting at 4 skips the frame's leading start code; stopping 8 bytes early keeps data[i
		// + 3] in range.
		for (int i = 4; i < dataLen - 4 - 4; ++i) {
			boolean isNalBegin3 = false;
			if (data[i] == 0x00 && data[i + 1] == 0x00 && data[i + 2] == 0x01) {
				isNalBegin3 = true;
			}

			boolean isNalBegin4 = false;
			if (data[i] == 0x00 && data[i + 1] == 0x00 && data[i + 2] == 0x00
					&& data[i + 3] == 0x01) {
				isNalBegin4 = true;
			}

			if (isNalBegin3 || isNalBegin4) {
				// Each sample runs from the previous start code up to this one, start code
				// included.
				int len = i - start;
				mMp4Writer.WriteVideoSample(data, start, len, timeStamp,
						isKeyFrame, false, sampleRate);

				start = i;

				if (isNalBegin3) {
					i += 3;
				} else {
					i += 4;
				}
			}
		}

		// The last NAL unit is written with the final flag set to true.
		if (start < dataLen) {
			mMp4Writer.WriteVideoSample(data, start, dataLen - start,
					timeStamp, isKeyFrame, true, sampleRate);
		}
	}

}
