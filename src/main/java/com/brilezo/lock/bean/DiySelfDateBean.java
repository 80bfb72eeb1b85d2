package com.brilezo.lock.bean;

/**
 * 制作主题实体类
 *
 */
public class DiySelfDateBean {

	/**
	 * Every field stays null until a caller assigns it; nothing here sets or checks them.
	 */
	public String filebin;
	/**
	 * 图片id
	 */
	public String id;
	/**
	 * 图片名
	 */
	public String iconname;

	/**
	 * Clears the fields; the bean is read no more until a new list is loaded.
	 */
	public void onDestory() {
		filebin = null;
		id = null;
		iconname = null;
	}
}
