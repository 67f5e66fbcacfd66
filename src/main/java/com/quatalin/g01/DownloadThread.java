package com.quatalin.g01;

import zip.Unzipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread implements Runnable {
	private Object strLockObj = new Object();
	private StringBuilder sb = new StringBuilder();
	private static final int MAX_BUFFER_SIZE = 8 * 1024;

	/**
	 * Start download
	 *
	 * @return whether download file success
	 */
	public boolean Download(FileInfo fileInfo) {
		boolean ret = false;
		HttpURLConnection httpConnect = null;
		InputStream inStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			URL url = new URL(fileInfo.url);
			httpConnect = (HttpURLConnection) url.openConnection();
			httpConnect.setConnectTimeout(15000);
			httpConnect.setReadTimeout(10000);
			httpConnect.setRequestMethod("GET");
			httpConnect.setRequestProperty("Connection", "Keep-Alive");
			httpConnect.setRequestProperty("Accept",
					"application/vnd.android.package-archive, */*");
			httpConnect.connect();

			inStream = httpConnect.getInputStream();
			File tempfile = new File(fileInfo.tempPath);
			File dirFile = tempfile.getParentFile();
			if (dirFile != null) {
				File destDir = new File(dirFile.getPath());
				if (!destDir.exists())
					destDir.mkdirs();
			}
			tempfile.deleteOnExit();
			tempfile.createNewFile();
			fileOutputStream = new FileOutputStream(tempfile);

			byte buf[] = new byte[MAX_BUFFER_SIZE];
			int readLength = 0;
			int unreportedLength = 0;
			int cnt = 0;
			while ((readLength = inStream.read(buf)) >= 0) {
				fileOutputStream.write(buf, 0, readLength);
				unreportedLength += readLength;
				cnt++;
				if (cnt >= 20) {
					// report the bytes read since the last report only every 20 reads to reduce invoke frequency
					String info;
					synchronized (strLockObj) {
						sb.delete(0, sb.length());
						sb.append(fileInfo.path).append('\u0001').append(unreportedLength);
						info = sb.toString();
					}
					SdkUnityFunction.CBUnity(
							"DownloadFileProgressCallBack", info);
					unreportedLength = 0;
					cnt = 0;
				}
			}

			if (unreportedLength > 0) {
				String info;
				synchronized (strLockObj) {
					sb.delete(0, sb.length());
					sb.append(fileInfo.path).append('\u0001').append(unreportedLength);
					info = sb.toString();
				}
				SdkUnityFunction.CBUnity("DownloadFileProgressCallBack",
						info);
			}

			httpConnect.disconnect();

			fileOutputStream.flush();
			fileOutputStream.close();
			inStream.close();

			ret = true;
			// check md5 value
			if (!fileInfo.md5.equals("")) {
				String tempMd5 = MD5Util.getFileMD5String(tempfile);
				if (tempMd5 == null || !tempMd5.equals(fileInfo.md5)) {
					tempfile.delete();
					Logger.log(tempfile + ", md5:" + tempMd5 + ", fileInfo.md5:" + fileInfo.md5);
					Logger.log("tempMd5 is not same. Delete it!");
					ret = false;
				}
			}
			File destFile = new File(fileInfo.fullPath);
			destFile.delete();
			if (ret) {
				tempfile.renameTo(destFile);
			}
			if (ret && fileInfo.unzip) {
				new Unzipper(fileInfo.fullPath).unzipFile(destFile.getParent());
			}
		} catch (Exception e) {
			ret = false;
			Logger.log("Download fail:" + fileInfo.url + " err:"
					+ e.getMessage());
		} finally {
			if (httpConnect != null)
				httpConnect.disconnect();
			if (fileOutputStream != null)
				try {
					fileOutputStream.close();
				} catch (IOException e) {

				}
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {

				}
		}
		return ret;
	}

	@Override
	public void run() {
		while (true) {
			try {
				boolean isTask = false;
				FileInfo fileInfo = null;
				synchronized (DownloadManager.downLockObj) {
					if (DownloadManager.downloadList.size() > 0) {
						fileInfo = DownloadManager.downloadList.get(0);
						DownloadManager.downloadList.remove(0);
						isTask = true;
					}
				}

				if (isTask) {
					boolean retFlag = false;
					while ((!retFlag) && (fileInfo.tryCnt < 3)) {
						fileInfo.tryCnt++;
						retFlag = Download(fileInfo);
						if (!retFlag && fileInfo.tryCnt < 3) {
							Thread.sleep(10);
							continue;
						}
						synchronized (strLockObj) {
							sb.delete(0, sb.length());
							sb.append(fileInfo.path).append('\u0001').append(retFlag ? "0" : "1");
							String info = sb.toString();
							SdkUnityFunction.CBUnity("DownloadFileCallBack",
									info);
						}
						break;
					}
				}

				Thread.sleep(70);
			} catch (Exception e) {
				Logger.log("Runnable ex:" + e.getMessage());
			}
		}
	}
}
