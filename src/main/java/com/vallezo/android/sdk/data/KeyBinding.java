/*
 * Maps Android key names to reader actions. Each entry pairs the symbolic name that
 * KeyEvent.keyCodeToString gives for a key code with a CustomBindKeyBean made from an empty string
 * and an action name. The constructor copies these pairs into a HashMap. defaultValue hands out
 * one lazily built shared instance, and getHandlerManager exposes its map for lookups by key name.
 */
package com.vallezo.android.sdk.data;

import android.util.Pair;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class KeyBinding {
    private static KeyBinding instance;
    /**
     * Default bindings. Several keys share an action: page down and volume down both map to
     * nextScreen, and left alt, right alt and the start button all map to changeToScribbleMode.
     * The generic array has to be created raw, which is why the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private Pair<String, CustomBindKeyBean>[] keyPairs = new Pair[]{
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_PAGE_DOWN), CustomBindKeyBean.createKeyBean("", "nextScreen")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_PAGE_UP), CustomBindKeyBean.createKeyBean("", "prevScreen")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_VOLUME_DOWN), CustomBindKeyBean.createKeyBean("", "nextScreen")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_VOLUME_UP), CustomBindKeyBean.createKeyBean("", "prevScreen")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_RIGHT), CustomBindKeyBean.createKeyBean("", "moveRight")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_LEFT), CustomBindKeyBean.createKeyBean("", "moveLeft")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_UP), CustomBindKeyBean.createKeyBean("", "moveUp")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_DOWN), CustomBindKeyBean.createKeyBean("", "moveDown")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_MENU), CustomBindKeyBean.createKeyBean("", "showMenu")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER), CustomBindKeyBean.createKeyBean("", "toggleBookmark")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_CLEAR), CustomBindKeyBean.createKeyBean("", "changeToEraseMode")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_ALT_LEFT), CustomBindKeyBean.createKeyBean("", "changeToScribbleMode")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_ALT_RIGHT), CustomBindKeyBean.createKeyBean("", "changeToScribbleMode")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_START), CustomBindKeyBean.createKeyBean("", "changeToScribbleMode")),
            new Pair<>(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BACK), CustomBindKeyBean.createKeyBean("", "close"))
    };

    private Map<String, CustomBindKeyBean> handlerMap;

    /**
     * Later pairs overwrite earlier ones with the same key name. Every key name in the table is
     * distinct, so all of its entries end up in the map.
     */
    public KeyBinding() {
        handlerMap = new HashMap<>();
        for (Pair<String, CustomBindKeyBean> pair : keyPairs) {
            handlerMap.put(pair.first, pair.second);
        }
    }

    /**
     * Returns the live map rather than a copy, so any change a caller makes is seen by every other
     * user of this instance.
     */
    public Map<String,CustomBindKeyBean> getHandlerManager() {
        return handlerMap;
    }

    /**
     * The instance is built on the first call and the same object is returned afterwards. The
     * public constructor can still make separate instances that do not share this map.
     */
    public static KeyBinding defaultValue() {
        if (instance == null) {
            instance = new KeyBinding();
        }
        return instance;
    }
}
