/*
 * Holds a scene id and a status, both public and mutable.
 */
package com.telmerex.lib.locker.bean;

public class InnerFileBean {
	/**
	 * Both fields start at -1 until code assigns them.
	 */
	public int sceneid = -1; 
	public int status = -1;
}
