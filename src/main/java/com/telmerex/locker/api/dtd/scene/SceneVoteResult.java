/*
 * Result type with no fields beyond those BaseResult supplies, apart from its serialVersionUID.
 */
package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;

public class SceneVoteResult extends BaseResult {

	private static final long serialVersionUID = -1611032227206927825L;

}
