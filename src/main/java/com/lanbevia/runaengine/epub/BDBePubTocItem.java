/*
 * Data holder for one table-of-contents entry: id, link target, label, nesting depth, page and
 * spine-index fields, and a calculated flag that starts false.
 */
package com.lanbevia.runaengine.epub;

public class BDBePubTocItem {

	public String Class = "";

	public String Id = "";
	public String href = "";
	public String Text = "";
	public int depth = 0;
	public int pageNo = 0;
	public int _pageNo = 0;
	public int _spineIdx = -1;

	private boolean calculated = false;

	public BDBePubTocItem() {
	}

	public void clear() {

	}

	public boolean isCalculated() {
		return calculated;
	}

	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}
}
