// Stand-in for the MP4 recording library class com.mp4.Mp4Writer (a native muxer in the original): a
// small pure-Java writer of one H.264 video track. Samples arrive as Annex-B NAL units (with start
// codes); the units up to the one marked last make one sample. SPS/PPS go into the avcC box, the
// other units into mdat with 4-byte lengths. Layout: ftyp, mdat, moov.
package com.mp4;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class Mp4Writer {

	private RandomAccessFile mFile;
	private int mTimescale = 1000;
	private int mSampleDuration = 100;
	private int mWidth;
	private int mHeight;
	private long mMdatStart;
	private byte[] mSps;
	private byte[] mPps;
	private final ByteArrayOutputStream mSample = new ByteArrayOutputStream();
	private boolean mSampleKey;
	private final List<Integer> mSizes = new ArrayList<Integer>();
	private final List<Integer> mKeys = new ArrayList<Integer>();

	public boolean IsOpen() {
		return mFile != null;
	}

	/** Opens the file for writing; 0 on success, -1 otherwise. */
	public int Create(String path) {
		try {
			mFile = new RandomAccessFile(path, "rw");
			mFile.setLength(0);
			return 0;
		} catch (IOException e) {
			mFile = null;
			return -1;
		}
	}

	public int AddVideoTrack(int timescale, int sampleDuration, short width, short height, byte reserved) {
		mTimescale = timescale;
		mSampleDuration = sampleDuration;
		mWidth = width;
		mHeight = height;
		return 0;
	}

	public int BeginWrite() {
		try {
			Box ftyp = new Box("ftyp").str("isom").u32(512).str("isom").str("iso2").str("avc1").str("mp41");
			mFile.write(ftyp.toBytes());
			mMdatStart = mFile.getFilePointer();
			mFile.write(new byte[] { 0, 0, 0, 8, 'm', 'd', 'a', 't' });
			mSizes.clear();
			mKeys.clear();
			mSample.reset();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Adds one NAL unit (start code included) to the current sample; last ends the sample. */
	public int WriteVideoSample(byte[] data, int offset, int length, long timeStamp, boolean keyFrame, boolean last,
			int sampleRate) {
		if (mFile == null)
			return -1;
		int p = offset, end = offset + length;
		while (p < end && data[p] == 0)
			p++;
		if (p < end && data[p] == 1 && p > offset)
			p++;
		else
			p = offset;
		if (p < end) {
			int type = data[p] & 0x1f;
			byte[] nal = new byte[end - p];
			System.arraycopy(data, p, nal, 0, nal.length);
			if (type == 7) {
				if (mSps == null)
					mSps = nal;
			} else if (type == 8) {
				if (mPps == null)
					mPps = nal;
			} else {
				mSample.write(nal.length >>> 24);
				mSample.write(nal.length >>> 16);
				mSample.write(nal.length >>> 8);
				mSample.write(nal.length);
				mSample.write(nal, 0, nal.length);
			}
		}
		mSampleKey |= keyFrame;
		if (last && mSample.size() > 0) {
			try {
				mFile.write(mSample.toByteArray());
			} catch (IOException e) {
				return -1;
			}
			mSizes.add(mSample.size());
			if (mSampleKey)
				mKeys.add(mSizes.size());
			mSample.reset();
			mSampleKey = false;
		}
		return 0;
	}

	public int FinishWrite() {
		if (mFile == null)
			return -1;
		try {
			long mdatEnd = mFile.getFilePointer();
			mFile.seek(mMdatStart);
			mFile.writeInt((int) (mdatEnd - mMdatStart));
			mFile.seek(mdatEnd);
			mFile.write(moov().toBytes());
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public int Close() {
		try {
			if (mFile != null)
				mFile.close();
		} catch (IOException e) {
			return -1;
		} finally {
			mFile = null;
		}
		return 0;
	}

	private Box moov() {
		int count = mSizes.size();
		int duration = count * mSampleDuration;
		int[] matrix = { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 };
		Box mvhd = new Box("mvhd").u32(0).u32(0).u32(0).u32(mTimescale).u32(duration).u32(0x10000).u16(0x100).zeros(10)
				.u32s(matrix).zeros(24).u32(2);
		Box tkhd = new Box("tkhd").u32(7).u32(0).u32(0).u32(1).u32(0).u32(duration).zeros(8).u16(0).u16(0).u16(0).u16(0)
				.u32s(matrix).u32(mWidth << 16).u32(mHeight << 16);
		Box mdhd = new Box("mdhd").u32(0).u32(0).u32(0).u32(mTimescale).u32(duration).u16(0x55c4).u16(0);
		Box hdlr = new Box("hdlr").u32(0).u32(0).str("vide").zeros(12).bytes("VideoHandler\0".getBytes());
		Box vmhd = new Box("vmhd").u32(1).zeros(8);
		Box dinf = new Box("dinf").add(new Box("dref").u32(0).u32(1).add(new Box("url ").u32(1)));
		byte[] sps = mSps != null ? mSps : new byte[0];
		byte[] pps = mPps != null ? mPps : new byte[0];
		Box avcC = new Box("avcC").u8(1).u8(sps.length > 3 ? sps[1] : 66).u8(sps.length > 3 ? sps[2] : 0)
				.u8(sps.length > 3 ? sps[3] : 30).u8(0xff).u8(0xe0 | (sps.length > 0 ? 1 : 0));
		if (sps.length > 0)
			avcC.u16(sps.length).bytes(sps);
		avcC.u8(pps.length > 0 ? 1 : 0);
		if (pps.length > 0)
			avcC.u16(pps.length).bytes(pps);
		Box avc1 = new Box("avc1").zeros(6).u16(1).zeros(16).u16(mWidth).u16(mHeight).u32(0x480000).u32(0x480000).u32(0)
				.u16(1).zeros(32).u16(0x18).u16(0xffff).add(avcC);
		Box stsd = new Box("stsd").u32(0).u32(1).add(avc1);
		Box stts = new Box("stts").u32(0).u32(1).u32(count).u32(mSampleDuration);
		Box stss = new Box("stss").u32(0).u32(mKeys.size());
		for (int k : mKeys)
			stss.u32(k);
		Box stsc = new Box("stsc").u32(0).u32(1).u32(1).u32(count).u32(1);
		Box stsz = new Box("stsz").u32(0).u32(0).u32(count);
		for (int s : mSizes)
			stsz.u32(s);
		Box stco = new Box("stco").u32(0).u32(1).u32((int) mMdatStart + 8);
		Box stbl = new Box("stbl").add(stsd).add(stts).add(stss).add(stsc).add(stsz).add(stco);
		Box minf = new Box("minf").add(vmhd).add(dinf).add(stbl);
		Box trak = new Box("trak").add(tkhd).add(new Box("mdia").add(mdhd).add(hdlr).add(minf));
		return new Box("moov").add(mvhd).add(trak);
	}

	/** An MP4 box: size, type, then its content. */
	private static class Box {
		private final String type;
		private final ByteArrayOutputStream content = new ByteArrayOutputStream();

		Box(String type) {
			this.type = type;
		}

		Box u8(int v) {
			content.write(v);
			return this;
		}

		Box u16(int v) {
			return u8(v >>> 8).u8(v);
		}

		Box u32(int v) {
			return u16(v >>> 16).u16(v);
		}

		Box u32s(int[] values) {
			for (int v : values)
				u32(v);
			return this;
		}

		Box zeros(int n) {
			return bytes(new byte[n]);
		}

		Box str(String s) {
			return bytes(s.getBytes());
		}

		Box bytes(byte[] b) {
			content.write(b, 0, b.length);
			return this;
		}

		Box add(Box child) {
			return bytes(child.toBytes());
		}

		byte[] toBytes() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int size = content.size() + 8;
			out.write(size >>> 24);
			out.write(size >>> 16);
			out.write(size >>> 8);
			out.write(size);
			out.write(type.getBytes(), 0, 4);
			byte[] c = content.toByteArray();
			out.write(c, 0, c.length);
			return out.toByteArray();
		}
	}
}
