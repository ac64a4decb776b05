/*
 * Empty abstract SAX handler base adding nothing to DefaultHandler's callbacks.
 */
package com.lanbevia.runaengine.epub;

import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlHandlerBase extends DefaultHandler
{
}
