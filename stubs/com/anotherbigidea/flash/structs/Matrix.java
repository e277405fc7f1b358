// Replaces JavaSWF2's com.anotherbigidea.flash.structs.Matrix (a placement transform; only the identity is used).
// Hands on to java.awt.geom.AffineTransform, the transform FreeHEP SWF 2.4 takes.
package com.anotherbigidea.flash.structs;

import java.awt.geom.AffineTransform;

public class Matrix {
    private final AffineTransform transform = new AffineTransform();

    public AffineTransform getAffineTransform() {
        return transform;
    }
}
