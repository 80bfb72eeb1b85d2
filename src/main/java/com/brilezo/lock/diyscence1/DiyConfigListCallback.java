/*
 * Callback for lists of JsonDiyConfig: first load, later update, or nothing found.
 */
package com.brilezo.lock.diyscence1;

import com.telmerex.lib.locker.object.json.JsonDiyConfig;

import java.util.List;

public interface DiyConfigListCallback {
    public void onLoaded(List<JsonDiyConfig> list);
    
    public void onUpdated(List<JsonDiyConfig> list);
    
    public void onEmpty();
}
