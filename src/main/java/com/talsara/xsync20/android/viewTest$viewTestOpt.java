/*
 * Five view options; opt lists them in declaration order, matching values().
 */
package com.talsara.xsync20.android;

public enum viewTest$viewTestOpt { textbook, cartoon, landscape, audioContent, videoContent;
	public static viewTest$viewTestOpt[] opt = new viewTest$viewTestOpt[]{ viewTest$viewTestOpt.textbook, viewTest$viewTestOpt.cartoon , viewTest$viewTestOpt.landscape,  viewTest$viewTestOpt.audioContent,  viewTest$viewTestOpt.videoContent};
}
