/*
 * Robolectric shadow of GLES10: a query for GL_MAX_TEXTURE_SIZE writes 4096 into params at offset.
 */
package com.renvorio.mupdf.custom;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in of the device's OpenGL driver, which the JVM does not have: it answers the
 * largest texture size, as a GPU does.
 */
@Implements(GLES10.class)
public class ShadowGLES10 {
    static final int MAX_TEXTURE_SIZE = 4096;

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        // Any other pname writes nothing, so the caller's array keeps the values it already had.
        if (pname == GLES10.GL_MAX_TEXTURE_SIZE) {
            params[offset] = MAX_TEXTURE_SIZE;
        }
    }
}
