/*
 * Reads an EPUB package (OPF) file and fills four public models (metadata, manifest, spine and
 * guide) plus the version and the rendition layout, orientation, spread and direction settings.
 * Parse records the OPF's folder, reads the file and runs a SAX parse with this object as content
 * handler, so startElement, characters and endElement fire in document order. startElement creates
 * entries and sets currentTag and currentIndex, characters accumulates text, and endElement uses
 * currentTag to decide where the collected text goes before resetting it. Manifest filtering needs
 * basePath, so it must be set before parsing begins, which Parse does on its first call.
 */
package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.common.BDBUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BDBePubPackage extends BDBePubSaxHandler {

	public static final String TAG_PACKAGE = "package";

	public static final String TAG_DC = "dc:";
	public static final String TAG_OPF = "opf:";

	public static final String ATTR_VERSION = "version";
	public static final String ATTR_UNIQUE_ID = "unique-identifier";

	public static final String ATTR_PROPERTY_LAYOUT = "rendition:layout";
	public static final String ATTR_PROPERTY_ORIENTATION =  "rendition:orientation";
	public static final String ATTR_PROPERTY_SPREAD = "rendition:spread";

	public static final String ATTR_SPINE_DIRECTION =  "page-progression-direction";
	public static final String ATTR_ITEMREF_PROPERTY = "properties";

	/**
	 * Folder that holds the OPF; set only on the first Parse call and joined with each manifest
	 * href to check that the file exists.
	 */
	private String basePath = null;

	/**
	 * Only the title branch of endElement checks this flag; every other branch is chosen by
	 * currentTag alone.
	 */
	private boolean inElement = false;
	/**
	 * Name of the last recognised start tag, compared case-insensitively in endElement and reset
	 * to empty after every end tag.
	 */
	private String currentTag = "";
	/**
	 * Position of the entry most recently added to Creator, Contributor, Date or Identifier, so
	 * endElement can fill that entry's Value.
	 */
	private int currentIndex = 0;

	private String version = "";
	private BDBePubPackage$CONTENT_LAYOUT layout = BDBePubPackage$CONTENT_LAYOUT.REFLOWABLE;
	private BDBePubPackage$CONTENT_ORIENTATION orientation = BDBePubPackage$CONTENT_ORIENTATION.AUTO;
	private BDBePubPackage$CONTENT_SPREAD spread = BDBePubPackage$CONTENT_SPREAD.NONE;
	private BDBePubPackage$PAGE_PROCESS_DIRECTION direction = BDBePubPackage$PAGE_PROCESS_DIRECTION.LTR;

	/**
	 * Public models filled by Parse; clear empties them and then sets them to null.
	 */
	public BDBePubMetaData Metadata = new BDBePubMetaData();
	public ManifestList Manifest = new ManifestList();
	public BDBePubSpine SpineData = new BDBePubSpine();
	public GuideList GuideData = new GuideList();

	/**
	 * Collects character data; cleared at each start tag, so it holds only the text that follows
	 * the latest start tag.
	 */
	private StringBuilder textBuffer = new StringBuilder();

	// The prefixed form is always checked with "opf:", whatever prefix is passed.
	private static boolean matchesTag(String tag, String value, String opt) {

		// Null or empty names never match; with namespace awareness on, localName arrives without
		// its prefix, so <dc:title> reaches here as "title".
		if (tag == null || tag.length() == 0) {
			return false;
		}
		else if (opt == null) {
			return tag.equalsIgnoreCase(value);
		}
		else {
			return tag.equalsIgnoreCase(value) || tag.equalsIgnoreCase(TAG_OPF + value);
		}
	}

	public BDBePubPackage() {
		super();
	}

	public String GetVersion() {
		return version;
	}

	/**
	 * Returns false when the parser cannot be configured or the SAX parse fails; the exception is
	 * printed, and any entries added before the failure stay in the models.
	 */
	public boolean Parse(String opf) {

		boolean result = true;

		// Example: "/books/x/OEBPS/content.opf" gives basePath "/books/x/OEBPS". The path must
		// contain File.separator, because lastIndexOf returns -1 otherwise and substring(0, -1)
		// throws; later calls keep the first folder.
		if (basePath == null) {
			int last = opf.lastIndexOf(File.separator);
			basePath = opf.substring(0, last);
		}

		// 파일 읽기
		byte[] contents = BDBUtil.ReadFile(opf);
		// The bytes are decoded with the platform default charset.
		String contentsStr = new String(contents);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			// Namespace awareness makes localName the unprefixed element name, which every
			// matchesTag call in startElement relies on.
			spf.setNamespaceAware(true);
			spf.setValidating(false);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			// external entities and DTDs are never loaded
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			xr.parse(new InputSource(new StringReader(contentsStr)));
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
			result = false;
		}
		catch (SAXException e) {
			e.printStackTrace();
			result = false;
		}
		catch (IOException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		// Clearing here drops any text between a parent's start and a child's start; a leaf such
		// as <dc:title>Moby Dick</dc:title> leaves just "Moby Dick" for endElement.
		textBuffer.delete(0, textBuffer.length());

		if (matchesTag(localName, TAG_PACKAGE, TAG_OPF)) {
			// version becomes null when the attribute is missing, since getValue returns null.
			version = attributes.getValue(ATTR_VERSION);
			attributes.getValue(ATTR_UNIQUE_ID);
		}
		else if (matchesTag(localName, "title", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "creator", TAG_DC)) {
			inElement = true;
			currentTag = localName;

			// The entry is added now with its attributes, its Value is filled at the end tag, and
			// currentIndex records which entry that is.
			BDBePubMetaValue meta = new BDBePubMetaValue();
			// Attributes are looked up by qualified name, so opf:file-as is found only when the
			// document writes it with the opf prefix.
			meta.FileAS = attributes.getValue("opf:file-as");
			meta.ROLE = attributes.getValue("opf:role");
			Metadata.Creator.add(meta);
			currentIndex = Metadata.Creator.size() - 1;
		}
		else if (matchesTag(localName, "subject", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "description", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "publisher", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "contributor", TAG_DC)) {
			inElement = true;
			currentTag = localName;

			BDBePubMetaValue meta = new BDBePubMetaValue();
			meta.FileAS = attributes.getValue("opf:file-as");
			meta.ROLE = attributes.getValue("opf:role");
			Metadata.Contributor.add(meta);
			currentIndex = Metadata.Contributor.size() - 1;
		}
		else if (matchesTag(localName, "date", TAG_DC)) {
			inElement = true;
			currentTag = localName;

			DateMeta meta = new DateMeta();
			meta.Event = attributes.getValue("opf:event");
			Metadata.Date.add(meta);
			currentIndex = Metadata.Date.size() - 1;
		}
		else if (matchesTag(localName, "type", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "format", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "identifier", TAG_DC)) {
			inElement = true;
			currentTag = localName;

			IdentifierMeta meta = new IdentifierMeta();
			meta.Scheme = attributes.getValue("opf:scheme");
			meta.Id = attributes.getValue("id");
			Metadata.Identifier.add(meta);
			currentIndex = Metadata.Identifier.size() - 1;

		}
		else if (matchesTag(localName, "source", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "language", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "relation", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "coverage", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "rights", TAG_DC)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "meta", TAG_OPF)) {
			inElement = true;
			currentTag = localName;

			// Meta entries are kept in add order; endElement reads the last one to apply rendition
			// properties.
			BDBePubMeta meta = new BDBePubMeta();
			meta.Value = attributes.getValue("content");
			meta.Property = attributes.getValue("property");
			meta.Name = attributes.getValue("name");
			Metadata.Meta.add(meta);
		}
		else if (matchesTag(localName, "item", TAG_OPF)) {
			inElement = true;
			currentTag = localName;

			ManifestItem item = new ManifestItem();
			item.id = attributes.getValue("id");
			item.href = attributes.getValue("href");
			item.mediaType = attributes.getValue("media-type");

			attributes.getValue("fallback");
			attributes.getValue("fallback-style");
			attributes.getValue("required-namespace");
			attributes.getValue("required-modules");

			item.properties = attributes.getValue(ATTR_ITEMREF_PROPERTY);

			// Decodes percent escapes, e.g. "chapter%201.xhtml" becomes "chapter 1.xhtml"; a plus
			// sign also becomes a space.
			item.href = URLDecoder.decode(item.href);

			// only items whose file exists next to the OPF are kept
			if (BDBUtil.IsFileExist(basePath + File.separator + item.href)) {
				Manifest.addItem(item);
			}
		}
		else if (matchesTag(localName, BDBePubSpine.TAG_SPINE, TAG_OPF)) {
			inElement = true;
			currentTag = localName;

			// The toc attribute value, or null when it is absent, is stored as given.
			SpineData.SetToc(attributes.getValue(BDBePubSpine.ATTR_TOC));

			direction = BDBePubPackage$PAGE_PROCESS_DIRECTION.fromString(attributes
					.getValue(ATTR_SPINE_DIRECTION));

		}
		else if (matchesTag(localName, BDBePubSpine.TAG_ITEMREF, TAG_OPF)) {
			inElement = true;
			currentTag = localName;

			BDBePubSpineItem spineItem = new BDBePubSpineItem();
			spineItem.idHref = attributes.getValue(BDBePubSpine.ATTR_IDREF);

			String value = attributes.getValue(BDBePubSpine.ATTR_LINEAR);
			String property = attributes.getValue(ATTR_ITEMREF_PROPERTY);
			// linear="no" in any case gives false; a missing or any other value gives true.
			spineItem.Linear = (value != null && value.equalsIgnoreCase("no")) ? false
					: true;
			// A missing properties attribute passes null to fromString, which returns LEFT;
			// "page-spread-right" gives RIGHT, but a list of several tokens matches no constant
			// and also gives LEFT.
			spineItem.Spread = (property != "") ? BDBePubSpineItem$PAGE_SPREAD.fromString(property) :
							   BDBePubSpineItem$PAGE_SPREAD.LEFT;

			// Only linear itemrefs enter the spine, so non-linear ones get no index and cannot be
			// looked up by idref.
			if (spineItem.Linear) {
				SpineData.SetItem(spineItem);
			}
		}
		else if (matchesTag(localName, "guide", TAG_OPF)) {
			inElement = true;
			currentTag = localName;
		}
		else if (matchesTag(localName, "reference", TAG_OPF)) {
			inElement = true;
			currentTag = localName;

			// Guide references are stored as given; unlike manifest items, their href is neither
			// decoded nor checked on disk.
			GuideReference guideRef = new GuideReference();
			guideRef.type = attributes.getValue("type");
			guideRef.title = attributes.getValue("title");
			guideRef.href = attributes.getValue("href");

			GuideData.addReference(guideRef);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text run over several calls, so pieces are appended rather than
		// assigned.
		String value = new String(ch, start, length);
		textBuffer.append(value);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		// The branch follows the last recognised start tag, not the element being closed; in
		// <dc:title><span>x</span></dc:title> the title is set at </span>, and </dc:title> then
		// finds currentTag empty.
		if (currentTag.equalsIgnoreCase("title") && inElement) {
			Metadata.Title = textBuffer.toString();
		}
		else if (currentTag.equalsIgnoreCase("creator")) {
			// currentIndex points at the creator added in startElement, so the text lands on the
			// matching entry.
			BDBePubMetaValue meta = Metadata.Creator.get(currentIndex);
			meta.Value = textBuffer.toString();
		}
		else if (currentTag.equalsIgnoreCase("subject")) {
			// Subject and the other list-valued fields get one string per element, in document
			// order.
			Metadata.Subject.add(textBuffer.toString());
		}
		else if (currentTag.equalsIgnoreCase("description")) {
			Metadata.Description.add(textBuffer.toString());
		}
		else if (currentTag.equalsIgnoreCase("publisher")) {
			Metadata.Publisher.add(textBuffer.toString());
		}
		else if (currentTag.equalsIgnoreCase("contributor")) {
			BDBePubMetaValue meta = Metadata.Contributor.get(currentIndex);
			meta.Value = textBuffer.toString();
		}
		else if (currentTag.equalsIgnoreCase("date")) {
			Metadata.Date.get(currentIndex).Value = textBuffer.toString();
		}
		else if (currentTag.equalsIgnoreCase("type")) {
			Metadata.Type.add(textBuffer.toString());
		}
		else if (currentTag.equalsIgnoreCase("format")) {
			Metadata.Format.add(textBuffer.toString());
		}
		else if (currentTag.equalsIgnoreCase("identifier")) {
			Metadata.Identifier.get(currentIndex).Value = textBuffer.toString();
		}
		else if (currentTag.equalsIgnoreCase("source")) {
			Metadata.Source.add(textBuffer.toString());
		}
		else if (currentTag.equalsIgnoreCase("language")) {
			Metadata.Language.add(textBuffer.toString());
		}
		else if (currentTag.equalsIgnoreCase("relation")) {
			Metadata.Relation.add(textBuffer.toString());
		}
		else if (currentTag.equalsIgnoreCase("coverage")) {
			Metadata.Coverage.add(textBuffer.toString());
		}
		else if (currentTag.equalsIgnoreCase("rights")) {
			Metadata.Rights.add(textBuffer.toString());
		}
		else {
			// Every other tag, including item, itemref, spine, guide, reference and an empty
			// currentTag, reaches this branch; only meta does anything here.
			if (currentTag.equalsIgnoreCase("meta")) {
				// The last Meta entry is the one startElement added for this element.
				BDBePubMeta meta = Metadata.Meta.get(Metadata.Meta.size() - 1);

				if (meta != null && meta.Property != null) {
					if (meta.Property != "" && meta.Property.equalsIgnoreCase(ATTR_PROPERTY_LAYOUT)) {
						// Example: <meta property="rendition:layout">pre-paginated</meta> sets
						// layout to FIXED; text the enum does not know sets it to REFLOWABLE.
						setLayout(BDBePubPackage$CONTENT_LAYOUT.fromString(textBuffer.toString()));
					}
					else if (meta.Property != "" && meta.Property.equalsIgnoreCase(ATTR_PROPERTY_ORIENTATION)) {
						orientation = BDBePubPackage$CONTENT_ORIENTATION.fromString(textBuffer.toString());
					}
					else if (meta.Property != "" && meta.Property.equalsIgnoreCase(ATTR_PROPERTY_SPREAD)) {
						spread = BDBePubPackage$CONTENT_SPREAD.fromString(textBuffer.toString());
					}
				}
			}

			// the text buffer is left as is here; the next start tag clears it
			inElement = false;
			currentTag = "";
			return;
		}

		textBuffer.delete(0, textBuffer.length());
		inElement = false;
		currentTag = "";
	}

	public BDBePubPackage$CONTENT_ORIENTATION getOrientation() {
		return orientation;
	}

	public BDBePubPackage$CONTENT_LAYOUT getLayout() {
		return layout;
	}

	public void setLayout(BDBePubPackage$CONTENT_LAYOUT layout) {
		this.layout = layout;
	}

	public BDBePubPackage$CONTENT_SPREAD getSpread() {
		return spread;
	}

	public BDBePubPackage$PAGE_PROCESS_DIRECTION getDirection() {
		return direction;
	}

	/**
	 * Looks up SpineData.mItemIdByHref and returns null when the map has no entry for that href.
	 */
	public String getManifestItemIdByHref(String hrefFile) {
		return (String) SpineData.mItemIdByHref.get(hrefFile);
	}

	/**
	 * Returns the folder holding the OPF, not the OPF file path itself.
	 */
	public String getOPFpath() {
		return basePath;
	}

	/**
	 * Scans every manifest item; if several share the id the last one's href is returned, and ""
	 * when none match.
	 */
	public String getHrefManifestItemIdById(String _id){

		String _hrefFileName = "";

		for(int i=0;i<Manifest.getItemCount();i++){
			ManifestItem _manifestItem = Manifest.getItem(i);
			if(_manifestItem!=null)
				if(_manifestItem.id.equals(_id))
					_hrefFileName = _manifestItem.href;
		}

		return _hrefFileName;
	}

	/**
	 * After this the four model fields are null, so any later use of them, including another
	 * Parse, throws NullPointerException.
	 */
	public void clear() {
		Metadata.clear();
		Metadata = null;
		Manifest.clear();
		Manifest = null;
		SpineData.clear();
		SpineData = null;
		GuideData.clear();
		GuideData = null;
	}
}
