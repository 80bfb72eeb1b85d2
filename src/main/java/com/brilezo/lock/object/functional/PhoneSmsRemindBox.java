package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.locker.object.json.BaseElementBean;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.brilezo.lock.object.element.LockElement;
import com.taltenia.text.TextLabel;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Count box of one kind of reminder: unread SMS (kind 0, type 2003) or missed calls (kind 1,
 * type 2002). It takes the lists from the "com.brilezo.lock.chick.sms" / "...chick.phone"
 * broadcasts and shows the count at its position while the count is above zero and the box is
 * not paused (DIY editing pauses it).
 */
public final class PhoneSmsRemindBox extends LockElement {
    private final byte kind;
    private int count;
    private boolean paused;
    private boolean countChanged;
    private TextLabel countLabel;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BroadcastReceiver receiver;

    public PhoneSmsRemindBox(String name, byte kind) {
        super(name);
        this.kind = kind;
        this.setObjType(kind == 0 ? 2003 : 2002);
        paint.setColor(Color.WHITE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String extra = PhoneSmsRemindBox.this.kind == 0 ? "Sms" : "Phone";
                Object list = intent.getSerializableExtra(extra);
                setCount(list instanceof List ? ((List<?>) list).size() : 0);
            }
        };
        try {
            FLockerApp.appContext.registerReceiver(receiver,
                    new IntentFilter(kind == 0 ? "com.brilezo.lock.chick.sms" : "com.brilezo.lock.chick.phone"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final synchronized void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            countChanged = true;
        }
    }

    public final int getCount() {
        return count;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Places the box where its bin says. */
    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
        applyBean(loadBin(BaseElementBean.class));
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        if (paused || count <= 0) {
            return;
        }
        synchronized (this) {
            if (countLabel == null || countChanged) {
                if (countLabel == null) {
                    countLabel = new TextLabel();
                }
                paint.setTextSize(18 * getDensity());
                countLabel.setText(String.valueOf(count), paint);
                countChanged = false;
            }
        }
        countLabel.draw(gl, canvas, getLeft(), getTop());
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();
        try {
            if (receiver != null) {
                FLockerApp.appContext.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiver = null;
        if (countLabel != null) {
            countLabel.release();
            countLabel = null;
        }
    }
}
