// Stand-in for the e-ink SDK's UpdatePolicy: the update policies the code names.
package com.vallezo.android.sdk.api.device.epd;

public enum UpdatePolicy {
    Automatic, GUIntervally
}
