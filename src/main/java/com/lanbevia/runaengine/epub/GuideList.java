package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class GuideList {

	private List<GuideReference>	items;
	private HashMap<String, GuideReference>	itemsById;

	public GuideList() {

		items = new ArrayList<>();
		itemsById = new HashMap<>();
	}

	public int size() {

		return items.size();
	}

	public GuideReference get(int idx) {

		if(idx < 0 || idx >= items.size())
			return null;

		return items.get(idx);
	}

	public void addReference(GuideReference gr) {

		items.add(gr);
		// Entries are keyed by type, so a later entry with the same type replaces the earlier one
		// in the map but both stay in the list.
		itemsById.put(gr.type, gr);
	}

	public void clear() {

		// The lists are set to null, so any call other than clear after this throws.
		items.clear();
		items = null;
		itemsById.clear();
		itemsById = null;
	}
}
