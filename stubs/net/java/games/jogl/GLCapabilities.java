// Replaces JOGL 1's net.java.games.jogl.GLCapabilities. Hands on to JOGL 2.6.0's
// com.jogamp.opengl.GLCapabilities for the GL2 (compatibility) profile, with a depth buffer.
package net.java.games.jogl;

import com.jogamp.opengl.GLProfile;

public class GLCapabilities extends com.jogamp.opengl.GLCapabilities {
    public GLCapabilities() {
        super(GLProfile.get(GLProfile.GL2));
        setDepthBits(24);
    }
}
