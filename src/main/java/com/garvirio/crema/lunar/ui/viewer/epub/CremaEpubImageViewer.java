/*
 * Activity that only runs the base activity setup and adds no content of its own.
 */
package com.garvirio.crema.lunar.ui.viewer.epub;

import android.os.Bundle;

import com.garvirio.crema.module.common.CremaActivity;

public class CremaEpubImageViewer extends CremaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

}
