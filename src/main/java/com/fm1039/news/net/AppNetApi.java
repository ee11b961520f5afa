/*
 * Builds request URLs against a server base read from a system property and performs every call
 * through request, which sets fixed timeouts, posts a form body when one is given and reads the
 * whole reply as UTF-8 text. Callers receive the raw reply and parse it themselves; any failure is
 * printed and turned into an empty string rather than an exception.
 */
package com.fm1039.news.net;

import com.fm1039.news.bean.Category;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 新闻服务器接口；每个方法返回服务器的应答，请求失败时返回""
 */
public class AppNetApi {

	/**
	 * 服务器地址，由系统属性 news.server 设置
	 */
	private static String getServer() {
		// The property is read on every call, so changing it at runtime redirects the next
		// request.
		return System.getProperty("news.server", "http://localhost:8039");
	}

	// 版本更新信息
	public static String getAppUpdateInfo() {
		return request("/update", null);
	}

	// 新闻类别
	public static String getCategoryInfo() {
		return request("/category", null);
	}

	// 类别的最新新闻
	public static String getCategoryNews(Category category) {
		return request("/news?bordid=" + category.bordid, null);
	}

	/**
	 * 类别中newsid之后的一页新闻；isNewer为true时取newsid之前更新的新闻
	 */
	public static String getCategoryNewsMore(Category category, String newsid, boolean isNewer) {
		return request("/news?bordid=" + category.bordid + "&newsid=" + encode(newsid) + "&newer=" + isNewer, null);
	}

	// 滑动图片新闻
	public static String getSlideNews() {
		return request("/slide", null);
	}

	// 一篇新闻的正文
	public static String getNewsDetail(String newsid) {
		return request("/detail?id=" + encode(newsid), null);
	}

	// 推荐应用列表
	public static String getApplicationJson() {
		return request("/apps", null);
	}

	// 发送意见反馈
	public static String sendFeedBack(String content, String phone) {
		return request("/feedback", "content=" + encode(content) + "&phone=" + encode(phone));
	}

	/**
	 * Any exception, such as one for a null value, yields an empty parameter value.
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String request(String path, String post) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(getServer() + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-null body turns the call into a form-encoded POST; otherwise the connection
			// stays a plain GET.
			if (post != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(post.getBytes("UTF-8"));
				os.close();
			}
			// getInputStream throws for HTTP error statuses, so those replies also end as an empty
			// string.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
