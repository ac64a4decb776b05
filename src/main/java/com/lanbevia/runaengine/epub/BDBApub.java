package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.epubviewer.BDBApubItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ordered positions, each numbered by its place in the list, with a lookup by label.
 */
public class BDBApub{
    private List<BDBApubItem> items;

    private HashMap<String, BDBApubItem> itemsByLabel;

    public BDBApub(){
        items = new ArrayList<BDBApubItem>();
        itemsByLabel = new HashMap<String, BDBApubItem>();

        items.clear();
        itemsByLabel.clear();
    }

    public int size(){
        return items.size();
    }

    /**
     * Returns null rather than throwing for an index outside 0..size-1.
     */
    public BDBApubItem get(int ApubIndex){
        if(ApubIndex >= 0 && ApubIndex < items.size()){
            return items.get(ApubIndex);
        }
        return null;
    }

    public void SetItem(BDBApubItem item){
        // Numbers the item with its list position, so counts run 0, 1, 2 in SetItem order.
        item.setIndex(items.size());

        items.add(item);
        // A repeated label replaces the earlier entry in the lookup but both stay in the list.
        itemsByLabel.put(item.getStrFile(), item);
    }

    public List<BDBApubItem> getItems(){
        return items;
    }
}
