package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.epubviewer.ReadingPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ordered positions, each numbered by its place in the list, with a lookup by label.
 */
public class ReadingPositionList{
    private List<ReadingPosition> items;

    private HashMap<String, ReadingPosition> itemsByLabel;

    public ReadingPositionList(){
        items = new ArrayList<ReadingPosition>();
        itemsByLabel = new HashMap<String, ReadingPosition>();

        items.clear();
        itemsByLabel.clear();
    }

    public int size(){
        return items.size();
    }

    /**
     * Returns null rather than throwing for an index outside 0..size-1.
     */
    public ReadingPosition get(int ApubIndex){
        if(ApubIndex >= 0 && ApubIndex < items.size()){
            return items.get(ApubIndex);
        }
        return null;
    }

    public void add(ReadingPosition item){
        // Numbers the item with its list position, so counts run 0, 1, 2 in add order.
        item.setCount(items.size());

        items.add(item);
        // A repeated label replaces the earlier entry in the lookup but both stay in the list.
        itemsByLabel.put(item.getLabel(), item);
    }

    public List<ReadingPosition> getItems(){
        return items;
    }
}
