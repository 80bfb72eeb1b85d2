package com.brilezo.lock.object.json;

import java.util.HashMap;

/**
 * The names of the saved DIY plan files (each ".ini" name mapped to itself), as kept in the
 * plan check config file.
 */
public class DiyPlanSysBean {

	public HashMap<String, String> diyPlanNameMap = new HashMap<String, String>();
}
