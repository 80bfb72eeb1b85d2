/*
 * Watches back and volume key presses for a configured sequence of up to two keys and calls the
 * listener when it is typed with at most 500 ms between presses. Each mapped key appends one
 * character to a buffer, which is cleared after a pause over 500 ms, after a match, or when it
 * exceeds 10 characters. setUnlockCode must run before onKey, and after release later onKey calls
 * fail inside their own catch.
 */
package com.brilezo.lock.scene;

import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * Detect several key clicks and trig the unlock action.
 */
public final class KeySequenceDetector {
    private StringBuffer keyBuffer;

    private char[] keyChars;

    private ArrayList<Long> keyTimes;

    private long lastKeyTime;

    private String unlockCode;

    private UrgentKeyListener listener;

    {
        keyBuffer = new StringBuffer();
        // Indexed by keyToCode: back gives index 0 and both volume keys index 1, so only the first
        // two characters are used.
        keyChars = new char[] { '@', '$', '#', '~', '&' };
        keyTimes = new ArrayList<Long>();
        lastKeyTime = System.currentTimeMillis();
    }

    private static int keyToCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                return 1;
            }
            case KeyEvent.KEYCODE_BACK: {
                return 0;
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * Checks up to unlockCode.length() of the newest gaps between press times, failing if any is
     * negative or over 500 ms. Example: with a two-character code and times 0, 300, 700, 900, gaps
     * 200 and 400 are checked and pass.
     */
    private boolean isKeyTimingValid() {
        int count = unlockCode.length();
        long last, current, distance;
        ArrayList<Long> times = keyTimes;
        for (int i = times.size() - 1; i > 0; i--) {
            count--;
            if (count < 0) {
                break;
            }
            last = times.get(i - 1);
            current = times.get(i);
            distance = current - last;
            if (distance < 0 || distance > 500) {
                return false;
            }
        }
        return true;
    }

    private void resetBuffer() {
        keyBuffer = null;
        keyBuffer = new StringBuffer();
        keyTimes.clear();
    }

    public final void release() {
        unlockCode = null;
        listener = null;
        keyTimes = null;
        keyChars = null;
        keyBuffer = null;
    }

    public final void setListener(UrgentKeyListener keyListener) {
        listener = keyListener;
    }

    public final void onKey(int keyCode) {
        int code;
        try {
            code = keyToCode(keyCode);
            if (code >= 0) {
                long now = System.currentTimeMillis();
                long interval = now - lastKeyTime;
                // A press more than 500 ms after the previous one starts a new sequence.
                if (interval > 500) {
                    resetBuffer();
                }
                lastKeyTime = System.currentTimeMillis();
                keyTimes.add(Long.valueOf(System.currentTimeMillis()));
                keyBuffer.append(keyChars[code]);
                Log.d("lock", "keyBuffer:" + keyBuffer.toString());
                // With no listener set a match is not reset here; only the length limit or a pause
                // clears it.
                if (keyBuffer.toString().endsWith(unlockCode)
                        && null != listener) {
                    if (isKeyTimingValid()) {
                        listener.onUrgentKey();
                    }
                    resetBuffer();
                } else if (keyBuffer.length() > 10) {
                    resetBuffer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first two entries and skips unmapped keys. Example: back then volume up gives
     * the code @$.
     */
    public final void setUnlockCode(int[] unlockKeys) {
        int keyCode;
        this.unlockCode = "";
        for (byte unlockKey = 0; unlockKey < 2; unlockKey++) {
            keyCode = keyToCode(unlockKeys[unlockKey]);
            if (keyCode < 0) {
                continue;
            }
            this.unlockCode = unlockCode + keyChars[keyCode];
        }
    }
}
