// Stand-in for the e-ink SDK's ReaderTextStyle: the text-style type ReaderMenuState returns.
package com.vallezo.android.sdk.data;

public class ReaderTextStyle {
}
