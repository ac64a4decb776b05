package com.lanbevia.runaengine.epubviewer;

import android.text.TextUtils;

import com.lanbevia.runaengine.epub.EpubBook;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Looks up in-book link anchors by spine index and anchor id, joined with "___", and pairs anchors
 * that point at each other.
 */
public class LinkIndex {
    ArrayList<PageAnchor> entries = new ArrayList<>();
    private Hashtable<String, PageAnchor> keyIndex = new Hashtable<>();
    private Hashtable<String, PageAnchor> hrefIndex = new Hashtable<>();

    Hashtable<Integer, Boolean> visibility = new Hashtable<>();

    public LinkIndex() {
        entries.clear();
        keyIndex.clear();
        visibility.clear();
    }

    /**
     * A new anchor is stored only if its href holds exactly one '#' split into two parts and the
     * target document resolves; otherwise it is dropped.
     */
    public void addResolvedLink(EpubBook doc, PageAnchor anchor) {
        if (doc == null || anchor == null)
            return;

        // The same key format is used by every lookup in this class; changing it here breaks
        // findLink and the pairing.
        String key = Integer.toString(anchor.spineIndex) + "___" + anchor.anchorId;
        PageAnchor p = keyIndex.get(key);
        if (p == null) {
            // Matches the scheme without regard to case. Such anchors are still indexed but
            // findLink will not follow them.
            if (anchor.href.toLowerCase().startsWith("http://") || anchor.href.toLowerCase().startsWith("https://") || anchor.href.toLowerCase().startsWith("mailto://")) {
                anchor.isInternal = false;
            }
            if (anchor.href.trim().length() > 0 && anchor.href.contains("#")) {
                String[] parts = anchor.href.split("#");
                if (parts.length == 2) {
                    String sHref = parts[0];
                    String sAnchor = parts[1];
                    int nSubIndex = -1;
                    // An href of the form "#id" points inside the anchor's own spine item.
                    if (sHref.equals("")) {
                        nSubIndex = anchor.spineIndex;
                    } else {
                        nSubIndex = doc.getSpineIndex(sHref);
                    }
                    if (nSubIndex >= 0) {
                        String pageKey = Integer.toString(nSubIndex) + "___" + sAnchor;
                        // Pairing only happens with a target that was added before this one; the
                        // later of the two anchors sets both sides.
                        p = keyIndex.get(pageKey);
                        String sMatchedAnchor = null;
                        if (p != null) {
                            if (p.href.trim().length() > 0 && p.href.contains("#")) {
                                parts = p.href.split("#");
                                if (parts.length == 2) {
                                    sMatchedAnchor = parts[1];
                                }
                            }
                        }

                        // The target links back to this anchor: pair both entries
                        if (!TextUtils.isEmpty(sMatchedAnchor) && anchor.anchorId.compareToIgnoreCase(sMatchedAnchor) == 0) {
                            anchor.isPaired = true;
                            anchor.targetAnchorId = p.anchorId;
                            anchor.targetSpineIndex = p.spineIndex;
                            anchor.targetLabel = p.label;
                            anchor.targetHref = p.href;
                            p.targetAnchorId = anchor.anchorId;
                            p.targetSpineIndex = anchor.spineIndex;
                            p.targetLabel = anchor.label;
                            p.targetHref = anchor.href;
                        }
                        entries.add(anchor);
                        keyIndex.put(key, anchor);
                        hrefIndex.put(anchor.href, anchor);
                    }
                }
            }
        } else {
            PageAnchor tt = keyIndex.get(key);
            if (tt != null) {
                tt.label = anchor.label;
                String bkKey = Integer.toString(tt.targetSpineIndex) + "___" + tt.targetAnchorId;
                PageAnchor bkAnchor = keyIndex.get(bkKey);
                if (bkAnchor != null) {
                    bkAnchor.targetLabel = anchor.label;
                }
            }
        }
    }

    public void addLink(PageAnchor anchor) {
        if (anchor == null)
            return;

        String key = Integer.toString(anchor.spineIndex) + "___" + anchor.anchorId;
        PageAnchor p = keyIndex.get(key);
        if (p == null) {
            entries.add(anchor);
            keyIndex.put(key, anchor);
            hrefIndex.put(anchor.href, anchor);
        }
    }

    /**
     * Returns the anchor paired with (index, anchor), or null when the anchor is unknown or
     * external. An anchor that was never paired looks up "-1___..." style keys and normally gives
     * null.
     */
    public PageAnchor findLink(int index, String anchor) {
        String key = Integer.toString(index) + "___" + anchor;
        PageAnchor p = keyIndex.get(key);
        if (p == null || !p.isInternal)
            return null;
        key = Integer.toString(p.targetSpineIndex) + "___" + p.targetAnchorId;
        PageAnchor pp = keyIndex.get(key);
        return pp;
    }

    /**
     * hrefIndex and visibility are not cleared here.
     */
    public void clear() {
        keyIndex.clear();
        for (int i=0; i<entries.size(); i++) {
            PageAnchor t = entries.get(i);
        }
        entries.clear();
    }

    public void setVisible(int index, boolean visible) {
        visibility.put(index, visible);
    }

    /**
     * An index that was never set counts as visible.
     */
    public boolean isVisible(int index) {
        return visibility.containsKey(index) ? visibility.get(index) : true;
    }
}
