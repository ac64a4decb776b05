/*
 * Declares an empty class with no fields or methods.
 */
package com.garvirio.crema.lunar.ui.fragment.dialog;

public class DialogPurchaseProgress {
}
