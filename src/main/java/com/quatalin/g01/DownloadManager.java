/*
 * Holds a static download queue shared by all worker threads. AddDownloadFile appends FileInfo
 * entries under downLockObj. InitDownLoadThread starts threadCount threads that run one shared
 * DownloadThread, and each thread takes entries from index 0 under the same lock.
 */
package com.quatalin.g01;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
	public static DownloadThread downloadThread;
	public static List<FileInfo> downloadList = new ArrayList<FileInfo>();
	public static Object downLockObj = new Object();
	private static boolean init = false;

	private static String tempSuffix = ".temp";
	private static StringBuilder sb = new StringBuilder();

	/**
	 * Add download file
	 */
	public static void AddDownloadFile(String url, String fullPath,
									   String path, String md5, boolean unzip) {
		FileInfo info = new FileInfo();
		info.md5 = md5;
		info.url = url;
		info.path = path;
		info.fullPath = fullPath;
		info.unzip = unzip;
		// tempPath is fullPath plus ".temp", so "a/b.zip" becomes "a/b.zip.temp".
		sb.delete(0, sb.length());
		sb.append(fullPath).append(tempSuffix);
		info.tempPath = sb.toString();
		synchronized (downLockObj) {
			downloadList.add(info);
		}
	}

	public static void ClearDownloadQueue() {
		synchronized (downLockObj) {
			downloadList.clear();
		}
	}

	/**
	 * Init download threads
	 */
	public static void InitDownLoadThread(int threadCount) {
		// Only the first call starts threads; counts passed in later calls are ignored.
		if (init)
			return;
		init = true;
		downloadThread = new DownloadThread();
		for (int i = 0; i < threadCount; i++) {
			new Thread(downloadThread).start();
		}
		Logger.log("init down load num:" + threadCount);
	}
}
