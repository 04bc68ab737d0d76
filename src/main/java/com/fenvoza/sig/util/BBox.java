package com.fenvoza.sig.util;

import java.io.Serializable;

/**
 * Caja contenedora (extent) definida por sus coordenadas X e Y mínimas y
 * máximas.
 */
public class BBox implements Serializable {
    
    /**
     * Plain holder of four bounds. Nothing checks that a minimum stays below its maximum, so
     * callers must keep that order themselves.
     */
    private static final long serialVersionUID = -1541212449043167870L;

    private double XMin;
    private double XMax;
    private double YMin;
    private double YMax;

    /**
     * Default constructor with all attributes in 0
     */
    public BBox() {
        // Every bound starts at 0. Code that grows the box by comparison must first reset any
        // bound that should not include 0.
        YMax = 0;
        YMin = 0;
        XMax = 0;
        XMin = 0;
    }
    
    /**
     * Constructor with all the attributes
     */
    public BBox(double xMin, double xMax, double yMin, double yMax) {
    	// Arguments come as the X pair first, then the Y pair: new BBox(1, 4, 2, 6) spans X 1..4
    	// and Y 2..6.
    	XMin = xMin;
    	XMax = xMax;
    	YMin = yMin;
    	YMax = yMax;
    }

    /**
     * Método para obtener la coordenada X más pequeña de las coordenadas
     * @return
     */
    public double getXMin() {
        return XMin;
    }

    /**
     * Método que permite establecer la coordenada X más pequeña de las coordenadas
     *
     * @param min coordenada X más pequeña de las coordenadas
     */
    public void setXMin(double min) {
        XMin = min;
    }

    /**
     * Método para obtener la coordenada X más grande de las coordenadas
     * @return
     */
    public double getXMax() {
        return XMax;
    }

    /**
     * Método que permite establecer la coordenada X más grande de las coordenadas
     *
     * @param max coordenada X más grande de las coordenadas
     */
    public void setXMax(double max) {
        XMax = max;
    }

    /**
     * Método para obtener la coordenada Y más pequeña de las coordenadas
     * @return
     */
    public double getYMin() {
        return YMin;
    }

    /**
     * Método que permite establecer la coordenada Y más pequeña de las coordenadas
     *
     * @param min coordenada Y más pequeña de las coordenadas
     */
    public void setYMin(double min) {
        YMin = min;
    }

    /**
     * Método para obtener la coordenada Y más grande de las coordenadas
     * @return
     */
    public double getYMax() {
        return YMax;
    }

    /**
     * Método que permite establecer la coordenada Y más grande de las coordenadas
     *
     * @param max coordenada Y más grande de las coordenadas
     */
    public void setYMax(double max) {
        YMax = max;
    }
}
