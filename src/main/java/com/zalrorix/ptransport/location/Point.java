/*
 * Read-only contract for a two-dimensional position, exposing X and Y as doubles.
 */
package com.zalrorix.ptransport.Location;

public interface Point {
 
    public double getX();
 
    public double getY();
}
