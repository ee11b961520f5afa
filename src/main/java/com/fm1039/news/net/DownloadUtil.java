/*
 * Streams a URL to a local file on the calling thread, reporting bytes written to a
 * ProgressDialog; it throws on any failure and returns the written file.
 */
package com.fm1039.news.net;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件，进度显示在对话框中
 */
public class DownloadUtil {

	public static File downLoad(ProgressDialog pd, String url, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		// The dialog's maximum is the Content-Length header, which is -1 when the server omits it.
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		File file = new File(path);
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int count;
		int total = 0;
		while ((count = is.read(buffer)) != -1) {
			fos.write(buffer, 0, count);
			total += count;
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		return file;
	}
}
