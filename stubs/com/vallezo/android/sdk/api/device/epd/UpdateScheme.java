// Stand-in for the e-ink SDK's UpdateScheme: the update schemes the code names.
package com.vallezo.android.sdk.api.device.epd;

public enum UpdateScheme {
    SNAPSHOT, QUEUE, QUEUE_AND_MERGE
}
