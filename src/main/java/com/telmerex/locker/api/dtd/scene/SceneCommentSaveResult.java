/*
 * Result type that adds no fields of its own, only a serialVersionUID beyond what BaseResult
 * supplies.
 */
package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;

public class SceneCommentSaveResult extends BaseResult {

	private static final long serialVersionUID = 7419146580701772600L;

}
