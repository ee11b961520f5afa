/*
 * Plain holder for one recommended application: name, icon path, package name, install URL,
 * description, size text and a flag choosing the action.
 */
package com.fm1039.news.bean;

/**
 * 推荐应用；flag："0"下载，"1"更新，"2"打开
 */
public class RecommendApp {
	private String appname;
	private String imgpath;
	/**
	 * packname matches the package-name argument RecommendAppUtils takes to look up the installed
	 * version and to launch the app.
	 */
	private String packname;
	private String ver;
	private int subver;
	private String installurl;
	private String describe;
	private String packsize;
	/**
	 * flag is a string code, not an int, so compare it with "0", "1" or "2" using equals.
	 */
	private String flag;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setSubver(int subver) {
		this.subver = subver;
	}

	public String getInstallurl() {
		return installurl;
	}

	public void setInstallurl(String installurl) {
		this.installurl = installurl;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getPacksize() {
		return packsize;
	}

	public void setPacksize(String packsize) {
		this.packsize = packsize;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
