package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The book's multimedia items, kept in spine and index order, and the one playing now.
 */
public class BDBePubMultimedia {
	private List<BDBePubMultimediaItem> items = new ArrayList<BDBePubMultimediaItem>();
	private BDBePubMultimediaItem playingItem = null;

	public List getList() {
		return items;
	}

	public BDBePubMultimediaItem getItem(int spine, int index) {
		for (BDBePubMultimediaItem item : items)
			if (item.Spine == spine && item.Index == index)
				return item;
		return null;
	}

	public void setItem(BDBePubMultimediaItem item) {
		items.add(item);
	}

	public void Sort() {
		Collections.sort(items, new Comparator<BDBePubMultimediaItem>() {
			@Override
			public int compare(BDBePubMultimediaItem a, BDBePubMultimediaItem b) {
				return a.Spine != b.Spine ? a.Spine - b.Spine : a.Index - b.Index;
			}
		});
	}

	public BDBePubMultimediaItem getOnPlayingItem() {
		return playingItem;
	}

	public void setOnPlayingItem(BDBePubMultimediaItem item) {
		playingItem = item;
	}
}
