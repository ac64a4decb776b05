/*
 * Wraps one mutable float, starting at 0.0f, in an object that can be shared by reference.
 */
package com.lanbevia.runaengine.epubviewer;

public class FloatValue {
	public float value;
}
