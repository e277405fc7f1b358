// Replaces JavaSWF2's com.anotherbigidea.flash.structs.Color (an RGB colour).
// Hands on to java.awt.Color, the colour FreeHEP SWF 2.4 takes.
package com.anotherbigidea.flash.structs;

public class Color {
    private final java.awt.Color color;

    public Color(int red, int green, int blue) {
        color = new java.awt.Color(red, green, blue);
    }

    public java.awt.Color getAWTColor() {
        return color;
    }
}
