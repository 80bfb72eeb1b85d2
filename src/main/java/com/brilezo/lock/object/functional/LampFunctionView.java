/*
 * Shows a lamp item that switches the device flash through FlashController and swaps between a
 * closed and an open skin to match it. A skin path containing ".bin" loads as a sprite, and any
 * other path loads as a simple texture. Taps arrive in onTouch and pass through onBundle's two
 * touch modes to toggleFlash. toggleFlash is debounced and either switches the flash itself or,
 * when a bundle listener is set, reports the tap through the callback. A receiver registered in
 * the constructor and removed in releaseAll keeps enabled and the skin current.
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.brilezo.lock.device.FlashController;
import com.brilezo.lock.prefs.FunctionSwitches;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.LampBean;
import com.telmerex.lib.log.FileLogger;

import javax.microedition.khronos.opengles.GL10;

public final class LampFunctionView extends FunctionalItem
{

    /**
     * Skin paths for the flash-off and flash-on states; setSortPriority replaces them from the
     * skin arrays.
     */
    private String closePath;
    private String openPath;
    private String skinOpenPaths[];
    private String skinClosePaths[];
    /**
     * Open-skin offset from the bean, already multiplied by density. offsetX/offsetY take it only
     * for the open texture skin and are zero for the closed texture skin.
     */
    private float baseOffX;
    private float baseOffY;
    private float offsetX;
    private float offsetY;
    /**
     * Set when toggleFlash turns the flash on and cleared by turnOffFlash; onDraw acts on it.
     */
    private boolean switchPending;
    /**
     * Time of the last accepted toggle, used for the 500 ms debounce.
     */
    private long lastToggleTime;
    private BroadcastReceiver receiver;
    /**
     * Mirrors isSwitchedOn(); onTouch ignores taps while it is false.
     */
    boolean enabled;

    public LampFunctionView(String binName)
    {
        super(binName);
        switchPending = false;
        receiver = null;
        if (receiver == null)
        {
            // receiver was just set to null, so a receiver is always created.
            receiver = new FunctionChangeReceiver(this);
        }
        enabled = isSwitchedOn();
        try
        {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.brilezo.lock.function.change");
            intentfilter.addAction("com.brilezo.lock.lamp.change");
            // If registration fails, the error is printed and the item works without broadcast
            // updates.
            FLockerApp.appContext.registerReceiver(receiver, intentfilter);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Turns the flash off asynchronously and clears switchPending.
     */
    private void turnOffFlash()
    {
        switchPending = false;
        FlashController.turnOffAsync();
    }

    /**
     * The offsets change only on the texture branches, so a ".bin" skin keeps whatever offset was
     * set before.
     */
    private void loadSkin()
    {
        if (!FlashController.on)
        {
            if (closePath != null && closePath.contains(".bin"))
            {
                setUseBinFile(true);
                loadSprite(closePath, getActionId());
            } else
            {
                setUseBinFile(false);
                setLayerResolver(loadSimpleTexture(closePath));
                offsetX = 0.0F;
                offsetY = 0.0F;
            }
        } else
        if (openPath != null && openPath.contains(".bin"))
        {
            setUseBinFile(true);
            loadSprite(openPath, getActionId());
        } else
        {
            setUseBinFile(false);
            setLayerResolver(loadSimpleTexture(openPath));
            offsetX = baseOffX;
            offsetY = baseOffY;
        }
    }

    private void toggleFlash()
    {
        try
        {
            // ignore repeated triggers within half a second
            if (System.currentTimeMillis() - lastToggleTime <= 500L) return;

            // Only accepted toggles update the time: after an accepted tap, one 300 ms later is
            // ignored and one 600 ms later is accepted.
            lastToggleTime = System.currentTimeMillis();
            // Without a bundle listener the flash is switched here. With one, the tap is ended and
            // event 9015 goes to the callback instead, if a callback is set.
            if (getBundleListener() == null)
            {
                if (FlashController.on)
                {
                    turnOffFlash();
                } else
                {
                    switchPending = true;
                    FlashController.turnOnAsync();
                    super.sendTouch();
                }
            } else
            if (getCallback() != null)
            {
                super.sendTouchEnd();
                getCallback().onEvent(9015, this);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the third function switch and closes the store; it is called at construction and on
     * each function-change broadcast.
     */
    static boolean isSwitchedOn()
    {
        FunctionSwitches functionswitches = new FunctionSwitches(FLockerApp.appContext);
        boolean flag = functionswitches.isThird();
        functionswitches.close();
        return flag;
    }

    @Override
    public final void onBundle(Bundle bundle)
    {
        // In mode 0, a tap moves to mode 10001 without toggling when there is a tips image, the
        // flash is off and the sub state is 0 or 3. Any other mode 0 tap toggles at once. In mode
        // 10001 the next tap toggles and returns to mode 0. The bundle is forwarded to the bundle
        // listener after either mode.
        switch (getTouchMode())
        {
        default:
            break;

        case 0:
            if (image != null && !FlashController.on)
            {
                int i = getSubState();
                if (i == 0 || i == 3)
                {
                    setTouchMode(10001);
                    break;
                }
            }
            toggleFlash();
            break;

        case 10001: 
            toggleFlash();
            setTouchMode(0);
            break;
        }
        if (getBundleListener() != null)
        {
            getBundleListener().onResult(this, bundle);
        }
    }

    @Override
    public final void onLoad(GL10 gl10)
    {
        super.onLoad(gl10);
        if (AppFeatures.debug)
        {
            FileLogger.debug("load", (new StringBuilder("runLoad = ")).append(isLoaded()).toString());
        }
        // Nothing more is loaded when the bin yields no LampBean.
        LampBean bean = loadBin(LampBean.class);
        if (bean != null)
        {
            loadBeanState(bean);
            if (bean != null)
            {
                // All three file names take the close path.
                setPositiveFileName(bean.getChandelierClosePath());
                setLeftObliqueFileName(bean.getChandelierClosePath());
                setRightObliqueFileName(bean.getChandelierClosePath());
                closePath = bean.getChandelierClosePath();
                openPath = bean.getChandelierOpenPath();
                setSpriteLeftDx(bean.getSpriteLeftObliqueDx());
                setSpriteLeftDy(bean.getSpriteLeftObliqueDy());
                setSpritePositiveDx(bean.getSpritePositiveDx());
                setSpritePositiveDy(bean.getSpritePositiveDy());
                setSpriteRightDx(bean.getSpriteRightObliqueDx());
                setSpriteRightDy(bean.getSpriteRightObliqueDy());
                baseOffX = bean.getOffX() * getDensity();
                baseOffY = bean.getOffY() * getDensity();
                loadConfig(bean);
                setIconOffsetX(getTipsX());
                setIconOffsetY(getTipsY());
                setImage(loadImage(getTipsFileName()));
                // The skin for the current flash state is loaded here without touching
                // offsetX/offsetY.
                if (FlashController.on)
                {
                    if (openPath != null && openPath.contains(".bin"))
                    {
                        setUseBinFile(true);
                        loadSprite(openPath, getActionId());
                    } else
                    {
                        setUseBinFile(false);
                        setLayerResolver(loadSimpleTexture(openPath));
                    }
                } else
                if (closePath != null && closePath.contains(".bin"))
                {
                    setUseBinFile(true);
                    loadSprite(closePath, getActionId());
                } else
                {
                    setUseBinFile(false);
                    setLayerResolver(loadSimpleTexture(closePath));
                }
            }
            // The skin arrays are kept so setSortPriority can pick from them by index.
            skinClosePaths = bean.getSkinClosePath();
            skinOpenPaths = bean.getSkinOpenPath();
            loadImage(bean.getSkinTipsFileName());
        }
    }

    @Override
    public final void onDraw(GL10 gl10, GlCanvas glcanvas)
    {
        // With the flash on, this runs once, because turnOffFlash clears switchPending. With the
        // flash off, switchPending stays set.
        if (isReady() && switchPending)
        {
            // Switching back to the closed skin here zeroes the texture offsets, as loadSkin does.
            setTouchMode(0);
            if (FlashController.on)
            {
                if (closePath != null && closePath.contains(".bin"))
                {
                    setUseBinFile(true);
                    loadSprite(closePath, getActionId());
                } else
                {
                    setUseBinFile(false);
                    setLayerResolver(loadSimpleTexture(closePath));
                    offsetX = 0.0F;
                    offsetY = 0.0F;
                }
                turnOffFlash();
            }
        }
        if (sprite != null)
        {
            // The sprite is drawn at its left/top plus the current offset, scaled by density.
            glcanvas.drawTextureScaled(gl10, sprite, getLeft() + offsetX, getTop() + offsetY, getDensity(), getDensity());
        }
        if (spriteNode != null)
        {
            if (isReady())
            {
                // spriteNode uses the item's alpha when ready and is fully opaque otherwise.
                spriteNode.setAlpha(getAlpha());
            } else
            {
                spriteNode.setAlpha(1.0F);
            }
            spriteNode.drawAt(gl10, glcanvas, getOffsetX(), getOffsetY());
            spriteNode.update();
        }
        switch (getTouchMode())
        {
        default:
            return;

        // Mode 10001 additionally draws the base element through draw.
        case 10001: 
            draw(gl10, glcanvas);
            break;
        }
    }

    @Override
    public final boolean onTouch(TouchTracker touchtracker)
    {
        // Taps are handled only while not ready and enabled; otherwise the base result is
        // returned. A tap is a gesture that has ended without dragging.
        boolean flag = super.onTouch(touchtracker);
        if (!isReady() && enabled)
        {
            switch (getTouchMode())
            {
            default:
                break;

            case 0:
                if (flag && touchtracker.isDisabled() && !touchtracker.isDragging())
                {
                    onBundle((Bundle) null);
                    return true;
                }
                break;

            case 10001: 
                // In mode 10001, every gesture that the base accepted or that started on the item
                // is consumed, tap or not.
                if (!flag && !hitTest(touchtracker.getStartPos().x, touchtracker.getStartPos().y))
                {
                    break;
                }
                if (touchtracker.isDisabled() && !touchtracker.isDragging())
                {
                    onBundle((Bundle) null);
                }
                return true;
            }
            // Touches not handled above report false in this state, even if the base accepted
            // them.
            flag = false;
        }
        return flag;
    }

    @Override
    public final void setSortPriority(int i)
    {
        // Each array is indexed by the new priority only when i lies inside it, so priority 2 with
        // two close paths keeps the current closePath. The tips image and the skin for the current
        // flash state are then reloaded.
        if (getPriority() == i)
        {
            return;
        }
        super.setSortPriority(i);
        if (getWords() != null && getWords().length != 0 && i >= 0 && i < getWords().length)
        {
            setTipsFileName(getWords()[i]);
        }
        if (skinClosePaths != null && skinClosePaths.length != 0 && i >= 0 && i < skinClosePaths.length)
        {
            closePath = skinClosePaths[i];
        }
        if (skinOpenPaths != null && skinOpenPaths.length != 0 && i >= 0 && i < skinOpenPaths.length)
        {
            openPath = skinOpenPaths[i];
        }
        setImage(loadImage(getTipsFileName()));
        if (FlashController.on)
        {
            if (openPath != null && openPath.contains(".bin"))
            {
                setUseBinFile(true);
                loadSprite(openPath, getActionId());
                return;
            } else
            {
                setUseBinFile(false);
                setLayerResolver(loadSimpleTexture(openPath));
                return;
            }
        }
        if (closePath != null && closePath.contains(".bin"))
        {
            setUseBinFile(true);
            loadSprite(closePath, getActionId());
            return;
        } else
        {
            setUseBinFile(false);
            setLayerResolver(loadSimpleTexture(closePath));
            return;
        }
    }

    @Override
    public final void onShow()
    {
        // Re-syncs the skin with the flash state each time the item is shown.
        super.onShow();
        loadSkin();
    }

    @Override
    public final void releaseAll()
    {
        // The receiver is unregistered and nulled, and the flash is released.
        super.releaseAll();
        if (receiver != null)
        {
            try
            {
                FLockerApp.appContext.unregisterReceiver(receiver);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        receiver = null;
        FlashController.releaseFlash();
    }

    /**
     * Called on lamp-change broadcasts to reload the skin for the current flash state.
     */
    public final void refresh()
    {
        loadSkin();
    }
}
