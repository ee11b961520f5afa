/*
 * Static helpers for naming and displaying downloaded files.
 */
package com.fm1039.news.engine;

import java.text.DecimalFormat;

/**
 * 文件名与文件大小的工具
 */
public class FileUtils {

	/**
	 * 取路径或网址中最后一个"/"之后的文件名
	 */
	public static String getFileName(String path) {
		// With no slash, lastIndexOf gives -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 文件大小转为B、KB、MB、G显示
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are powers of 1024, e.g. 1536 gives 1.50KB and 1048576 gives 1.00MB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "G";
	}
}
