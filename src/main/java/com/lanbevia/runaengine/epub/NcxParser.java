/*
 * Reads an NCX navigation document with SAX and turns each navPoint into a NavPoint, filling in
 * its label title, decoded content src and spine index. Three state fields (inContent, currentTag
 * and parentTag) decide where character data goes. currentNavIndex names the NavPoint that later
 * label and content callbacks write to. Title and author text or media go into two ContentEntry
 * objects, meta elements become MetaInfo records, and everything inside a pageList is skipped.
 * Spine positions come from the owning EpubBook's package document, which must be available while
 * content elements are parsed.
 */
package com.lanbevia.runaengine.epub;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

import com.lanbevia.runaengine.common.ResourceLoader;

public class NcxParser extends DefaultHandler2
{
    /**
     * Path of the NCX file. The content branch cuts it at its last File.separator to get the
     * directory that relative links resolve against, so it must contain one.
     */
    private String filePath;
    /**
     * Prefix removed by length from each resolved content path before the spine lookup; resolved
     * paths are assumed to start with it.
     */
    private String basePath;
    /**
     * True only between a recognised start tag and the next end tag of any element, because
     * endElement always clears it; characters ignores text outside that window.
     */
    private boolean inContent = false;
    private String navLabelText = "";
    /**
     * Name of the last recognised element started; every endElement resets it to empty.
     */
    private String currentTag = "";
    /**
     * Last docTitle, docAuthor or navLabel started. It is never reset, so it names the most recent
     * of those rather than necessarily the enclosing one.
     */
    private String parentTag = "";
    /**
     * Index into navPoints of the most recently started navPoint, which receives navLabel text and
     * the content src. It is not restored when a nested navPoint closes.
     */
    private int currentNavIndex = 0;
    /**
     * Current navPoint nesting depth: raised at each navPoint start and lowered at each navPoint
     * end, so NavPoint.order records depth, not reading sequence.
     */
    private int navOrder = 0;
    /**
     * Set at a pageList start and cleared at its end; while it is set, startElement ignores every
     * element.
     */
    private boolean inPageList = false;
    /**
     * Receive text or media found under docTitle and docAuthor respectively; both start with null
     * type and text.
     */
    private ContentEntry titleEntry = new ContentEntry();
    private ContentEntry authorEntry = new ContentEntry();
    private List<MetaInfo> metaEntries = new ArrayList<MetaInfo>();
    private List<NavPoint> navPoints = new ArrayList<NavPoint>();
    /**
     * Maps the decoded content src, fragment included, to its NavPoint; a repeated src keeps the
     * last NavPoint put.
     */
    private Hashtable<String, NavPoint> navPointsByHref = new Hashtable<String, NavPoint>();
    /**
     * Supplies packageDoc for spine lookups and resolvePath for relative links.
     */
    private final EpubBook owner;
    
    /**
     * Looks the href up as a manifest id in the owner's package document, then looks that id up in
     * the spine. Returns the item's position, or -1 when either step finds nothing.
     */
    private int spineIndexFor(String href)
    {
        String idref = owner.packageDoc.findIdByHref(href);
        
        if (idref != "") {
            BDBePubSpineItem item = owner.packageDoc.spine.getById(idref);
            return (item != null) ? item.index : -1;
        }
        
        return -1;
    }
    
    /**
     * Created anew on each parse call and kept afterwards.
     */
    SAXParserFactory factory;
    SAXParser parser;
    XMLReader reader;
    
    /**
     * Exact-match lookup by decoded src including any fragment; returns null when no content
     * element had that src.
     */
    public NavPoint findNavPoint(String href)
    {
        return this.navPointsByHref.get(href);
    }
    
    /**
     * Drops all parsed data. Afterwards getNavPoints returns null, findNavPoint throws
     * NullPointerException, and another parse fails at the first meta or navPoint.
     */
    public void clear()
    {
        this.titleEntry = null;
        this.authorEntry = null;
        this.metaEntries.clear();
        this.metaEntries = null;
        this.navPoints.clear();
        this.navPoints = null;
        this.navPointsByHref.clear();
        this.navPointsByHref = null;
    }

    /**
     * Decodes the loaded bytes as UTF-8 before parsing. Any exception from loading, decoding or
     * the parse itself (including runtime ones) is caught and dropped, so the caller sees only
     * whatever nav points were collected before the failure.
     */
    public void parseEncoded(String filePath, String basePath)
    {
        try {
            byte[] rawData = ResourceLoader.loadBytes(filePath);
            String contents = new String(rawData, "utf-8");

            parse(contents, filePath, basePath);
        }
        catch(Exception e) {
            
        }
    }

    /**
     * Stores both paths for the content branch and passes the text through
     * ResourceLoader.prepareXml. It then feeds the text to a fresh SAX reader with this object as
     * content and error handler. Checked exceptions are printed, not thrown. The lists are not
     * cleared, so parsing twice appends to the earlier results.
     */
    public void parse(String contents, String filePath, String basePath)
    {
        this.filePath = filePath;
        this.basePath = basePath;
        
        contents = ResourceLoader.prepareXml(contents);

        try
        {
            this.factory = SAXParserFactory.newInstance();
            this.parser = this.factory.newSAXParser();
            this.reader = this.parser.getXMLReader();
            // External entities are switched off before any input is read.
            disableExternalEntities(this.reader);
            this.factory.setValidating(true);

            this.reader.setContentHandler(this);
            this.reader.setErrorHandler(this);

            StringReader inStream = new StringReader(contents);
            this.reader.parse(new InputSource(inStream));
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (org.xml.sax.SAXException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each feature is set in its own try, so a parser that rejects one still gets the other
     * disabled.
     */
    private static void disableExternalEntities(XMLReader reader)
    {
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        }
        catch (SAXException e) {
            // Feature not supported by this parser
        }

        try {
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e) {
            // Feature not supported by this parser
        }
    }

    /**
     * Returns the live list in the order navPoint start tags appeared; changes the caller makes
     * alter this parser's state.
     */
    public List<NavPoint> getNavPoints()
    {
        return this.navPoints;
    }

    /**
     * The owner's package document is consulted from inside startElement for every content
     * element.
     */
    public NcxParser(EpubBook owner)
    {
        super();

        this.owner = owner;
    }

    /**
     * Text can arrive in several chunks. Nav label chunks are trimmed and concatenated, while
     * title and author chunks are concatenated untrimmed.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        String content = new String(ch, start, length);

        ContentEntry entry = null;

        // Only text arriving after a text start tag and before the next end tag of any element is
        // collected.
        if (this.currentTag.equalsIgnoreCase("text") && this.inContent)
        {
            if (this.parentTag.equalsIgnoreCase("docTitle")) {
                entry = this.titleEntry;
            }
            else if (this.parentTag.equalsIgnoreCase("docAuthor")) {
                entry = this.authorEntry;
            }
            else if (this.parentTag.equalsIgnoreCase("navLabel")) {
                // Label text is only gathered here; it is copied to the NavPoint when the text
                // element ends.
                this.navLabelText += content.trim();
            }

            if (entry != null)
            {
                // Appends when the entry already holds text and replaces it otherwise. Chunks
                // "Alice " then "Smith" become "Alice Smith", while an entry whose type was IMG
                // has its text replaced.
                entry.text = (entry.type == BDBePubEnum.TEXT && entry.text != null) ? entry.text + content : content;
                entry.type = BDBePubEnum.TEXT;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // At the end of a label's text element, the gathered label becomes the current NavPoint's
        // title; an empty label leaves the title as it was.
        if (this.currentTag.equalsIgnoreCase("text") && this.inContent && this.parentTag.equalsIgnoreCase("navLabel"))
        {
            if (this.navLabelText.length() > 0)
            {
                // Throws IndexOutOfBoundsException if a navLabel appears before any navPoint,
                // since currentNavIndex is 0 while the list is still empty.
                this.navPoints.get(this.currentNavIndex).title = this.navLabelText;
                this.navLabelText = "";
            }
        }
        else if (localName.equalsIgnoreCase("navPoint"))
            --this.navOrder;

        if (localName.equalsIgnoreCase("pageList"))
            this.inPageList = false;

        // Because these are cleared on every end tag, text after a nested element closes is
        // ignored until another recognised element starts.
        this.inContent = false;
        this.currentTag = "";
    }

    @Override
    public void error(SAXParseException e)
    {
        // Recoverable errors and warnings are only printed.
        e.printStackTrace();
    }

    @Override
    public void fatalError(SAXParseException e)
    {
        // Unlike the default handler's fatalError, this does not rethrow the exception itself.
        e.printStackTrace();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        ContentEntry entry = null;
        
        // Page list elements do not belong to any nav point and are skipped.
        if (this.inPageList)
            return;

        if (localName.equalsIgnoreCase("pageList"))
        {
            this.inPageList = true;
        }
        else if (localName.equalsIgnoreCase("ncx"))
        {
            attributes.getValue("version");
        }
        else if (localName.equalsIgnoreCase("meta"))
        {
            this.inContent = true;
            this.currentTag = localName;

            // Each meta element adds one MetaInfo with its content and name attributes, either of
            // which is null when absent.
            MetaInfo meta = new MetaInfo();
            meta.value = attributes.getValue("content");
            meta.name = attributes.getValue("name");

            this.metaEntries.add(meta);
        }
        else if (localName.equalsIgnoreCase("docTitle"))
        {
            this.inContent = true;
            this.currentTag = localName;
            this.parentTag = localName;
        }
        else if (localName.equalsIgnoreCase("text"))
        {
            this.inContent = true;
            this.currentTag = localName;
        }
        else if (localName.equalsIgnoreCase("img"))
        {
            this.inContent = true;
            this.currentTag = localName;

            // Media is recorded only under the most recent docTitle or docAuthor. Under any other
            // parent, entry is still null here and the element is skipped.
            if (this.parentTag.equalsIgnoreCase("docTitle")) {
                entry = this.titleEntry;
            }
            else if (this.parentTag.equalsIgnoreCase("docAuthor")) {
                entry = this.authorEntry;
            }
            else if (entry == null) {
                return;
            }

            // Type, id, class and src are replaced together, overwriting any earlier text type for
            // that entry.
            entry.type = BDBePubEnum.IMG;

            entry.id = attributes.getValue("id");
            entry.cssClass = attributes.getValue("class");
            entry.src = attributes.getValue("src");
        }
        else if (localName.equalsIgnoreCase("audio"))
        {
            this.inContent = true;
            this.currentTag = localName;

            if (this.parentTag.equalsIgnoreCase("docTitle")) {
                entry = this.titleEntry;
            }
            else if (this.parentTag.equalsIgnoreCase("docAuthor")) {
                entry = this.authorEntry;
            }
            else if (entry == null) {
                return;
            }

            entry.type = BDBePubEnum.IMG;

            entry.id = attributes.getValue("id");
            entry.cssClass = attributes.getValue("class");
            entry.src = attributes.getValue("src");
            // Clip bounds are stored as raw attribute strings, null when absent.
            entry.clipBegin = attributes.getValue("clipBegin");
            entry.clipEnd = attributes.getValue("clipEnd");
        }
        else if (localName.equalsIgnoreCase("docAuthor"))
        {
            this.inContent = true;
            this.currentTag = localName;
            this.parentTag = localName;
        }
        else if (localName.equalsIgnoreCase("navMap"))
        {
            this.inContent = true;
            this.currentTag = localName;
        }
        else if (localName.equalsIgnoreCase("navPoint"))
        {
            this.inContent = true;
            this.currentTag = localName;

            // The NavPoint is created at the start tag, so the label and content that follow can
            // fill it before any child navPoint starts.
            NavPoint navPoint = new NavPoint();
            attributes.getValue("id");
            attributes.getValue("class");

            // Order is the depth before this start: a top-level navPoint gets 0 and its child 1. A
            // following sibling of the parent gets 0 again once both end tags have lowered the
            // counter.
            navPoint.order = this.navOrder++;
            if (attributes.getValue("playOrder") != null) {
                Integer.parseInt(attributes.getValue("playOrder").trim());
            }

            this.navPoints.add(navPoint);

            // The new point stays current until the next navPoint start.
            this.currentNavIndex = this.navPoints.size() - 1;
        }
        else if (localName.equalsIgnoreCase("navLabel"))
        {
            this.inContent = true;
            this.currentTag = localName;
            this.parentTag = localName;
        }
        else if (localName.equalsIgnoreCase("content"))
        {
            this.inContent = true;
            this.currentTag = localName;

            // The single-argument URLDecoder.decode uses the platform default charset; the
            // decoded, still relative src is what the title map is keyed by.
            String src = URLDecoder.decode(attributes.getValue("src"));

            this.navPoints.get(this.currentNavIndex).src = src;
            
            this.navPointsByHref.put(src, this.navPoints.get(this.currentNavIndex));

            // Determine spine index of selected page
            String fileDir = this.filePath.substring(0, this.filePath.lastIndexOf(File.separator));

            // Need to convert relative URL (ie. ../Text/myfile.html#h1) to full path and relative to base path
            String htmlFileName = this.owner.resolvePath(fileDir, src);
            // Strips the base prefix by length: with basePath "/b/" and a resolved
            // "/b/OEBPS/ch1.html" the result is "OEBPS/ch1.html".
            htmlFileName = htmlFileName.substring(this.basePath.length(), htmlFileName.length());

            // Only a '#' after the first character counts as a fragment, and the spine is then
            // looked up by the file part alone, so "../Text/ch1.html#h1" uses "../Text/ch1.html".
            // A src starting with '#' takes the else branch with the whole string.
            if (src.indexOf("#") > 0)
            {
                // Hmmm the URL contains an internal link/tag
                String[] urlCoords = src.split("#");
                
                // Resolve URL for first element in split... that would be the filename
                String relativeURL = this.owner.resolvePath(fileDir, urlCoords[0]);
                
                // Strip basedir from path
                relativeURL = relativeURL.substring(this.basePath.length(), relativeURL.length());

                // Get Spine Index if the item exists in the spine list
                if (urlCoords.length > 1)
                    this.navPoints.get(this.currentNavIndex).spineIndex = spineIndexFor(relativeURL);
                else
                    this.navPoints.get(this.currentNavIndex).spineIndex = spineIndexFor(relativeURL);
            }
            else {
                // Get the spine index, if it exists
                this.navPoints.get(this.currentNavIndex).spineIndex = spineIndexFor(htmlFileName);
            }
        }
    }

    @Override
    public void warning(SAXParseException e)
    {
        e.printStackTrace();
    }
}
