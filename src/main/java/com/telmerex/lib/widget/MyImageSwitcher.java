package com.telmerex.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.telmerex.lib.graphics.DisplayOptions;
import com.telmerex.lib.graphics.ImageResizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of local images one at a time (banners, article photos). While switching is
 * started it moves on to the next image every few seconds; a fling shows the next or the previous
 * one, and a tap goes to the view's click listener.
 */
public class MyImageSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory {

    /** Time each image stays before the next one is shown while switching. */
    private static final long SWITCH_INTERVAL = 5000L;

    private final List<Uri> images = new ArrayList<Uri>();
    private int currentIndex = -1;
    private DisplayOptions lockManager;
    private OnSwitchListener switchListener;
    private PageChangeListener pageListener;
    private boolean switching;
    private final GestureDetector gestureDetector;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable switchNext = new Runnable() {
        @Override
        public void run() {
            if (switching && images.size() > 1) {
                showImage(currentIndex + 1);
                handler.postDelayed(this, SWITCH_INTERVAL);
            }
        }
    };

    public MyImageSwitcher(Context context) {
        this(context, null);
    }

    public MyImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (images.size() < 2 || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                showImage(velocityX < 0 ? currentIndex + 1 : currentIndex - 1);
                return true;
            }
        });
    }

    /** Makes the two image views the switcher turns between, once. */
    public void init() {
        if (getChildCount() == 0) {
            setFactory(this);
        }
    }

    @Override
    public View makeView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** The app's image cache, which keeps the decoded images. */
    public void setLockManager(DisplayOptions lockManager) {
        this.lockManager = lockManager;
    }

    public void setAnimations(int inAnimRes, int outAnimRes) {
        setInAnimation(getContext(), inAnimRes);
        setOutAnimation(getContext(), outAnimRes);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        switchListener = listener;
    }

    public void setSwitchListener(PageChangeListener listener) {
        pageListener = listener;
    }

    /** Shows the given images from the first one on. */
    public void setImageUris(List<Uri> uris) {
        setImages(uris, 0);
    }

    /** Shows the given images from the one at {@code index} on. */
    public void setImages(List<Uri> uris, int index) {
        init();
        images.clear();
        if (uris != null) {
            images.addAll(uris);
        }
        currentIndex = -1;
        showImage(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Shows the image at {@code index}, counted round the list, and tells the listeners. */
    public void showImage(int index) {
        int count = images.size();
        if (count == 0) {
            return;
        }
        index = ((index % count) + count) % count;
        init();
        setImageDrawable(loadImage(images.get(index)));
        currentIndex = index;
        if (switchListener != null) {
            switchListener.onSwitched(index);
        }
        if (pageListener != null) {
            pageListener.onPageChanged(index);
        }
    }

    private BitmapDrawable loadImage(Uri uri) {
        String key = uri.toString();
        BitmapDrawable drawable = lockManager == null ? null : lockManager.getBitmap(key);
        if (drawable != null) {
            return drawable;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = ImageResizer.decodeBitmapFromUri(getContext(), uri, width, height, lockManager);
        if (bitmap == null) {
            return null;
        }
        drawable = new BitmapDrawable(getResources(), bitmap);
        if (lockManager != null) {
            lockManager.put(key, drawable);
        }
        return drawable;
    }

    /** Moves on to the next image every few seconds until {@link #stopSwitching()}. */
    public void startSwitching() {
        if (!switching) {
            switching = true;
            handler.postDelayed(switchNext, SWITCH_INTERVAL);
        }
    }

    public void stopSwitching() {
        switching = false;
        handler.removeCallbacks(switchNext);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSwitching();
        super.onDetachedFromWindow();
    }
}
