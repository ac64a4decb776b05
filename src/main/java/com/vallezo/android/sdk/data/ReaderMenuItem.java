/*
 * A node in a menu tree. Each node has a type (group or leaf item), an action, a parent link and
 * an id that stays 0 until setItemId assigns one.
 */
package com.vallezo.android.sdk.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ReaderMenuItem {

    public enum ItemType {
        Group,
        Item
    }

    private List<ReaderMenuItem> children = new ArrayList<>();
    private ItemType itemType;
    private ReaderMenuAction action;
    private int itemId;
    private ReaderMenuItem parent;

    public ReaderMenuItem(ItemType type, ReaderMenuAction action, ReaderMenuItem parent) {
        this.itemType = type;
        this.action = action;
        this.parent = parent;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public ReaderMenuAction getAction() {
        return action;
    }

    public ReaderMenuItem getParent() {
        return parent;
    }

    /**
     * Because of the wildcard type, callers can read the list but cannot add non-null items
     * through this reference.
     */
    public List<? extends ReaderMenuItem> getChildren() {
        return children;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
