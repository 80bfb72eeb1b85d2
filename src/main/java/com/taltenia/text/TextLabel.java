package com.taltenia.text;

import android.graphics.Paint;

import com.taltenia.Sprite;
import com.telmerex.lib.graphics.gl10.GLTextBitmap;
import com.telmerex.lib.graphics.gl10.GLTextCache;
import com.telmerex.lib.graphics.gl10.GlRenderable;

/**
 * A text drawn on GL: the text is rendered into a bitmap that is uploaded as a Sprite on the
 * first draw.
 */
public final class TextLabel extends GLTextCache {

    @Override
    protected GLTextBitmap createFont(String text, int color, float size) {
        return new Font(text, color, size);
    }

    @Override
    protected GLTextBitmap createFont(String text, Paint paint, float wrapWidth) {
        return new Font(text, paint, wrapWidth);
    }

    @Override
    protected GLTextBitmap createFont(String text, Paint paint) {
        return new Font(text, paint);
    }

    @Override
    protected GLTextBitmap createFont() {
        return new Font();
    }

    /**
     * The rendered text, uploaded into a Sprite.
     */
    private static final class Font extends GLTextBitmap {

        Font() {
            super();
        }

        Font(String text, int color, float size) {
            super(text, color, size);
        }

        Font(String text, Paint paint) {
            super(text, paint);
        }

        Font(String text, Paint paint, float wrapWidth) {
            super(text, paint, wrapWidth);
        }

        @Override
        protected GlRenderable createTexture() {
            return new Sprite();
        }
    }
}
