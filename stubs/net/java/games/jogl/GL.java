// Replaces JOGL 1's net.java.games.jogl.GL (there an interface; a class here, so both GL.GL_LINES
// and gl.GL_LINES work). Hands each call on to the JOGL 2.6.0 GL2 (com.jogamp.opengl.GL2) current
// on its drawable, so it is only usable during the init/reshape/display callbacks.
package net.java.games.jogl;

import java.nio.ByteBuffer;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;

public class GL {
    public static final int GL_LINES = GL2.GL_LINES;
    public static final int GL_TRIANGLES = GL2.GL_TRIANGLES;
    public static final int GL_TRIANGLE_STRIP = GL2.GL_TRIANGLE_STRIP;
    public static final int GL_POLYGON = GL2.GL_POLYGON;
    public static final int GL_COLOR_BUFFER_BIT = GL2.GL_COLOR_BUFFER_BIT;
    public static final int GL_DEPTH_BUFFER_BIT = GL2.GL_DEPTH_BUFFER_BIT;
    public static final int GL_DEPTH_TEST = GL2.GL_DEPTH_TEST;
    public static final int GL_FLAT = GL2.GL_FLAT;
    public static final int GL_PROJECTION = GL2.GL_PROJECTION;
    public static final int GL_COMPILE = GL2.GL_COMPILE;
    public static final int GL_TEXTURE_2D = GL2.GL_TEXTURE_2D;
    public static final int GL_RGBA = GL2.GL_RGBA;
    public static final int GL_UNSIGNED_BYTE = GL2.GL_UNSIGNED_BYTE;
    public static final int GL_TEXTURE_MIN_FILTER = GL2.GL_TEXTURE_MIN_FILTER;
    public static final int GL_TEXTURE_MAG_FILTER = GL2.GL_TEXTURE_MAG_FILTER;
    public static final int GL_LINEAR = GL2.GL_LINEAR;
    public static final int GL_TEXTURE_ENV = GL2.GL_TEXTURE_ENV;
    public static final int GL_TEXTURE_ENV_MODE = GL2.GL_TEXTURE_ENV_MODE;
    public static final int GL_REPLACE = GL2.GL_REPLACE;
    public static final int GL_BLEND = GL2.GL_BLEND;
    public static final int GL_SRC_ALPHA = GL2.GL_SRC_ALPHA;
    public static final int GL_ONE_MINUS_SRC_ALPHA = GL2.GL_ONE_MINUS_SRC_ALPHA;

    private final GLAutoDrawable drawable;

    GL(GLAutoDrawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Each call fetches the drawable's GL again and asks JOGL 2 for its GL2 view, which throws a
     * GLException when that GL is not a GL2 implementation.
     */
    private GL2 gl2() {
        return drawable.getGL().getGL2();
    }

    public void glBegin(int mode) {
        gl2().glBegin(mode);
    }

    public void glEnd() {
        gl2().glEnd();
    }

    public void glVertex2d(double x, double y) {
        gl2().glVertex2d(x, y);
    }

    public void glVertex2i(int x, int y) {
        gl2().glVertex2i(x, y);
    }

    public void glVertex3d(double x, double y, double z) {
        gl2().glVertex3d(x, y, z);
    }

    public void glColor3d(double red, double green, double blue) {
        gl2().glColor3d(red, green, blue);
    }

    public void glColor3dv(double[] v) {
        gl2().glColor3dv(v, 0);
    }

    public void glColor3f(float red, float green, float blue) {
        gl2().glColor3f(red, green, blue);
    }

    public void glClear(int mask) {
        gl2().glClear(mask);
    }

    public void glClearColor(float red, float green, float blue, float alpha) {
        gl2().glClearColor(red, green, blue, alpha);
    }

    public void glPointSize(float size) {
        gl2().glPointSize(size);
    }

    public void glShadeModel(int mode) {
        gl2().glShadeModel(mode);
    }

    public void glEnable(int cap) {
        gl2().glEnable(cap);
    }

    public void glDisable(int cap) {
        gl2().glDisable(cap);
    }

    public void glViewport(int x, int y, int width, int height) {
        gl2().glViewport(x, y, width, height);
    }

    public void glMatrixMode(int mode) {
        gl2().glMatrixMode(mode);
    }

    public void glLoadIdentity() {
        gl2().glLoadIdentity();
    }

    public int glGenLists(int range) {
        return gl2().glGenLists(range);
    }

    public void glNewList(int list, int mode) {
        gl2().glNewList(list, mode);
    }

    public void glEndList() {
        gl2().glEndList();
    }

    public void glCallList(int list) {
        gl2().glCallList(list);
    }

    public void glDeleteLists(int list, int range) {
        gl2().glDeleteLists(list, range);
    }

    public void glGenTextures(int n, int[] textures) {
        gl2().glGenTextures(n, textures, 0);
    }

    public void glBindTexture(int target, int texture) {
        gl2().glBindTexture(target, texture);
    }

    public void glTexParameteri(int target, int pname, int param) {
        gl2().glTexParameteri(target, pname, param);
    }

    public void glTexEnvi(int target, int pname, int param) {
        gl2().glTexEnvi(target, pname, param);
    }

    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, byte[] pixels) {
        gl2().glTexImage2D(target, level, internalformat, width, height, border, format, type, ByteBuffer.wrap(pixels));
    }

    public void glTexCoord2d(double s, double t) {
        gl2().glTexCoord2d(s, t);
    }

    public void glBlendFunc(int sfactor, int dfactor) {
        gl2().glBlendFunc(sfactor, dfactor);
    }
}
