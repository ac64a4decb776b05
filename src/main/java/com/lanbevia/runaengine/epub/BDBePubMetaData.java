package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata container.
 */
public class BDBePubMetaData {
    public String Title;
    public List<BDBePubMetaValue> Creator;
    public List<String> Subject;
    public List<String> Language;
    public List<String> Publisher;
    public List<BDBePubMetaValue> Contributor;
    public List<DateMeta> Date;
    public List<String> Rights;

    public List<String> Source;
    public List<IdentifierMeta> Identifier;
    public List<String> Relation;
    public List<String> Coverage;

    public List<String> Format;
    public List<String> Type;
    public List<String> Description;

    public List<BDBePubMeta> Meta;


    /**
     * Creates an empty meta entry
     */
    public BDBePubMetaData() {
        Title = "";

        Creator = new ArrayList<BDBePubMetaValue>();
        Language = new ArrayList<String>();
        Date = new ArrayList<DateMeta>();
        Type = new ArrayList<String>();
        Source = new ArrayList<String>();
        Identifier = new ArrayList<IdentifierMeta>();

        Publisher = new ArrayList<String>();
        Contributor = new ArrayList<BDBePubMetaValue>();

        Rights = new ArrayList<String>();
        Relation = new ArrayList<String>();
        Coverage = new ArrayList<String>();
        Format = new ArrayList<String>();

        Subject = new ArrayList<String>();
        Description = new ArrayList<String>();
        Meta = new ArrayList<BDBePubMeta>();
        Meta.clear();
        Date.clear();
    }

   /**
    * Sets every list except Title to null. After this the object cannot be used, and a second call
    * throws NullPointerException.
    */
   public void  clear()
   {
       Creator.clear();
       Creator = null;

       Subject.clear();
       Subject = null;

       Language.clear();
       Language = null;

       Publisher.clear();
       Publisher = null;

       Contributor.clear();
       Contributor = null;

       Date.clear();
       Date = null;

       Rights.clear();
       Rights = null;

       Source.clear();
       Source = null;

       Identifier.clear();
       Identifier = null;

       Relation.clear();
       Relation = null;

       Coverage.clear();
       Coverage = null;

       Format.clear();
       Format = null;

       Type.clear();
       Type = null;


       Description.clear();
       Description = null;

       Meta.clear();
       Meta = null;
   }

}
