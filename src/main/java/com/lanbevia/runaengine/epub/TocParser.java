package com.lanbevia.runaengine.epub;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.htmlparser.jericho.Attributes;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.e0;
import net.htmlparser.jericho.f0;
import net.htmlparser.jericho.j0;

public class TocParser {
    private final EpubBook owner;
    private int depth = 0;

    private List<TocEntry> tocItems = new ArrayList<TocEntry>();
    private final List<TocEntry> landmarkItems = new ArrayList<TocEntry>();

    private Hashtable<String, TocEntry> itemsByHref = new Hashtable<String, TocEntry>();

    public TocParser(EpubBook owner) {
        this.owner = owner;

        // These calls set up the parser library and must run before any Source is built.
        f0.a();
        j0.a();
        j0.b.a();
        e0.a();
    }


    private int getSpineIndex(String idref) {
        String id = this.owner.packageDocument.getIdByHref(idref);

        // Compares by reference, so an empty string that is not the same object as the "" literal
        // still passes the check.
        if (id != "") {
            BDBePubSpineItem spineItem = owner.packageDocument.spine.getItemById(id);

            if (spineItem != null)
                return spineItem.index;
        }

        return -1;
    }

    /**
     * Retrieve the {@link TocEntry} for the specified Href
     *
     * @param href The href associated with this Toc Entry
     *
     * @return The TocEntry if one exists, NULL if not
     */
    public TocEntry getItemByHref(String href) {
        return itemsByHref.get(href);
    }

    /**
     * Clears all the TocEntry items currently stored
     */
    public void clear() {
        tocItems.clear();
        itemsByHref.clear();

        tocItems = null;
        itemsByHref = null;
    }

    /**
     * Parses a navigation document from an InputStream
     *
     * @param fileStream The input stream of the navigation document
     */
    public void parse(InputStream fileStream, String tocPath, String opfPath) {
        try {
            Source doc = new Source(fileStream);
            parseDocument(doc, tocPath, opfPath);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                fileStream.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Parses a navigation document from a file path (on-disk)
     *
     * @param path Path of the navigation document
     */
    public void parseFile(String path, String opfPath) {
        try {
            URL url = new URL("file://" + path);
            Source doc = new Source(url);

            parseDocument(doc, path, opfPath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    public void parseDocument(Source doc, String path, String opfPath) {

        try {
            // This local records the element depth of the last li. It is separate from this.depth,
            // which is the nesting level stored in each entry.
            int depth = -1;
            int recordtype = 0;
            // current item index for writing into a collection
            int current = -1;
            // true while the latest li entry has not been filled by a link
            boolean pending = false;

            for (Element link : doc.h()) {
                String tag = link.getName();
                if (tag.toLowerCase().equalsIgnoreCase("nav")) {
                    Attributes attributes = link.getAttributes();
                    if ((attributes == null)) continue;
                    String type = link.getAttributeValue("epub:type");
                    String id = link.getAttributeValue("id");

                    // A nav with no epub:type matches neither check below.
                    if ("toc".equalsIgnoreCase(type)) {
                        this.depth = 0;
                        recordtype = 1;
                        // Each li below moves current to its own entry.
                        current = 0;
                    }

                    if ("landmarks".equalsIgnoreCase(type)) {
                        this.depth = 0;
                        recordtype = 0;
                        current = 0;
                    }
                }

                if (tag.toLowerCase().equalsIgnoreCase("li")) {

                    Element em = link.getParentElement();
                    if (em != null) {
                        String tagName = link.getParentElement().getName();
                    }

                    int ln = link.j();
                    if (depth == -1) {
                        depth = ln;
                    }
                    // A deeper li moves the level by one step; a shallower li takes its level from
                    // the number of li elements that enclose it.
                    if (ln > depth) {
                        this.depth++;
                    } else if (ln < depth) {
                        this.depth = 0;
                        for (Element p = link.getParentElement(); p != null; p = p.getParentElement()) {
                            if ("li".equalsIgnoreCase(p.getName())) {
                                this.depth++;
                            }
                        }
                    }

                    Attributes attributes = link.getAttributes();
                    if ((attributes != null)) {
                        String cls = link.getAttributeValue("class");
                        String id = link.getAttributeValue("id");
                        TocEntry item = new TocEntry();
                        // Each li adds one empty entry, and its link fills it in later. An li with
                        // no link has its unfilled entry dropped when the next li starts.
                        List<TocEntry> items = recordtype != 0 ? tocItems : landmarkItems;
                        if (pending && !items.isEmpty()) {
                            items.remove(items.size() - 1);
                        }
                        if (recordtype != 0) {
                            tocItems.add(item);
                        } else {
                            landmarkItems.add(item);
                        }
                        current = items.size() - 1;
                        pending = true;
                    }

                    depth = ln;
                }
                if (tag.toLowerCase().equalsIgnoreCase("a")) {

                    Attributes attributes = link.getAttributes();
                    String href = "";
                    if ((attributes != null)) {
                        href = link.getAttributeValue("href");
                        if (!TextUtils.isEmpty(href)) {
                            String decodedHref = URLDecoder.decode(href);
                            href = decodedHref;
                        }
                    }
                    String title = "";
                    if (link.h() != null && link.h().f() != null) {
                        title = link.h().f().toString();
                    }


                    // The size check uses either list, so when the active list is shorter, get can
                    // go out of range. The outer catch swallows that and stops parsing.
                    if ((landmarkItems.size() > 0 || tocItems.size() > 0) && (landmarkItems.size() > current || tocItems.size() > current)) {
                        TocEntry currentItem;
                        if (recordtype != 0) {
                            currentItem = tocItems.get(current);
                        } else {
                            currentItem = landmarkItems.get(current);
                        }
                        currentItem.href = href;
                        currentItem.title = title;
                        currentItem.depth = this.depth;


                        this.itemsByHref.put(href, currentItem);

                        // Assumes the path holds File.separator. If it does not, substring gets -1
                        // and throws.
                        String basePath = path.substring(0, path.lastIndexOf(File.separator));

                        String fullHrefPath = this.owner.resolvePath(basePath, href);

                        // Assumes the resolved path starts with opfPath, which yields the href
                        // relative to the package. A shorter result throws.
                        String relFullHref = fullHrefPath.substring(opfPath.length(), fullHrefPath.length());

                        //compute SpineIndex.
                        int spineIndex = -1;
                        String[] hrefEntries;
                        // A fragment is dropped before the spine lookup, so "ch1.xhtml#s2"
                        // resolves by "ch1.xhtml". That lookup uses the package-relative path
                        // computed for it.
                        if (href.indexOf("#") > 0 && (hrefEntries = href.split("#")).length > 1) {
                            String rel = this.owner.resolvePath(basePath, hrefEntries[0]);

                            String relHrefPath = rel.substring(opfPath.length(), rel.length());

                            spineIndex = getSpineIndex(relHrefPath);
                        } else {
                            spineIndex = getSpineIndex(relFullHref);
                        }

                        currentItem.spineIndex = spineIndex;

                        // Moves to the next li entry only after a link has been recorded.
                        current++;
                        pending = false;
                    }

                }
            }

        } catch (Exception ex) {

        }
    }

    public List<TocEntry> getTocItems() {
        return tocItems;
    }
} // class TocParser
