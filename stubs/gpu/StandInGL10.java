package gpu;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GPU (OpenGL ES 1.0), which Robolectric does not have. It hands out
 * and takes back texture names, keeps the size of each uploaded texture, keeps the matrix stacks,
 * and records every glDrawArrays (the bound texture, the colour and the vertices after the
 * model-view matrix) instead of drawing. Every other call changes nothing.
 */
public final class StandInGL10 implements GL10 {

    /** One recorded glDrawArrays. */
    public static final class Draw {
        /** Bound texture while GL_TEXTURE_2D was enabled, else 0. */
        public final int texture;
        public final int mode;
        /** x, y pairs in GL units after the model-view matrix. */
        public final float[] vertices;
        public final float alpha;

        Draw(int texture, int mode, float[] vertices, float alpha) {
            this.texture = texture;
            this.mode = mode;
            this.vertices = vertices;
            this.alpha = alpha;
        }
    }

    private int nextTextureName = 1;
    private final Map<Integer, int[]> liveTextures = new HashMap<Integer, int[]>();
    private final List<Integer> deletedTextures = new ArrayList<Integer>();
    private int boundTexture;
    private boolean texturing;
    private float alpha = 1f;
    private Buffer vertexPointer;
    private int vertexSize = 2;
    private int matrixMode = GL_MODELVIEW;
    private final Map<Integer, Stack<float[]>> stacks = new HashMap<Integer, Stack<float[]>>();
    private final List<Draw> draws = new ArrayList<Draw>();
    private int clears;

    public StandInGL10() {
        for (int mode : new int[] { GL_MODELVIEW, GL_PROJECTION, GL_TEXTURE }) {
            Stack<float[]> stack = new Stack<float[]>();
            float[] m = new float[16];
            Matrix.setIdentityM(m, 0);
            stack.push(m);
            stacks.put(mode, stack);
        }
    }

    // ---- what tests read ----

    public synchronized boolean isTexture(int name) {
        return liveTextures.containsKey(name);
    }

    /** @return width and height of the last upload to the texture, or null */
    public synchronized int[] textureSize(int name) {
        return liveTextures.get(name);
    }

    public synchronized int liveTextureCount() {
        return liveTextures.size();
    }

    public synchronized List<Integer> deletedTextures() {
        return new ArrayList<Integer>(deletedTextures);
    }

    public synchronized List<Draw> draws() {
        return new ArrayList<Draw>(draws);
    }

    public synchronized void clearDraws() {
        draws.clear();
    }

    /** @return how many times the colour buffer was cleared (once per frame the renderer draws) */
    public synchronized int clears() {
        return clears;
    }

    public synchronized float[] currentMatrix(int mode) {
        return stacks.get(mode).peek().clone();
    }

    public synchronized int matrixDepth(int mode) {
        return stacks.get(mode).size();
    }

    // ---- textures ----

    @Override
    public synchronized void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            textures[offset + i] = nextTextureName;
            liveTextures.put(nextTextureName++, null);
        }
    }

    @Override
    public synchronized void glGenTextures(int n, IntBuffer textures) {
        for (int i = 0; i < n; i++) {
            textures.put(textures.position() + i, nextTextureName);
            liveTextures.put(nextTextureName++, null);
        }
    }

    @Override
    public synchronized void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            deleteTexture(textures[offset + i]);
        }
    }

    @Override
    public synchronized void glDeleteTextures(int n, IntBuffer textures) {
        for (int i = 0; i < n; i++) {
            deleteTexture(textures.get(textures.position() + i));
        }
    }

    private void deleteTexture(int name) {
        if (liveTextures.containsKey(name)) {
            liveTextures.remove(name);
            deletedTextures.add(name);
        }
        if (boundTexture == name) {
            boundTexture = 0;
        }
    }

    @Override
    public synchronized void glBindTexture(int target, int texture) {
        boundTexture = texture;
    }

    @Override
    public synchronized void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
            int format, int type, Buffer pixels) {
        if (liveTextures.containsKey(boundTexture)) {
            liveTextures.put(boundTexture, new int[] { width, height });
        }
    }

    @Override
    public synchronized void glEnable(int cap) {
        if (cap == GL_TEXTURE_2D) {
            texturing = true;
        }
    }

    @Override
    public synchronized void glDisable(int cap) {
        if (cap == GL_TEXTURE_2D) {
            texturing = false;
        }
    }

    // ---- matrices ----

    @Override
    public synchronized void glMatrixMode(int mode) {
        matrixMode = mode;
    }

    private float[] top() {
        return stacks.get(matrixMode).peek();
    }

    @Override
    public synchronized void glLoadIdentity() {
        Matrix.setIdentityM(top(), 0);
    }

    @Override
    public synchronized void glPushMatrix() {
        Stack<float[]> stack = stacks.get(matrixMode);
        stack.push(stack.peek().clone());
    }

    @Override
    public synchronized void glPopMatrix() {
        Stack<float[]> stack = stacks.get(matrixMode);
        if (stack.size() > 1) {
            stack.pop();
        }
    }

    @Override
    public synchronized void glLoadMatrixf(float[] m, int offset) {
        System.arraycopy(m, offset, top(), 0, 16);
    }

    @Override
    public synchronized void glLoadMatrixf(FloatBuffer m) {
        float[] values = new float[16];
        m.duplicate().get(values);
        glLoadMatrixf(values, 0);
    }

    @Override
    public synchronized void glMultMatrixf(float[] m, int offset) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, top(), 0, m, offset);
        System.arraycopy(result, 0, top(), 0, 16);
    }

    @Override
    public synchronized void glMultMatrixf(FloatBuffer m) {
        float[] values = new float[16];
        m.duplicate().get(values);
        glMultMatrixf(values, 0);
    }

    @Override
    public synchronized void glTranslatef(float x, float y, float z) {
        Matrix.translateM(top(), 0, x, y, z);
    }

    @Override
    public synchronized void glRotatef(float angle, float x, float y, float z) {
        Matrix.rotateM(top(), 0, angle, x, y, z);
    }

    @Override
    public synchronized void glScalef(float x, float y, float z) {
        Matrix.scaleM(top(), 0, x, y, z);
    }

    @Override
    public synchronized void glOrthof(float left, float right, float bottom, float top, float zNear, float zFar) {
        float[] ortho = new float[16];
        Matrix.orthoM(ortho, 0, left, right, bottom, top, zNear, zFar);
        glMultMatrixf(ortho, 0);
    }

    // ---- drawing ----

    @Override
    public synchronized void glColor4f(float red, float green, float blue, float alpha) {
        this.alpha = alpha;
    }

    @Override
    public synchronized void glVertexPointer(int size, int type, int stride, Buffer pointer) {
        vertexSize = size;
        vertexPointer = pointer;
    }

    @Override
    public synchronized void glDrawArrays(int mode, int first, int count) {
        float[] out = new float[count * 2];
        if (vertexPointer instanceof FloatBuffer) {
            FloatBuffer fb = ((FloatBuffer) vertexPointer).duplicate();
            float[] model = stacks.get(GL_MODELVIEW).peek();
            float[] in = new float[4];
            float[] res = new float[4];
            for (int i = 0; i < count; i++) {
                int at = (first + i) * vertexSize;
                in[0] = fb.get(at);
                in[1] = vertexSize > 1 ? fb.get(at + 1) : 0f;
                in[2] = 0f;
                in[3] = 1f;
                Matrix.multiplyMV(res, 0, model, 0, in, 0);
                out[i * 2] = res[0];
                out[i * 2 + 1] = res[1];
            }
        }
        draws.add(new Draw(texturing ? boundTexture : 0, mode, out, alpha));
    }

    @Override
    public synchronized void glClear(int mask) {
        if ((mask & GL_COLOR_BUFFER_BIT) != 0) {
            clears++;
        }
    }

    @Override
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        // No pixels exist: the buffer is left as it is (zeros when fresh).
    }

    @Override
    public void glGetIntegerv(int pname, int[] params, int offset) {
        params[offset] = pname == GL_MAX_TEXTURE_SIZE ? 2048 : 0;
    }

    @Override
    public void glGetIntegerv(int pname, IntBuffer params) {
        params.put(params.position(), pname == GL_MAX_TEXTURE_SIZE ? 2048 : 0);
    }

    @Override
    public int glGetError() {
        return GL_NO_ERROR;
    }

    @Override
    public String glGetString(int name) {
        return "stand-in";
    }

    // ---- everything else changes nothing ----

    @Override
    public void glActiveTexture(int p0) {
    }

    @Override
    public void glAlphaFunc(int p0, float p1) {
    }

    @Override
    public void glAlphaFuncx(int p0, int p1) {
    }

    @Override
    public void glBlendFunc(int p0, int p1) {
    }

    @Override
    public void glClearColor(float p0, float p1, float p2, float p3) {
    }

    @Override
    public void glClearColorx(int p0, int p1, int p2, int p3) {
    }

    @Override
    public void glClearDepthf(float p0) {
    }

    @Override
    public void glClearDepthx(int p0) {
    }

    @Override
    public void glClearStencil(int p0) {
    }

    @Override
    public void glClientActiveTexture(int p0) {
    }

    @Override
    public void glColor4x(int p0, int p1, int p2, int p3) {
    }

    @Override
    public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) {
    }

    @Override
    public void glColorPointer(int p0, int p1, int p2, Buffer p3) {
    }

    @Override
    public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) {
    }

    @Override
    public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
    }

    @Override
    public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
    }

    @Override
    public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
    }

    @Override
    public void glCullFace(int p0) {
    }

    @Override
    public void glDepthFunc(int p0) {
    }

    @Override
    public void glDepthMask(boolean p0) {
    }

    @Override
    public void glDepthRangef(float p0, float p1) {
    }

    @Override
    public void glDepthRangex(int p0, int p1) {
    }

    @Override
    public void glDisableClientState(int p0) {
    }

    @Override
    public void glDrawElements(int p0, int p1, int p2, Buffer p3) {
    }

    @Override
    public void glEnableClientState(int p0) {
    }

    @Override
    public void glFinish() {
    }

    @Override
    public void glFlush() {
    }

    @Override
    public void glFogf(int p0, float p1) {
    }

    @Override
    public void glFogfv(int p0, float[] p1, int p2) {
    }

    @Override
    public void glFogfv(int p0, FloatBuffer p1) {
    }

    @Override
    public void glFogx(int p0, int p1) {
    }

    @Override
    public void glFogxv(int p0, int[] p1, int p2) {
    }

    @Override
    public void glFogxv(int p0, IntBuffer p1) {
    }

    @Override
    public void glFrontFace(int p0) {
    }

    @Override
    public void glFrustumf(float p0, float p1, float p2, float p3, float p4, float p5) {
    }

    @Override
    public void glFrustumx(int p0, int p1, int p2, int p3, int p4, int p5) {
    }

    @Override
    public void glHint(int p0, int p1) {
    }

    @Override
    public void glLightModelf(int p0, float p1) {
    }

    @Override
    public void glLightModelfv(int p0, float[] p1, int p2) {
    }

    @Override
    public void glLightModelfv(int p0, FloatBuffer p1) {
    }

    @Override
    public void glLightModelx(int p0, int p1) {
    }

    @Override
    public void glLightModelxv(int p0, int[] p1, int p2) {
    }

    @Override
    public void glLightModelxv(int p0, IntBuffer p1) {
    }

    @Override
    public void glLightf(int p0, int p1, float p2) {
    }

    @Override
    public void glLightfv(int p0, int p1, float[] p2, int p3) {
    }

    @Override
    public void glLightfv(int p0, int p1, FloatBuffer p2) {
    }

    @Override
    public void glLightx(int p0, int p1, int p2) {
    }

    @Override
    public void glLightxv(int p0, int p1, int[] p2, int p3) {
    }

    @Override
    public void glLightxv(int p0, int p1, IntBuffer p2) {
    }

    @Override
    public void glLineWidth(float p0) {
    }

    @Override
    public void glLineWidthx(int p0) {
    }

    @Override
    public void glLoadMatrixx(int[] p0, int p1) {
    }

    @Override
    public void glLoadMatrixx(IntBuffer p0) {
    }

    @Override
    public void glLogicOp(int p0) {
    }

    @Override
    public void glMaterialf(int p0, int p1, float p2) {
    }

    @Override
    public void glMaterialfv(int p0, int p1, float[] p2, int p3) {
    }

    @Override
    public void glMaterialfv(int p0, int p1, FloatBuffer p2) {
    }

    @Override
    public void glMaterialx(int p0, int p1, int p2) {
    }

    @Override
    public void glMaterialxv(int p0, int p1, int[] p2, int p3) {
    }

    @Override
    public void glMaterialxv(int p0, int p1, IntBuffer p2) {
    }

    @Override
    public void glMultMatrixx(int[] p0, int p1) {
    }

    @Override
    public void glMultMatrixx(IntBuffer p0) {
    }

    @Override
    public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) {
    }

    @Override
    public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) {
    }

    @Override
    public void glNormal3f(float p0, float p1, float p2) {
    }

    @Override
    public void glNormal3x(int p0, int p1, int p2) {
    }

    @Override
    public void glNormalPointer(int p0, int p1, Buffer p2) {
    }

    @Override
    public void glOrthox(int p0, int p1, int p2, int p3, int p4, int p5) {
    }

    @Override
    public void glPixelStorei(int p0, int p1) {
    }

    @Override
    public void glPointSize(float p0) {
    }

    @Override
    public void glPointSizex(int p0) {
    }

    @Override
    public void glPolygonOffset(float p0, float p1) {
    }

    @Override
    public void glPolygonOffsetx(int p0, int p1) {
    }

    @Override
    public void glRotatex(int p0, int p1, int p2, int p3) {
    }

    @Override
    public void glSampleCoverage(float p0, boolean p1) {
    }

    @Override
    public void glSampleCoveragex(int p0, boolean p1) {
    }

    @Override
    public void glScalex(int p0, int p1, int p2) {
    }

    @Override
    public void glScissor(int p0, int p1, int p2, int p3) {
    }

    @Override
    public void glShadeModel(int p0) {
    }

    @Override
    public void glStencilFunc(int p0, int p1, int p2) {
    }

    @Override
    public void glStencilMask(int p0) {
    }

    @Override
    public void glStencilOp(int p0, int p1, int p2) {
    }

    @Override
    public void glTexCoordPointer(int p0, int p1, int p2, Buffer p3) {
    }

    @Override
    public void glTexEnvf(int p0, int p1, float p2) {
    }

    @Override
    public void glTexEnvfv(int p0, int p1, float[] p2, int p3) {
    }

    @Override
    public void glTexEnvfv(int p0, int p1, FloatBuffer p2) {
    }

    @Override
    public void glTexEnvx(int p0, int p1, int p2) {
    }

    @Override
    public void glTexEnvxv(int p0, int p1, int[] p2, int p3) {
    }

    @Override
    public void glTexEnvxv(int p0, int p1, IntBuffer p2) {
    }

    @Override
    public void glTexParameterf(int p0, int p1, float p2) {
    }

    @Override
    public void glTexParameterx(int p0, int p1, int p2) {
    }

    @Override
    public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
    }

    @Override
    public void glTranslatex(int p0, int p1, int p2) {
    }

    @Override
    public void glViewport(int p0, int p1, int p2, int p3) {
    }
}
