/*
 * BaseResult subtype that adds no fields; its content is whatever BaseResult holds.
 */
package com.telmerex.diyshare.api.dtd.register;

import com.telmerex.diyshare.api.dtd.BaseResult;

public class UserConfirmResult extends BaseResult {
	
	private static final long serialVersionUID = 8321611271621303982L;

}
