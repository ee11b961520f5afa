/*
 * Serializable map of categories keyed by slot position, written and read whole through
 * AppContext.saveObject and readObject.
 */
package com.fm1039.news.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 类别列表：键0~3为四个标签页，4以上为“更多”中的类别
 */
public class NewsCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	private HashMap<Integer, Category> cateMap;

	public HashMap<Integer, Category> getCateMap() {
		return cateMap;
	}

	public void setCateMap(HashMap<Integer, Category> cateMap) {
		this.cateMap = cateMap;
	}

	// 本地内置的类别，网络和缓存都取不到时使用
	public static NewsCategory getLocationNewsCate() {
		String[] names = { "要闻", "交通", "本地", "财经", "娱乐", "体育" };
		HashMap<Integer, Category> map = new HashMap<Integer, Category>();
		// Slot i gets board id i + 1, e.g. slot 0 is 要闻 with id 1 and slot 5 is 体育 with id 6.
		for (int i = 0; i < names.length; i++) {
			map.put(i, new Category(i + 1, names[i]));
		}
		NewsCategory newsCategory = new NewsCategory();
		newsCategory.setCateMap(map);
		return newsCategory;
	}
}
