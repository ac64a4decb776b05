/*
 * Public pair of an index and a path, with no behavior.
 */
package com.lanbevia.common;

public class BDBZipInnerFile {
	public int idx;
	public String Path;
}
