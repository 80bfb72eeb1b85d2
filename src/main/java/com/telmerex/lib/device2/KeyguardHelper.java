package com.telmerex.lib.device2;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.ProcessChecker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class KeyguardHelper {

    private static final String TAG = LibConfig.logTagPrefix + "KeyguardHelper";
    private static final Object LOCK = new Object();
    /**
     * Created once. The context of the first call is kept for the whole process, and later
     * contexts are ignored.
     */
    private static KeyguardHelper instance;

    private KeyguardManager km;
    private KeyguardManager.KeyguardLock kl;
    private String lockTag;
    private boolean keyguardDisabled;
    private Context context;

    /**
     * Create the KeyguardLock for itself, the lock tag includes the app name.
     * @param context {@link Context}
     */
    private KeyguardHelper(Context context) {
        this.context = context;
        this.lockTag = "KeyguardHelper-" + LibConfig.appName;
        km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // A single KeyguardLock per helper, so every disable and reenable pairs up on the same
        // lock. The tag includes the app name.
        kl = km.newKeyguardLock(lockTag);
    }

    public static KeyguardHelper getInstance(Context context) {
        return lazyInstance(context);
    }

    /**
     * Invoke a no-argument method of the hidden LockPatternUtils.
     * @param context {@link Context}
     * @param methodName name of the method to invoke.
     * @return the method's result, or null on failure.
     */
    private static Object invokeLockPatternUtils(Context context, String methodName) {
        Object result = null;
        try {
            Class<?> util = Class.forName("com.android.internal.widget.LockPatternUtils");
            Constructor<?> constructor = util.getConstructor(Context.class);
            // The hidden LockPatternUtils is built and called by reflection. Any failure is logged
            // and yields null.
            Object lockPatternutils = constructor.newInstance(context);
            Method method = util.getMethod(methodName);
            result = method.invoke(lockPatternutils);
        } catch (Throwable t) {
            FileLogger.error(TAG, "Failed to execute method " + methodName, t);
        }
        return result;
    }

    /**
     * Reenable and then disable the keyguard, each only if the keyguard can be toggled now.
     * @param context {@link Context}
     */
    public static void refreshKeyguard(Context context) {
        KeyguardHelper keyguardHelper = lazyInstance(context);
        // Both steps are conditional. When toggling is allowed, the keyguard ends up disabled.
        // Otherwise nothing changes.
        keyguardHelper.reenableKeyguard(false);
        keyguardHelper.disableKeyguard(false);
    }

    /**
     * Can the keyguard be toggled now?
     * @return {@code true} if the keyguard can be toggled, {@code false} if keyguard is locked.
     */
    private boolean canToggleKeyguard() {
        if (LibConfig.tracing) {
            FileLogger.debug(TAG, "inKeyguardRestrictedInputMode? " + km.inKeyguardRestrictedInputMode());
        }
        // Toggling is refused while the keyguard is in restricted input mode, or when
        // ProcessChecker says it should be kept.
        return !km.inKeyguardRestrictedInputMode() && !ProcessChecker.shouldKeepKeyguard(context);
    }
    
    /**
     * Forcibly disable and then reenable the keyguard.
     * 
     * @param context {@link Context}
     */
    public static void toggleKeyguard(Context context) {
        KeyguardHelper keyguardHelper = lazyInstance(context);
        // Forced in this order, so the keyguard always ends up re-enabled.
        keyguardHelper.disableKeyguard(true);
        keyguardHelper.reenableKeyguard(true);
    }

    /**
     * Forcibly reenable the keyguard.
     * @param context {@link Context}
     */
    public static void reenable(Context context) {
        KeyguardHelper keyguardHelper = lazyInstance(context);
        keyguardHelper.reenableKeyguard(true);
    }

    /**
     * @param context {@link Context}
     * @return Is lock screen disabled?
     */
    public static boolean isLockScreenDisabled(Context context) {
        return (Boolean) invokeLockPatternUtils(context, "isLockScreenDisabled");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isKeyguardSecure(Context context) {
        boolean result = false;
        // From API 16 the public isKeyguardSecure is used. Older releases go through the hidden
        // isSecure, where a failed call gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                    .isKeyguardSecure();
        } else {
            Object res = invokeLockPatternUtils(context, "isSecure");
            result = res != null ? (Boolean) res : false;
        }
        return result;
    }

    /**
     * Get the instance, if not exist, initialize it.
     * @param context {@link Context}
     * @return the keyguard helper.
     */
    private static KeyguardHelper lazyInstance(Context context) {
        // Only creation is locked. Once set, the instance never changes.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new KeyguardHelper(context);
            }
        }
        return instance;
    }


    /**
     * Reset the keyguard to normal according to the system state.
     */
    public final void resetKeyguard() {
        // Same sequence as refreshKeyguard, run on this instance.
        reenableKeyguard(false);
        disableKeyguard(false);
    }

    public final void reenableKeyguard(boolean force) {
        // With force false, nothing happens when canToggleKeyguard refuses.
        if (force || canToggleKeyguard()) {
            if (LibConfig.tracing) {
                FileLogger.debug(TAG, "reenableKeyguard " + lockTag);
            }
            kl.reenableKeyguard();
            keyguardDisabled = false;
        }
    }

    public final void disableKeyguard(boolean force) {
        if (force || canToggleKeyguard()) {
            if (LibConfig.tracing) {
                FileLogger.debug(TAG, "disableKeyguard: " + lockTag);
            }
            kl.disableKeyguard();
            keyguardDisabled = true;
        }
    }
}
