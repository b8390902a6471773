/*
 * Stream and file helpers. readAllBytes drains an input stream into a byte array, closes it, and
 * turns read failures into a BaseException. copyFile copies one file to another through channels
 * and swallows errors. throwUnchecked lets readAllBytes rethrow through a generic cast.
 */
package com.peldevo.pad.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import org.apache.http.util.ByteArrayBuffer;

import com.peldevo.pad.base.BaseException;

public final class IoUtils {

	/**
	 * 获取指定输入流中所有的byte[]数据。
	 */
	public static byte[] readAllBytes(InputStream ins) throws BaseException {
		if (ins == null) {
			return null;
		}
		byte[] result = null;
		try {
			// available() is only a sizing hint for the buffer, with a floor of 32 bytes; the loop
			// reads until end of stream regardless.
			int length = ins.available();
			if (length < 32) {
				length = 32;
			}
			ByteArrayBuffer buffer = new ByteArrayBuffer(length);
			byte[] tempBuffer = new byte[4096];
			int bytesRead = 0;
			while ((bytesRead = ins.read(tempBuffer)) != -1) {
				buffer.append(tempBuffer, 0, bytesRead);
			}
			result = buffer.toByteArray();
		} catch (IOException e) {
			LogUtil.error(null, e.toString());
			// The cast inside throwUnchecked is erased, so the BaseException itself propagates.
			// The leading throw only tells the compiler that this path ends.
			throw IoUtils.<RuntimeException>throwUnchecked(new BaseException("网络异常，请重试！"));
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return result;
	}

	public static void copyFile(File src, File dst) {
		FileChannel srcChannel = null;
		FileChannel dstChannel = null;
		try {
			srcChannel = new FileInputStream(src).getChannel();
			dstChannel = new FileOutputStream(dst).getChannel();
			// Copies the whole source size in one transferTo call. Opening dst creates or
			// truncates it, and any failure is silently dropped.
			srcChannel.transferTo(0, srcChannel.size(), dstChannel);
		} catch (Exception e) {
		} finally {
			if (srcChannel != null) {
				try {
					srcChannel.close();
				} catch (IOException e) {
				}
			}
			if (dstChannel != null) {
				try {
					dstChannel.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 抛出异常而不在方法签名中声明
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		// The cast to T is not checked at runtime, so any Throwable passes through unchanged.
		throw (T) thrown;
	}

}
