package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Container for all manifest items.
 */
class ManifestList
{
    private List<ManifestItem> items;
    private HashMap<String, ManifestItem> itemsById;
    private HashMap<String, ManifestItem> itemsByProperty;

    /**
     * Initialises an empty table of Manifest items
     */
    public ManifestList()
    {
        items       = new ArrayList<ManifestItem>();
        itemsById   = new HashMap<String, ManifestItem>();
        itemsByProperty = new HashMap<String, ManifestItem>();

        items.clear();
        itemsById.clear();
    }

    /**
     * Retrieves a count of how many Manifest items are in the table
     *
     * @return A count of the Manifest items in the table
     */
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Retrieves an individual Manifest item at a specified zero-based index position in the table
     *
     * @param idx The zero-based index position of the Manifest item to retrieve
     * @return An individual Manifest item at a specified index position if one exists, null if not.
     */
    public ManifestItem getItem(int idx) {
        if (idx >= 0 && idx < this.items.size())
            return this.items.get(idx);
        else
            return null;
    }

    /**
     * Retrieves an individual Manifest item by their identifier (from the identifier attribute).
     *
     * @param id The identifier of the desired item
     *
     * @return An individual Manifest item with the given identifier
     */
    public ManifestItem findItem(String id)
    {
        return this.itemsById.get(id);
    }

    /**
     * Retrieves the Manifest items whose property matches the given value.
     *
     * @param property The property that should be used to search
     * @param value  The value that should be compared
     *
     * @return A map containing the Manifest items with the matching property, keyed by that property
     */
    public HashMap<String, ManifestItem> findItemsByAttribute(String property, String value)
    {
        // Each call replaces the stored map, so a map returned earlier is not changed by later
        // searches.
        itemsByProperty = new HashMap<String, ManifestItem>();

        for (String key : itemsById.keySet()) {
             ManifestItem item = itemsById.get(key);

            // Only the "properties" key is supported. Any other property name gives an empty map.
            if ("properties".equals(property))
            {
               if(item.properties != null && item.properties.equals(value))
                 itemsByProperty.put(item.properties, item);
            }
        }

        return itemsByProperty;
    }

    /**
     * Adds a Manifest item to the table
     *
     * @param item The ManifestItem to add to the table
     */
    public void addItem(ManifestItem item) {
        this.items.add(item);
        // A duplicate id replaces the earlier entry in the id map, but both entries stay in the
        // list.
        this.itemsById.put(item.id, item);
    }

    /**
     * Clears all the items in the table
     */
    public void clear() {
        items.clear();
        items = null;

        itemsById.clear();
        itemsById = null;
    }
}
// class ManifestList
