/*
 * Background task queued by DiySceneMode.setThumbnail that turns a chosen thumbnail into a new
 * scene element. For some types it first removes an existing element and remembers its position so
 * the new one takes its place. It then creates the element, adds it to the scene and both mode
 * lists, requests a re-sort and saves it. When creation fails or any step throws, the plan shows
 * the notfondtype text and the thumbnail is marked unused; nothing happens when the mode's scene
 * is null.
 */
package com.brilezo.lock.scene;

import android.util.Log;

import com.brilezo.lock.bean.ThumbnailBean;
import com.brilezo.lock.recent.ChickPhonAndSms;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;

final class ThumbnailLoadCallback implements TaskHandler {

    final ThumbnailBean thumbnail;

    final DiySceneMode owner;

    /**
     * setThumbnail passes the same DiySceneMode as owner and mode; mode becomes the element's
     * error listener and layer resolver.
     */
    final DiySceneMode mode;

    ThumbnailLoadCallback(DiySceneMode sceneMode, ThumbnailBean bean,
            DiySceneMode callbackMode) {
        owner = sceneMode;
        thumbnail = bean;
        mode = callbackMode;
    }

    @Override
    public final void handle(TaskArgs args) {
        try {
            int type = thumbnail.getBean().getType();
            boolean replace = thumbnail.getBean().isReplacement();
            int replaceCode = thumbnail.getBean().getReplacementCode();
            String filePath = thumbnail.getBean().getFileName();

            if (owner.scene != null) {
                switch (type) {
                    // Type 1000 replaces only when the bean asks for it, looking the element up by
                    // type and replacement code.
                    case 1000: {
                        if (replace) {
                            LockElement item = owner.scene.findUnlockElement(
                                    type,
                                    replaceCode);
                            if (item != null) {
                                // The drop point is read before removeObject rolls the removed
                                // element back to its last saved position.
                                owner.dropX = item.getOffsetX();
                                owner.dropY = item.getOffsetY();
                                owner.pendingDrop = true;
                                owner.removeObject(item);
                            }
                        }
                        break;
                    }
                    // These types are replaced whenever an element of the type already exists.
                    case 2002:
                    case 2003:
                    case 2005:
                    case 2006:
                    case 3001:
                    case 9500: {
                        LockElement item;
                        item = owner.scene.findElementByType(type);
                        if (item != null) {
                            owner.dropX = item.getOffsetX();
                            owner.dropY = item.getOffsetY();
                            owner.pendingDrop = true;
                            owner.removeObject(item);
                        }
                        break;
                    }
                }
                LockElement item = LockSceneMode.createElement(filePath, type);
                if (item != null) {
                    item.setErrorListener(mode);
                    item.setActionHandler(StatisticsReporter.getInstance());
                    // The bean's use count becomes the element's sort index.
                    item.setSortIndex(thumbnail.getBean().getCurUseCount());
                    item.setLayerResolver(mode);
                    if (owner.scene != null) {
                        owner.scene.addElementToScene(item);
                        owner.scene.sortEleList("diySceneMode ... ");
                    }
                    owner.sceneObjects.add(item);
                    owner.editableObjects.add(item);
                    // requestSmsChick runs for every type but 2002 and requestPhoneChick for every
                    // type but 2003.
                    if (item.getObjType() != 2002) {
                        ChickPhonAndSms.requestSmsChick();
                    }
                    if (item.getObjType() != 2003) {
                        ChickPhonAndSms.requestPhoneChick();
                    }
                    item.setReady(true);
                    // Marking it long-pressed makes DiySceneMode.reset save it again.
                    item.setLongPressed(true);
                    item.setCanMove(item.isWasMovable());
                    if (owner.pendingDrop) {
                        item.setOffsetX(owner.dropX);
                        item.setOffsetY(owner.dropY);
                        item.onTransformChanged();
                    }
                    // Cleared after use so a later load cannot reuse this drop point; needsRefresh
                    // makes the next draw re-sort.
                    owner.pendingDrop = false;
                    owner.needsRefresh = true;
                    if (owner.plan != null) {
                        owner.plan.onChildSetting(item, null);
                    }
                    DiySceneMode.saveObjectToDb(item);
                } else {
                    if (owner.plan != null)
                        owner.plan.applySettingText(FlockerUtils.getStringSafe(
                                FLockerApp.appContext,
                                R.string.notfondtype));
                    // Both use flags of the thumbnail are cleared.
                    thumbnail.setUse(false);
                    thumbnail.setNewUse(false);
                }
            }
        } catch (final Exception e) {
            Log.e("ThumbnailLoadCallback", "Failed to load thumbnail element", e);
            if (owner.plan != null)
                owner.plan.applySettingText(FlockerUtils.getStringSafe(
                        FLockerApp.appContext,
                        R.string.notfondtype));
            thumbnail.setUse(false);
            thumbnail.setNewUse(false);
        }
    }
}
