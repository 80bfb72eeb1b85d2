package com.telmerex.lib.locker.object.json;

import java.util.List;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class ElementBeanList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ElementBean> list;

	public List<ElementBean> getList() {
		return list;
	}

	public void setList(List<ElementBean> list) {
		this.list = list;
	}
}
