package com.oppo.launcher;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Util {

	private static final String TAG = "Util";
	public static final boolean THEME_DEBUG = false;

	/**
	 * 计算MD5值
	 */
	public static String toMd5(byte[] src, int len) {
		try {
			// Copies the first len bytes. If len is greater than src.length, arraycopy throws, and
			// this method rethrows as RuntimeException, while the getMD5For* methods return null.
			byte[] data = new byte[len];
			System.arraycopy(src, 0, data, 0, len);
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			return convertMd5ToString(md.digest());
		} catch (Exception e) {
			Log.w(TAG, "toMd5(): " + e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * MD5 digest of the first size bytes of b, or null on failure.
	 */
	public static byte[] getMD5ForByte(byte[] b, int size) {
		try {
			byte[] data = new byte[size];
			System.arraycopy(b, 0, data, 0, size);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            return md.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
	}

	/**
	 * MD5 of the first size bytes of b as a lowercase hex string, or null on failure.
	 */
	public static String getMD5ForString(byte[] b, int size) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f' };
		try {
			byte[] data = new byte[size];
			System.arraycopy(b, 0, data, 0, size);
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte[] strTemp = md.digest();
			int j = strTemp.length;
			char str[] = new char[j * 2];
			int k = 0;
			// Fixed at 16 because an MD5 digest is always 16 bytes, which gives 32 hex characters.
			for (int i = 0; i < 16; i++) {
				byte digestByte = strTemp[i];
				// The shift binds tighter than the mask, and the mask drops sign extension. For
				// example, byte 0xA5 (-91) gives 'a' then '5'.
				str[k++] = hexDigits[digestByte >>> 4 & 0xf];
				str[k++] = hexDigits[digestByte & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts a 16-byte MD5 digest to a lowercase hex string; null if the input is not 16 bytes.
	 */
	public static String convertMd5ToString(byte[] mdval) {
		if (mdval == null || mdval.length != 16) {
			Log.i(TAG, "convertMd5ToString failed!!!");
			return null;
		}

		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f' };
		char str[] = new char[32];
		int k = 0;
		for (int i = 0; i < 16; i++) {
			byte b = mdval[i];
			str[k++] = hexDigits[b >>> 4 & 0xf];
			str[k++] = hexDigits[b & 0xf];
		}
		return new String(str);
	}

	public static String getMD5ForString(byte[] b) {
		return getMD5ForString(b, b.length);
	}

	public static byte[] getMD5ForByte(byte[] b) {
		return getMD5ForByte(b, b.length);
	}

	/**
	 * <p>
	 * get the MD5 String by the file
	 * </p>
	 */
	public static String computeFileMD5ForString(String file) {
		String result = null;
		try {
			FileInputStream fis = new FileInputStream(new File(file));
			result = computeFileMD5ForString(fis);
		} catch (Exception e) {
			Log.w(TAG, "file=" + file);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * <p>
	 * get the MD5 String by the FileInputStream
	 * </p>
	 */
	public static String computeFileMD5ForString(FileInputStream fis) {
		FileInputStream originalFis = fis;
		// The buffer holds 10*1024*1000 = 10,240,000 bytes. A file that fills it, including one of
		// exactly that size, leaves length at 0 and returns null.
		int length = 10 * 1024 * 1000;
		byte[] themeBuffer = new byte[length];
		int offset = 0;
		int len = 0;
		int total = 0;

		try {
			// Reads until end of stream or until the buffer is full. A read error ends the loop,
			// and the bytes read so far are still hashed.
			while (len != -1 && length > 0) {
				len = originalFis.read(themeBuffer, offset, length);
				if (len != -1) {
					total = offset + len;
					offset += len;
					length -= len;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The caller's stream is always closed here, even after a read error.
			originalFis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (length <= 0) {
			Log.i(TAG, "the backup/restore file is too large!!!!!");
			return null;
		} else {
			return getMD5ForString(themeBuffer, total);
		}

	}

	/**
	 * <p>
	 * get the MD5 by file
	 * </p>
	 */
	public static byte[] computeFileMD5ForByte(String file) {
		byte[] result = null;
		try {
			FileInputStream fis = new FileInputStream(new File(file));
			result = computeFileMD5ForByte(fis);
		} catch (Exception e) {
			Log.e(TAG, "file=" + file);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * <p>
	 * get the MD5 by FileInputStream
	 * </p>
	 */
	public static byte[] computeFileMD5ForByte(FileInputStream fis) {
		FileInputStream originalFis = fis;
		// Same 10,240,000-byte limit and read loop as computeFileMD5ForString.
		int length = 10 * 1024 * 1000;
		byte[] themeBuffer = new byte[length];
		int offset = 0;
		int len = 0;
		int total = 0;

		try {
			while (len != -1 && length > 0) {
				len = originalFis.read(themeBuffer, offset, length);
				if (len != -1) {
					total = offset + len;
					offset += len;
					length -= len;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			originalFis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (length <= 0) {
			Log.i(TAG, "the backup/restore file is too large!!!!!");
			return null;
		} else {
			return getMD5ForByte(themeBuffer, total);
		}
	}

	/**
	 * Hex string of each byte, each followed by spliter.
	 */
	public static String toHexString(byte[] byteArray, String spliter) {
		// Bytes are not zero-padded, so 0x05 becomes "5". The spliter is also appended after the
		// last byte.
		StringBuilder sBuilder = new StringBuilder();
		for (byte b : byteArray) {
			sBuilder.append(Integer.toHexString(0xFF & b)).append(spliter);
		}
		return sBuilder.toString();
	}

}
