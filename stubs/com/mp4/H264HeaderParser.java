// Stand-in for the MP4 recording library class com.mp4.H264HeaderParser. The stand-in Mp4Writer reads
// the SPS/PPS headers itself, so this parser holds no state to clear.
package com.mp4;

public class H264HeaderParser {

	public void Clear() {
	}
}
