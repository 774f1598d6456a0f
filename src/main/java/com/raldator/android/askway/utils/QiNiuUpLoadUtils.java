/*
 * Lazily creates one shared UploadManager with double-checked locking on the volatile field. The
 * private constructor itself assigns that field, so building an instance inside the lock is what
 * sets it.
 */
package com.raldator.android.askway.utils;

import com.qiniu.android.storage.UploadManager;

public class QiNiuUpLoadUtils {
	private static volatile UploadManager uploadManager;
	private static QiNiuUpLoadUtils qiNiuUpLoadUtils;

	private QiNiuUpLoadUtils() {
		uploadManager = new UploadManager();
	}

	public static UploadManager getInstance() {
		if (uploadManager == null) {
			synchronized (QiNiuUpLoadUtils.class) {
				if (uploadManager == null) {
					qiNiuUpLoadUtils = new QiNiuUpLoadUtils();
				}
			}
		}
		return uploadManager;
	}
}
