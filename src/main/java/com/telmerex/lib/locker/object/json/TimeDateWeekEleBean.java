package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class TimeDateWeekEleBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
