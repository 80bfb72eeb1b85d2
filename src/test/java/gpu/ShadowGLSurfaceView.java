package gpu;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the GL thread of GLSurfaceView: the renderer runs on the caller's thread with a
 * StandInGL10. surfaceCreated and surfaceChanged run onSurfaceCreated and onSurfaceChanged (and
 * draw one frame, as the GL thread does); requestRender draws a frame. Once attached, the view
 * gets its surface when it is laid out with a size, and a new surfaceChanged when the size changes.
 * Frames are drawn one at a time; none is drawn while there is no sized surface.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView realView;

    private final StandInGL10 gl = new StandInGL10();
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean surfaceReady;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean listening;

    public static ShadowGLSurfaceView shadowOf(GLSurfaceView view) {
        return (ShadowGLSurfaceView) Shadow.extract(view);
    }

    public StandInGL10 getGL() {
        return gl;
    }

    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        drawFrame();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        synchronized (gl) {
            r.run();
        }
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        synchronized (gl) {
            surfaceReady = true;
            if (renderer != null) {
                renderer.onSurfaceCreated(gl, null);
            }
        }
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        synchronized (gl) {
            surfaceWidth = w;
            surfaceHeight = h;
            if (renderer != null && surfaceReady) {
                renderer.onSurfaceChanged(gl, w, h);
            }
        }
        drawFrame();
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (gl) {
            surfaceReady = false;
            surfaceWidth = 0;
            surfaceHeight = 0;
        }
    }

    @Implementation
    protected void surfaceRedrawNeeded(SurfaceHolder holder) {
        drawFrame();
    }

    @Implementation
    protected void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        drawFrame();
        finishDrawing.run();
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!listening) {
            listening = true;
            realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                    int w = right - left;
                    int h = bottom - top;
                    if (w > 0 && h > 0 && (!surfaceReady || w != surfaceWidth || h != surfaceHeight)) {
                        createSurface(w, h);
                    }
                }
            });
        }
    }

    /**
     * Gives the view a surface of this size, as the system does: surfaceCreated (when there is
     * none yet) and surfaceChanged, called on the view so its own overrides run.
     */
    public void createSurface(int w, int h) {
        SurfaceHolder holder = realView.getHolder();
        if (!surfaceReady) {
            realView.surfaceCreated(holder);
        }
        realView.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
    }

    /**
     * Draws one frame.
     *
     * @return false when there is no renderer or no sized surface
     */
    public boolean drawFrame() {
        synchronized (gl) {
            if (renderer == null || !surfaceReady || surfaceWidth <= 0) {
                return false;
            }
            renderer.onDrawFrame(gl);
            return true;
        }
    }
}
