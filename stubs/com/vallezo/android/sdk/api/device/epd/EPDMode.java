// Stand-in for the e-ink SDK's EPDMode: the display modes the code names.
package com.vallezo.android.sdk.api.device.epd;

public enum EPDMode {
    AUTO, TEXT, AUTO_PART, FULL
}
