/*
 * Shows a one-shot guide overlay around a target rectangle described by the launching intent, then
 * records that guide as shown and closes. onCreate reads index, direction, position, size and
 * slide offsets from the extras and finishes at once if width, height or index are unusable.
 * Otherwise it inflates the layout and passes the values to GuideView.show. GuideView later calls
 * onGuideFinished, which stores the index through CommonUtils.setGuideShown and finishes.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brilezo.lock.R;
import com.telmerex.flocker.common.CommonUtils;
import com.telmerex.flocker.settings.widget.GuideView;
import com.telmerex.flocker.settings.widget.OnGuideFinishedListener;

public class GuideViewActivity extends Activity implements OnGuideFinishedListener {
    
    private GuideView guideView;
    
    private int index;
    
    private int direction;
    
    private int leftX;
    
    private int posY;
    
    private int width;
    
    private int height;
    
    private int moveX;
    
    private int moveY;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i != null && i.getExtras() != null) {
            index = i.getIntExtra("index", -1);
            direction = i.getIntExtra("direction", 0);
            leftX = i.getIntExtra("left_x", 0);
            posY = i.getIntExtra("pos_y", 0);
            width = i.getIntExtra("width", 0);
            height = i.getIntExtra("height", 0);
            moveX = i.getIntExtra("move_x", 0);
            moveY = i.getIntExtra("move_y", 0);
        }
        // Without extras the fields keep their default of 0, so the width check still ends the
        // activity before any layout is set.
        if (width == 0 || height == 0 || index == -1) {
            finish();
            return;
        }
        setContentView(R.layout.guide_layout);
        guideView = (GuideView) findViewById(R.id.guideView);
        guideView.show(direction, index, leftX, posY, width, height, moveX, moveY);
        // Attaching the listener after show is enough: the finish callback only fires from a later
        // draw pass, after the user releases a touch on the idle guide.
        guideView.setListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The back key is consumed while the guide is shown
            handled = true;
            break;
        
        default:
            // Every key other than back keeps the platform's normal handling.
            handled = super.onKeyUp(keyCode, event);
            break;
        }
        return handled;
    }

    @Override
    public final void onGuideFinished(int index) {
        // The index is GuideView's tipId, which is the index this activity passed to show.
        CommonUtils.setGuideShown(this, index);
        finish();
    }
}
