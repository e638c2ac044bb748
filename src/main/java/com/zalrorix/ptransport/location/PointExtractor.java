/*
 * Pulls X and Y out of a T passed to each call, instead of from a Point.
 */
package com.zalrorix.ptransport.Location;

public interface PointExtractor<T> {

    public double getX(T T);
 
    public double getY(T T);
}
