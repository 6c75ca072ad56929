/*
 * Converts values to network byte order, reversing bytes only on little-endian hosts.
 */
package com.sylato.util;

import java.nio.ByteOrder;

/**
 * Host to network (big-endian) byte order conversions.
 */
public class ByteUtil {

	public static short htons(short value) {
		return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN ? value : Short.reverseBytes(value);
	}

	/**
	 * On a little-endian host, 0x12345678 becomes 0x78563412.
	 */
	public static int htonl(int value) {
		return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN ? value : Integer.reverseBytes(value);
	}
}
