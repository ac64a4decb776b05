package com.garvirio.crema.lunar.ui.fragment;

/**
 * The customer care screen that the user guide opens: CustomerInfoFragment is that screen.
 */
public class AppInfoFragment extends CustomerInfoFragment {
}
