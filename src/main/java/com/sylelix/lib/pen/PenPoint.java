/*
 * Serializable, cloneable record of one input sample: integer position, pressure, size and event
 * time. Points are built from a live or historical MotionEvent sample, from explicit values or
 * from another point. set overwrites all five fields in place, and offset shifts only the
 * position.
 */
package com.sylelix.lib.pen;

import android.view.MotionEvent;

import java.io.Serializable;

public class PenPoint implements Serializable, Cloneable {
    public int pressure;
    public int size;
    public long timestamp;
    public int x;
    public int y;

    @Override
    protected PenPoint clone() {
        // super.clone copies the five primitive fields. Because the class implements Cloneable,
        // the catch branch that returns null is not reached.
        try {
            return (PenPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The index i selects one of the event's batched historical samples. Float coordinates,
     * pressure and size are truncated toward zero, the same way as in the live-sample constructor.
     */
    public static PenPoint fromHistorical(MotionEvent motionEvent, int i) {
        return new PenPoint((int) motionEvent.getHistoricalX(i), (int) motionEvent.getHistoricalY(i), (int) motionEvent.getHistoricalPressure(i), (int) motionEvent.getHistoricalSize(i), motionEvent.getHistoricalEventTime(i));
    }

    /**
     * Size and timestamp stay at their default of 0.
     */
    public PenPoint(int x, int y, int pressure) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

    public PenPoint(int x, int y, int pressure, int size, long timestamp) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.size = size;
        this.timestamp = timestamp;
    }

    public PenPoint(MotionEvent motionEvent) {
        this.x = (int) motionEvent.getX();
        this.y = (int) motionEvent.getY();
        // The cast truncates the value, so a pressure of 0.8 becomes 0 and 1.0 becomes 1.
        this.pressure = (int) motionEvent.getPressure();
        this.size = (int) motionEvent.getSize();
        this.timestamp = motionEvent.getEventTime();
    }

    /**
     * Copies through the getters and yields the same values as set.
     */
    public PenPoint(PenPoint penPoint) {
        this.x = penPoint.getX();
        this.y = penPoint.getY();
        this.pressure = penPoint.getPressure();
        this.size = penPoint.getSize();
        this.timestamp = penPoint.getTimestamp();
    }

    public static PenPoint create(MotionEvent motionEvent) {
        return new PenPoint(motionEvent);
    }

    public int getPressure() {
        return this.pressure;
    }

    public int getSize() {
        return this.size;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    /**
     * Moves the point in place; for example, (10, 5) offset by (-3, 2) becomes (7, 7).
     */
    public void offset(int dx, int dy) {
        this.x = (int) (((float) this.x) + dx);
        this.y = (int) (((float) this.y) + dy);
    }

    public void set(PenPoint penPoint) {
        this.x = penPoint.x;
        this.y = penPoint.y;
        this.pressure = penPoint.pressure;
        this.size = penPoint.size;
        this.timestamp = penPoint.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Size and timestamp are left out of the text.
        return "PenPoint{x=" + this.x + ", y=" + this.y + ", pressure=" + this.pressure + '}';
    }
}
