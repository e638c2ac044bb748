/*
 * Reads X, Y and Z from any T, which need not implement Point3D.
 */
package com.zalrorix.ptransport.Location;

public interface Point3DExtractor<T> extends PointExtractor<T> {

    public double getZ(T T);
}
