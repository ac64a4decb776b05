package com.garvirio.crema.lunar.ui;

import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): StartTest.start with native graphics, so the screens it saves under
 * target/screens are drawn. It runs alone, outside the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StartTest {
}
