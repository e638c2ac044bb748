/*
 * Adds a Z coordinate, so every Point3D also works wherever a Point is expected.
 */
package com.zalrorix.ptransport.Location;

public interface Point3D extends Point {

    public double getZ();
}
