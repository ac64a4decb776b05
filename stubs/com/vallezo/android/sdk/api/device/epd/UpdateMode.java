// Stand-in for the e-ink SDK's UpdateMode: the screen update (waveform) modes the code names.
package com.vallezo.android.sdk.api.device.epd;

public enum UpdateMode {
    DU, GU, GU_FAST, GC, ANIMATION, ANIMATION_QUALITY, GC4, REGAL, REGAL_D
}
