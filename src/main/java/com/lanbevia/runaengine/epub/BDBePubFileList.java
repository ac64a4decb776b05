/*
 * Keeps an ordered list of path strings and names the standard EPUB container entries: mimetype,
 * META-INF and its XML files. Callers add paths, then look them up by position or by the first
 * path containing a substring.
 */
package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.List;

public class BDBePubFileList
{
	public final static String FILE_MIMETYPE = "mimetype";
	public final static String META_INF = "META-INF";

	public final static String XML_CONTAINER = "container.xml";
	public final static String XML_ENCRYPTION = "encryption.xml";
	public final static String XML_MANIFEST = "manifest.xml";
	public final static String XML_METADATA = "metadata.xml";
	public final static String XML_SIGNATURES = "signatures.xml";
	public final static String XML_RIGHTS = "rights.xml";

	private List items;

	public BDBePubFileList()
	{
		this.items = new ArrayList();
		this.items.clear();
	}

	public void AddItem(String path)
	{
		this.items.add(path);
	}

	/**
	 * Returns -1 when nothing matches; for example, "container.xml" finds
	 * "META-INF/container.xml".
	 */
	public int GetContains(String contains)
	{
		int len = this.items.size();
		for (int i = 0; i < len; ++i)
		{
			int index = ((String)this.items.get(i)).indexOf(contains);
			if (index >= 0)
				return i;
		}
		return -1;
	}

	public String GetItem(int index)
	{
		if ((index >= 0) && (index < this.items.size()))
			return (String)this.items.get(index);

		return null;
	}
	
	public int GetLength()
	{
		return this.items.size();
	}

	/**
	 * Sets the list to null, so any later call on this object throws NullPointerException.
	 */
	public void clear(){
		this.items.clear();
		this.items = null;
	}
}
