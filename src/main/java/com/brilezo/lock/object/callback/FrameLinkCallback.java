package com.brilezo.lock.object.callback;

import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.FrameLinkBean;

/**
 * Reports frame links, either alone or at an index, and reports action link arrays when they are
 * added or removed.
 */
public interface FrameLinkCallback {

    void onFrameLinked(FrameLinkBean frameBean);

    /**
     * Notify frame linked at.
     * 
     * @param frameLinkBeans the frame link beans
     * @param index index of frameLinkBeans
     */
    void onFrameLinkedAt(FrameLinkBean frameLinkBeans, int index);

    /**
     * Notify action link listeners
     * 
     * @param actionBean action config array
     */
    void onActionLinksAdded(ActionLinkBean[] actionBean);

    void onActionLinksRemoved(ActionLinkBean[] actionBean);
}
