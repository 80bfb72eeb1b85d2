/*
 * BaseThumbBean variant whose newGLString hook creates a TextLabel as its mGLTNumber.
 */
package com.brilezo.lock.bean;

import com.taltenia.text.TextLabel;
import com.telmerex.lib.locker.bean.BaseThumbBean;

public class ThumbnailBean extends BaseThumbBean{

    @Override
    protected void newGLString() {
        mGLTNumber = new TextLabel();
    }
}
