/*
 * Mutable serializable pair of double coordinates. Both default to 0.0 until set, so a point that
 * was never set looks the same as the origin.
 */
package com.fenvoza.sig.util;

import java.io.Serializable;

/**
 * Punto definido por sus coordenadas X e Y.
 */
public class GeoPoint implements Serializable {

    private static final long serialVersionUID = 3308412566392810774L;

    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
