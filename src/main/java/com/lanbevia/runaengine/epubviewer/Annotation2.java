package com.lanbevia.runaengine.epubviewer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A highlight or memo with text positions and per-page range lists, passed between components as a
 * Parcelable.
 */
public class Annotation2 implements Parcelable {
    public String id = "1";
    public String startPosition = "";
    public String endPosition = "";
    public String startContext = "";
    public String endContext = "";
    public String startAnchor = "";
    public String endAnchor = "";
    public BDBEPUB_ANNOTATION_TYPE type = BDBEPUB_ANNOTATION_TYPE.NONE;
    public int color = -1;
    public String text = "";

    public ArrayList<Integer> startOffsets = new ArrayList<>();
    public ArrayList<Integer> endOffsets = new ArrayList<>();
    public ArrayList<Integer> startPages = new ArrayList<>();
    public ArrayList<Integer> endPages = new ArrayList<>();

    /**
     * Written to the parcel as one byte; the other package fields round-trip too, except
     * startRange, endRange, startTag and endTag.
     */
    byte flags = 0;

    ArrayList<Integer> startIndexes = new ArrayList<>();
    ArrayList<Integer> endIndexes = new ArrayList<>();
    ArrayList<Integer> startLines = new ArrayList<>();
    ArrayList<Integer> endLines = new ArrayList<>();
    ArrayList<Integer> extraOffsets = new ArrayList<>();

    public int startRange = 0;
    public int endRange = 0;
    public String startTag = "";
    public String endTag = "";

    public Annotation2() {
    }

    /**
     * The index and line lists are stored by reference, not copied, so the caller's lists and this
     * annotation share changes, clearRanges() included.
     */
    public Annotation2(String sStartPosition, String sEndPosition, BDBEPUB_ANNOTATION_TYPE eType,
                       String sStartContext, String sEndContext,
                       String sText, ArrayList<Integer> startIndexes, ArrayList<Integer> endIndexes,
                       ArrayList<Integer> startLines, ArrayList<Integer> endLines, String sStartAnchor,
                       String sEndAnchor) {
        startPosition = sStartPosition;
        endPosition = sEndPosition;
        startContext = sStartContext;
        endContext = sEndContext;
        text = sText;
        this.startIndexes = startIndexes;
        this.endIndexes = endIndexes;
        this.startLines = startLines;
        this.endLines = endLines;
        startOffsets = new ArrayList<>();
        endOffsets = new ArrayList<>();
        startPages = new ArrayList<>();
        endPages = new ArrayList<>();
        startAnchor = sStartAnchor;
        endAnchor = sEndAnchor;
        type = eType;
        startRange = 0;
        endRange = 0;
        startTag = "";
        endTag = "";
        extraOffsets = new ArrayList<>();
    }

    public Annotation2(String sStartPosition, String sEndPosition, BDBEPUB_ANNOTATION_TYPE eType,
                       String sStartContext, String sEndContext, String sStartTag, String sEndTag,
                       int startRange, int endRange, String sText, ArrayList<Integer> startIndexes,
                       ArrayList<Integer> endIndexes, ArrayList<Integer> startLines,
                       ArrayList<Integer> endLines, String sStartAnchor, String sEndAnchor) {
        // The id differs per constructor: "0" here, "1" from the field default, or the caller's
        // value.
        id = "0";
        startPosition = sStartPosition;
        endPosition = sEndPosition;
        startContext = sStartContext;
        endContext = sEndContext;
        text = sText;
        endOffsets = new ArrayList<>();
        startOffsets = new ArrayList<>();
        startPages = new ArrayList<>();
        endPages = new ArrayList<>();
        startAnchor = sStartAnchor;
        endAnchor = sEndAnchor;
        type = eType;

        startTag = sStartTag;
        endTag = sEndTag;
        this.startRange = startRange;
        this.endRange = endRange;

        this.startIndexes = startIndexes;
        this.endIndexes = endIndexes;
        this.startLines = startLines;
        this.endLines = endLines;
        extraOffsets = new ArrayList<>();
    }

    public Annotation2(String sId, String sStartPosition, String sEndPosition, BDBEPUB_ANNOTATION_TYPE eType,
                       String sStartContext, String sEndContext, String sText, ArrayList<Integer> startIndexes,
                       ArrayList<Integer> endIndexes, ArrayList<Integer> startLines,
                       ArrayList<Integer> endLines, String sStartAnchor, String sEndAnchor) {
        id = sId;
        startPosition = sStartPosition;
        endPosition = sEndPosition;
        startContext = sStartContext;
        endContext = sEndContext;
        text = sText;
        endOffsets = new ArrayList<>();
        startOffsets = new ArrayList<>();
        startPages = new ArrayList<>();
        endPages = new ArrayList<>();
        startAnchor = sStartAnchor;
        endAnchor = sEndAnchor;
        type = eType;
        startRange = 0;
        endRange = 0;
        this.startIndexes = startIndexes;
        this.endIndexes = endIndexes;
        this.startLines = startLines;
        this.endLines = endLines;
        extraOffsets = new ArrayList<>();
    }

    public void clearRanges() {
        endIndexes.clear();
        startOffsets.clear();
        startIndexes.clear();
        endOffsets.clear();
        startLines.clear();
        startPages.clear();
        endLines.clear();
        endPages.clear();
    }

    /**
     * The read order has to match writeToParcel exactly, including endIndexes before startIndexes;
     * any change must be made on both sides.
     */
    private Annotation2(Parcel in) {
        id = in.readString();
        startPosition = in.readString();
        endPosition = in.readString();
        startContext = in.readString();
        endContext = in.readString();
        startAnchor = in.readString();
        endAnchor = in.readString();
        int st = in.readInt();
        this.type = BDBEPUB_ANNOTATION_TYPE.fromInteger(st);
        color = in.readInt();
        text = in.readString();
        // readArrayList gives back raw lists; the elements are trusted to be Integer because
        // writeToParcel only writes Integer lists.
        startOffsets = in.readArrayList(Integer.class.getClassLoader());
        endOffsets = in.readArrayList(Integer.class.getClassLoader());
        startPages = in.readArrayList(Integer.class.getClassLoader());
        endPages = in.readArrayList(Integer.class.getClassLoader());
        extraOffsets = in.readArrayList(Integer.class.getClassLoader());
        flags = in.readByte();
        endIndexes = in.readArrayList(Integer.class.getClassLoader());
        startIndexes = in.readArrayList(Integer.class.getClassLoader());
        startLines = in.readArrayList(Integer.class.getClassLoader());
        endLines = in.readArrayList(Integer.class.getClassLoader());
    }

    public static final Creator<Annotation2> CREATOR = new Creator<Annotation2>() {
        @Override
        public Annotation2 createFromParcel(Parcel in) {
            return new Annotation2(in);
        }

        @Override
        public Annotation2[] newArray(int size) {
            return new Annotation2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(startPosition);
        dest.writeString(endPosition);
        dest.writeString(startContext);
        dest.writeString(endContext);
        dest.writeString(startAnchor);
        dest.writeString(endAnchor);
        // The type is stored as an int through its own mapping, so that mapping has to stay stable
        // for both sides to agree.
        dest.writeInt(BDBEPUB_ANNOTATION_TYPE.toInteger(this.type));
        dest.writeInt(color);
        dest.writeString(text);
        dest.writeList(startOffsets);
        dest.writeList(endOffsets);
        dest.writeList(startPages);
        dest.writeList(endPages);
        dest.writeList(extraOffsets);
        dest.writeByte(this.flags);
        dest.writeList(endIndexes);
        dest.writeList(startIndexes);
        dest.writeList(startLines);
        dest.writeList(endLines);
    }
}
