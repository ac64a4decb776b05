// Stand-in for the e-ink SDK's ReaderMenuAction: the menu-item action type ReaderMenuItem holds.
package com.vallezo.android.sdk.data;

public enum ReaderMenuAction {
}
