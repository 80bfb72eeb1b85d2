package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration of a container element (a group of child elements).
 */
public class NewContainerBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;
}
