/*
 * Builds an unlock control from an UnLockElementBean read in onLoad(). It copies mode and timing
 * and creates ElementItem children, each wrapping a LockElement made by LockSceneMode. Then it
 * sets the fore and back images, the sound and the help effects, and destroys the config. Mode 0
 * sets animating and builds size items with per-frame speed values; any other mode builds one
 * draggable item with anchor, drop-target and drag-axis values. Config coordinates are multiplied
 * by density, and layouts that are not top-down are shifted by top.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.lib.locker.object.json.UnLockElementBean;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class ElementSet extends SpriteObject {
    public ElementSet(String id) {
        super(id);
    }

    @Override
    public final String formatStrings(String[] array, boolean check) {
        return null;
    }

    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);

        final UnLockElementBean config = loadBin(UnLockElementBean.class);

        if (config != null) {
            try {
                animating = config.getMode() == 0;
                // frame is the wait in ms that ElementItem counts from lastTime before turning an
                // item around.
                frame = config.getTime();
                index = config.getOpendelay();
                final int count = config.getSize();
                // dirty mirrors the top-down flag; ElementItem.hitTest() subtracts navBarHeight
                // from y when it is set.
                dirty = config.isTopdown();

                float top = 0;
                // Layouts that are not top-down add top to y positions: usableHeight +
                // navBarHeight - longSide * density, so 1800 + 120 - 800 * 2 gives 320.
                if (!config.isTopdown()) {
                    top = GlobalParam.usableHeight
                            + GlobalParam.navBarHeight - GlobalParam.longSide
                            * getDensity();
                }

                if (animating) {
                    final int[] types = config.getObjType();
                    // Without object types, no items are built here.
                    if (types != null) {
                        // count sets the array length while file names and types are read at i, so
                        // both need at least count entries; a shorter one throws into the catch
                        // below.
                        items = new ElementItem[count];
                        ElementItem item;
                        LockElement e;
                        for (int i = 0; i < items.length; i++) {
                            items[i] = new ElementItem(this);
                            item = (ElementItem) items[i];
                            e = LockSceneMode.createElement(config.getEleFileName()[i], types[i]);
                            // Each element shares the set's state holder, sub-state, layer and
                            // group, and is loaded and then detached before the item takes it.
                            e.setStateHolder(getStateHolder());
                            e.setSubState(getSubState());
                            e.setActionHandler(StatisticsReporter.getInstance());
                            e.setLayer(getLayer());
                            e.setGroup(getGroup());
                            e.onLoad(gl);
                            e.onDetach();
                            item.sprite3 = e;
                            item.held = false;
                            // Items share the set's listener, which receives pause() when a run
                            // ends.
                            item.listener = listener;
                            // steps is the push length in frames, and speedx and speedy become
                            // per-frame pixel steps, so speedx 3 at density 2 moves 6 px a frame.
                            item.steps = config.getSpeedtimes();
                            item.spacing = config.getSpeedx() * getDensity();
                            item.offsetX = config.getSpeedy() * getDensity();
                        }
                    }
                } else {
                    items = new ElementItem[1];
                    ElementItem item;
                    LockElement e;
                    for (int i = 0; i < items.length; i++) {
                        items[i] = new ElementItem(this);
                        item = (ElementItem) items[i];
                        e = LockSceneMode.createElement(config.getEleFileName()[i],
                                config.getObjType()[i]);
                        e.setStateHolder(getStateHolder());
                        e.setSubState(getSubState());
                        e.setActionHandler(StatisticsReporter.getInstance());
                        e.setLayer(getLayer());
                        e.setGroup(getGroup());
                        e.onLoad(gl);
                        e.onDetach();
                        item.sprite3 = e;
                        // right and bottom are the anchor subtracted in getLeft() and getTop();
                        // only the drop-target y gets top added.
                        item.right = config.getAnchorx()[i] * getDensity();
                        item.bottom = config.getAnchory()[i] * getDensity();
                        item.baseX = config.getDragEndx()[i] * getDensity();
                        item.baseY = config.getDragEndy()[i] * getDensity() + top;
                        item.width = config.getDragwd()[i] * getDensity();
                        item.height = config.getDraght()[i] * getDensity();
                        item.held = false;
                        item.listener = listener;
                        item.steps = 0;
                        item.spacing = 0;
                        item.offsetX = 0;
                        item.dragAxis = config.getDragdir()[i];
                    }
                }

                String dir = config.getForefile();
                float x = config.getForex(), y = config.getForey(), width = config
                        .getForeax(), height = config.getForeay();
                // The final argument is true for the foreground image and false for the background
                // one.
                setImage(gl, dir, x, y, width, height, top, true);
                dir = config.getBackfile();
                x = config.getBackx();
                y = config.getBacky();
                width = config.getBackax();
                height = config.getBackay();
                setImage(gl, dir, x, y, width, height, top, false);
                loadSoundPlayer(config.getMidOpenFileName());

                //帮助图
                dir = config.getHelpfile();
                float helpx = config.getHelpx();
                float helpy = config.getHelpy();
                float helpwidth = config.getHelpax();
                float helpheight = config.getHelpay();
                int helpshowid = config.getHelpshowid();
                int helphideid = config.getHelphideid();
                String helptitlefile = config.getHelptitlefile();
                float helptitlex = config.getHelptitlex();
                float helptitley = config.getHelptitley();
                float helptitlewidth = config.getHelptitleax();
                float helptitleheight = config.getHelptitleay();
                int helptitleshowid = config.getHelptitleshowid();

                initEffects(gl, dir, config.isTopDownHelp(), helpx, helpy,
                        helpwidth, helpheight, helpshowid,
                        helphideid, helptitlefile, config.isTopDownHelpTitle(),
                        helptitlex, helptitley, helptitlewidth,
                        helptitleheight, helptitleshowid);

                // The config is destroyed only after every value has been copied; an exception
                // skips the remaining steps, this call included, and is only printed.
                config.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void setActive(boolean active) {
        // Activation maps straight onto reset(active).
        reset(active);
    }

    @Override
    protected final void updateState() {
    }

    @Override
    protected final void onReset() {
    }

    @Override
    public final MovableObject createEffect() {
        return new ElementItem(this);
    }
}
