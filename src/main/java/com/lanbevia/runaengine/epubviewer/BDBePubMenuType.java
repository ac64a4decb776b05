package com.lanbevia.runaengine.epubviewer;

/**
 * The menu action a selection or annotation popup reports to the listener.
 */
public enum BDBePubMenuType {
	ADD_HIGHLIGHT_MENU,
	ADD_MEMO_MENU,
	CHANGE_COLOR_MENU,
	DELETE_HIGHLIGHT_MENU,
	DELETE_MEMO_MENU,
	HIGHLIGHT_TO_MEMO_MENU,
	VIEW_MEMO_MENU,
	SEARCH_MENU,
	SHARE_MENU,
	TTS_MENU,
	EVERNOTE_MENU,
	FACEBOOK_MENU,
	TWITTER_MENU
}
