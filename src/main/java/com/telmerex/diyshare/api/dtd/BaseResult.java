package com.telmerex.diyshare.api.dtd;

/**
 * Common part of every answer of the DIY share server. It has the same shape as the scene
 * store's answers (a status code), so it is one of them: the answers that
 * both servers send (activation, version, user check, feedback) are read as either.
 */
public class BaseResult extends com.telmerex.locker.api.dtd.BaseResult {

	private static final long serialVersionUID = 1L;
}
