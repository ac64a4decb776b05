package com.lanbevia.runaengine.epubviewer;

import android.text.TextUtils;

import com.lanbevia.runaengine.epub.BDBePubController;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Looks up in-book link anchors by spine index and anchor id, joined with "___", and pairs anchors
 * that point at each other.
 */
public class BDBePubAnchorList {
    ArrayList<BDBePubAnchor> anchors = new ArrayList<>();
    private Hashtable<String, BDBePubAnchor> keyIndex = new Hashtable<>();
    private Hashtable<String, BDBePubAnchor> hrefIndex = new Hashtable<>();

    Hashtable<Integer, Boolean> visibility = new Hashtable<>();

    public BDBePubAnchorList() {
        anchors.clear();
        keyIndex.clear();
        visibility.clear();
    }

    /**
     * A new anchor is stored only if its Href holds exactly one '#' split into two parts and the
     * target document resolves; otherwise it is dropped.
     */
    public void AddAnchor(BDBePubController doc, BDBePubAnchor anchor) {
        if (doc == null || anchor == null)
            return;

        // The same key format is used by every lookup in this class; changing it here breaks
        // findLink and the pairing.
        String key = Integer.toString(anchor.SpineIdx) + "___" + anchor.Id;
        BDBePubAnchor p = keyIndex.get(key);
        if (p == null) {
            // Matches the scheme without regard to case. Such anchors are still indexed but
            // findLink will not follow them.
            if (anchor.Href.toLowerCase().startsWith("http://") || anchor.Href.toLowerCase().startsWith("https://") || anchor.Href.toLowerCase().startsWith("mailto://")) {
                anchor.isInsideLink = false;
            }
            if (anchor.Href.trim().length() > 0 && anchor.Href.contains("#")) {
                String[] parts = anchor.Href.split("#");
                if (parts.length == 2) {
                    String sHref = parts[0];
                    String sAnchor = parts[1];
                    int nSubIndex = -1;
                    // An Href of the form "#id" points inside the anchor's own spine item.
                    if (sHref.equals("")) {
                        nSubIndex = anchor.SpineIdx;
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
                            if (p.Href.trim().length() > 0 && p.Href.contains("#")) {
                                parts = p.Href.split("#");
                                if (parts.length == 2) {
                                    sMatchedAnchor = parts[1];
                                }
                            }
                        }

                        // The target links back to this anchor: pair both anchors
                        if (!TextUtils.isEmpty(sMatchedAnchor) && anchor.Id.compareToIgnoreCase(sMatchedAnchor) == 0) {
                            anchor.isRemark = true;
                            anchor.TargetId = p.Id;
                            anchor.TargetSpineIdx = p.SpineIdx;
                            anchor.TargetText = p.Text;
                            anchor.TargetHref = p.Href;
                            p.TargetId = anchor.Id;
                            p.TargetSpineIdx = anchor.SpineIdx;
                            p.TargetText = anchor.Text;
                            p.TargetHref = anchor.Href;
                        }
                        anchors.add(anchor);
                        keyIndex.put(key, anchor);
                        hrefIndex.put(anchor.Href, anchor);
                    }
                }
            }
        } else {
            BDBePubAnchor tt = keyIndex.get(key);
            if (tt != null) {
                tt.Text = anchor.Text;
                String bkKey = Integer.toString(tt.TargetSpineIdx) + "___" + tt.TargetId;
                BDBePubAnchor bkAnchor = keyIndex.get(bkKey);
                if (bkAnchor != null) {
                    bkAnchor.TargetText = anchor.Text;
                }
            }
        }
    }

    public void AddAnchor(BDBePubAnchor anchor) {
        if (anchor == null)
            return;

        String key = Integer.toString(anchor.SpineIdx) + "___" + anchor.Id;
        BDBePubAnchor p = keyIndex.get(key);
        if (p == null) {
            anchors.add(anchor);
            keyIndex.put(key, anchor);
            hrefIndex.put(anchor.Href, anchor);
        }
    }

    /**
     * Returns the anchor paired with (index, anchor), or null when the anchor is unknown or
     * external. An anchor that was never paired looks up "-1___..." style keys and normally gives
     * null.
     */
    public BDBePubAnchor findLink(int index, String anchor) {
        String key = Integer.toString(index) + "___" + anchor;
        BDBePubAnchor p = keyIndex.get(key);
        if (p == null || !p.isInsideLink)
            return null;
        key = Integer.toString(p.TargetSpineIdx) + "___" + p.TargetId;
        BDBePubAnchor pp = keyIndex.get(key);
        return pp;
    }

    /**
     * hrefIndex and visibility are not cleared here.
     */
    public void dismiss() {
        keyIndex.clear();
        for (int i=0; i<anchors.size(); i++) {
            BDBePubAnchor t = anchors.get(i);
        }
        anchors.clear();
    }

    public void setAnchorStatusBySpineNo(int index, boolean visible) {
        visibility.put(index, visible);
    }

    /**
     * An index that was never set counts as visible.
     */
    public boolean isVisible(int index) {
        return visibility.containsKey(index) ? visibility.get(index) : true;
    }
}
