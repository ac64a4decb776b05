package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata container.
 */
public class BookMetadata {
    public String title;
    public List<Creator> creators;
    public List<String> subjects;
    List<String> contributors;
    public List<String> dates;
    List<Creator> roles;
    List<BDBePubDate> entries;
    List<String> rights;

    List<String> identifiers;
    List<BDBePubIdentifier> tocEntries;
    List<String> relations;
    public List<String> coverages;

    List<String> formats;
    List<String> types;
    List<String> descriptions;

    List<MetaInfo> metas;


    /**
     * Creates an empty meta entry
     */
    public BookMetadata() {
        title = "";

        creators = new ArrayList<Creator>();
        contributors = new ArrayList<String>();
        entries = new ArrayList<BDBePubDate>();
        types = new ArrayList<String>();
        identifiers = new ArrayList<String>();
        tocEntries = new ArrayList<BDBePubIdentifier>();

        dates = new ArrayList<String>();
        roles = new ArrayList<Creator>();

        rights = new ArrayList<String>();
        relations = new ArrayList<String>();
        coverages = new ArrayList<String>();
        formats = new ArrayList<String>();

        subjects = new ArrayList<String>();
        descriptions = new ArrayList<String>();
        metas = new ArrayList<MetaInfo>();
        metas.clear();
        entries.clear();
    }

   /**
    * Sets every list except title to null. After this the object cannot be used, and a second call
    * throws NullPointerException.
    */
   public void  clear2()
   {
       creators.clear();
       creators = null;

       subjects.clear();
       subjects = null;

       contributors.clear();
       contributors = null;

       dates.clear();
       dates = null;

       roles.clear();
       roles = null;

       entries.clear();
       entries = null;

       rights.clear();
       rights = null;

       identifiers.clear();
       identifiers = null;

       tocEntries.clear();
       tocEntries = null;

       relations.clear();
       relations = null;

       coverages.clear();
       coverages = null;

       formats.clear();
       formats = null;

       types.clear();
       types = null;


       descriptions.clear();
       descriptions = null;

       metas.clear();
       metas = null;
   }

}
