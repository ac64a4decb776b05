package com.lanbevia.runaengine.epub;

/**
 * Represents a single point that may bear an interactive action
 */
public final class BDBePubHitTestResult {
    protected String id;
    protected String label;
    /**
     * -1 means no position has been set yet.
     */
    protected float x = -1;
    protected float y = -1;
    protected boolean interactive = false;

    /**
     * Returns the identifier of the interactive element (if any)
     *
     * @return  The Id of the interactive element
     */
    public synchronized String getNodeName() {
        return id;
    }

    /**
     * Sets the position of the touch point, and whether or not the point
     * is an interactive point.
     *
     * @param x The horizontal position of the touch
     * @param y The vertical position of the touch
     * @param interactive True if this point represents an interactive element on a page, false if not
     */
    public synchronized void setPosition(float x, float y, boolean interactive) {
        this.x = x;
        this.y = y;
        this.interactive = interactive;
    }

    /**
     * Sets the details of the interactive point.  This includes the location of the touch, plus
     * elements that exist where the touchpoint is located.
     *
     * @param x The horizontal position of the touch
     * @param y The vertical position of the touch
     * @param interactive True if this point represents an interactive element on a page, false if not
     * @param id Identifier of the interactive element (if any)
     * @param label The label of the interactive element (if any)
     */
    public synchronized void setResult(float x, float y, boolean interactive, String id, String label) {
        // All fields are written under this object's lock, so a reader that is also synchronized
        // never sees the new position with an old id or label.
        setPosition(x, y, interactive);
        this.id = id;
        this.label = label;
    }

    /**
     * Return the horizontal position of the touch.
     *
     * @return The horizontal position of the touch
     */
    public synchronized float getPosX() {
        return x;
    }

    /**
     * Return the vertical position of the touch.
     *
     * @return The vertical position of the touch
     */
    public synchronized float getPosY() {
        return y;
    }

    /**
     * The label of the interactive element (if any)
     *
     * @return The label of the interactive element
     */
    public synchronized String getSrc()
    {
      return label;
    }

    /**
     * Whether this point represents an interactive element.
     *
     * @return True if the point is interactive, false if not
     */
    public synchronized boolean hasInteractiveObject()
    {
      return interactive;
    }
    /**
     * Returns text-based information about the interactive point.
     *
     * @return Text-based information about the interactive point.
     */
    @Override
    public String toString() {
        return "[POINT=(" + x + ", " + y + "), interactive=" + interactive + "]";
    }
}
