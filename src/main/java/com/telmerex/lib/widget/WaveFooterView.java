/*
 * Footer view whose content is an image with the progress_wave background. The wave animates while
 * the footer is expanded and stops when it collapses.
 */
package com.telmerex.lib.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.telmerex.lib.R;

public final class WaveFooterView extends FooterView {
	private AnimationDrawable animation;
    public WaveFooterView(Context context) {
        this(context, null);
    }

    public WaveFooterView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

	@Override
	protected final View createContentView() {
	    MyImageView contentView = new MyImageView(getContext());
        contentView.setBackgroundResource(R.drawable.progress_wave);
        // If the background is not an AnimationDrawable, animation stays null and expand and
        // collapse simply skip starting and stopping it.
        if (contentView.getBackground() instanceof AnimationDrawable) {
            animation = (AnimationDrawable) contentView.getBackground();
        }
        return contentView;
	}
    
	@Override
    public final void collapse() {
        super.collapse();
        if (animation != null) {
            // The wave stops after the superclass has run its collapse.
            animation.stop();
        }
    }
    
	@Override
	public final void expand() {
	    super.expand();
	    if (animation != null) {
	        // The wave starts after the superclass has expanded the footer.
	        animation.start();
	    }
	}
	
}
