package com.brilezo.lock.object.callback;

import com.brilezo.lock.object.element.LockElement;
import com.telmerex.lib.locker.object.json.ActionLinkBean;

import java.util.Map;

/**
 * The links are resolved to elements with their strings first, and then applied so the elements
 * react to them.
 */
public interface ActionLinkCallback {

    /**
     * You should return the linked object corresponding to actionLinks
     *
     * @param actionLinks the action links
     * @return the linked object corresponding to actionLinks
     */
    Map<LockElement, String> resolveActionLinks(final ActionLinkBean[] actionLinks);

    /**
     * You should hook up the object to the listener so it can be triggered by
     * actionLinks
     * 
     * @param actionLinks the actions links
     */
    void applyActionLinks(ActionLinkBean[] actionLinks);
}
