// Stand-in for the byte helpers of the UHF reader SDK (com.payne.reader, not served).
package com.payne.reader.util;

public class ArrayUtils {
	/** "1B 31" for {0x1B, 0x31}: len bytes from offset, upper-case hex, separated by spaces. */
	public static String bytesToHexString(byte[] bytes, int offset, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + len; i++) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", bytes[i]));
		}
		return sb.toString();
	}
}
