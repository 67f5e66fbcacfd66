/*
 * One queued download: URL, paths, expected MD5, unzip flag, attempt count.
 */
package com.quatalin.g01;

class FileInfo {
	public String url;
	public String path;
	public String fullPath;
	public String tempPath;
	public boolean unzip;
	public String md5;
	public int tryCnt;
}
