package com.lanbevia.runaengine.epubviewer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A highlight or memo with Color positions and per-page range lists, passed between components as a
 * Parcelable.
 */
public class BDBePubAnnotationItem implements Parcelable {
    public String Version = "1";
    public String AnnotationId = "";
    public String SpineId = "";
    public String StartPosition = "";
    public String EndPosition = "";
    public String SelectedText = "";
    public String Memo = "";
    public BDBEPUB_ANNOTATION_TYPE type = BDBEPUB_ANNOTATION_TYPE.NONE;
    public int PageNo = -1;
    public String Color = "";

    public ArrayList<Integer> Top = new ArrayList<>();
    public ArrayList<Integer> Left = new ArrayList<>();
    public ArrayList<Integer> Width = new ArrayList<>();
    public ArrayList<Integer> Height = new ArrayList<>();

    /**
     * Written to the parcel as one byte; the other package fields round-trip too, except
     * StartXPathOffset, EndXPathOffset, StartXPath and EndXPath.
     */
    public byte pos = 0;

    public ArrayList<Integer> pageNumbers = new ArrayList<>();
    public ArrayList<Integer> pageList = new ArrayList<>();
    public ArrayList<Integer> rawLeft = new ArrayList<>();
    public ArrayList<Integer> rawTop = new ArrayList<>();
    public ArrayList<Integer> rawWidth = new ArrayList<>();
    public ArrayList<Integer> rawHeight = new ArrayList<>();

    public int StartXPathOffset = 0;
    public int EndXPathOffset = 0;
    public String StartXPath = "";
    public String EndXPath = "";

    public BDBePubAnnotationItem() {
    }

    /**
     * The index and line lists are stored by reference, not copied, so the caller's lists and this
     * annotation share changes, clearPosition() included.
     */
    public BDBePubAnnotationItem(String sStartPosition, String sEndPosition, BDBEPUB_ANNOTATION_TYPE eType,
                       String sStartContext, String sEndContext,
                       String sText, ArrayList<Integer> pageNumbers, ArrayList<Integer> pageList,
                       ArrayList<Integer> rawLeft, ArrayList<Integer> rawTop, String sStartAnchor,
                       String sEndAnchor) {
        AnnotationId = sStartPosition;
        SpineId = sEndPosition;
        StartPosition = sStartContext;
        EndPosition = sEndContext;
        Color = sText;
        this.pageNumbers = pageNumbers;
        this.pageList = pageList;
        this.rawLeft = rawLeft;
        this.rawTop = rawTop;
        Top = new ArrayList<>();
        Left = new ArrayList<>();
        Width = new ArrayList<>();
        Height = new ArrayList<>();
        SelectedText = sStartAnchor;
        Memo = sEndAnchor;
        type = eType;
        StartXPathOffset = 0;
        EndXPathOffset = 0;
        StartXPath = "";
        EndXPath = "";
        rawWidth = new ArrayList<>();
    }

    public BDBePubAnnotationItem(String sStartPosition, String sEndPosition, BDBEPUB_ANNOTATION_TYPE eType,
                       String sStartContext, String sEndContext, String sStartTag, String sEndTag,
                       int StartXPathOffset, int EndXPathOffset, String sText, ArrayList<Integer> pageNumbers,
                       ArrayList<Integer> pageList, ArrayList<Integer> rawLeft,
                       ArrayList<Integer> rawTop, String sStartAnchor, String sEndAnchor) {
        // The Version differs per constructor: "0" here, "1" from the field default, or the caller's
        // value.
        Version = "0";
        AnnotationId = sStartPosition;
        SpineId = sEndPosition;
        StartPosition = sStartContext;
        EndPosition = sEndContext;
        Color = sText;
        Left = new ArrayList<>();
        Top = new ArrayList<>();
        Width = new ArrayList<>();
        Height = new ArrayList<>();
        SelectedText = sStartAnchor;
        Memo = sEndAnchor;
        type = eType;

        StartXPath = sStartTag;
        EndXPath = sEndTag;
        this.StartXPathOffset = StartXPathOffset;
        this.EndXPathOffset = EndXPathOffset;

        this.pageNumbers = pageNumbers;
        this.pageList = pageList;
        this.rawLeft = rawLeft;
        this.rawTop = rawTop;
        rawWidth = new ArrayList<>();
    }

    public BDBePubAnnotationItem(String sId, String sStartPosition, String sEndPosition, BDBEPUB_ANNOTATION_TYPE eType,
                       String sStartContext, String sEndContext, String sText, ArrayList<Integer> pageNumbers,
                       ArrayList<Integer> pageList, ArrayList<Integer> rawLeft,
                       ArrayList<Integer> rawTop, String sStartAnchor, String sEndAnchor) {
        Version = sId;
        AnnotationId = sStartPosition;
        SpineId = sEndPosition;
        StartPosition = sStartContext;
        EndPosition = sEndContext;
        Color = sText;
        Left = new ArrayList<>();
        Top = new ArrayList<>();
        Width = new ArrayList<>();
        Height = new ArrayList<>();
        SelectedText = sStartAnchor;
        Memo = sEndAnchor;
        type = eType;
        StartXPathOffset = 0;
        EndXPathOffset = 0;
        this.pageNumbers = pageNumbers;
        this.pageList = pageList;
        this.rawLeft = rawLeft;
        this.rawTop = rawTop;
        rawWidth = new ArrayList<>();
    }

    public void clearPosition() {
        pageList.clear();
        Top.clear();
        pageNumbers.clear();
        Left.clear();
        rawLeft.clear();
        Width.clear();
        rawTop.clear();
        Height.clear();
    }

    /**
     * The read order has to match writeToParcel exactly, including pageList before pageNumbers;
     * any change must be made on both sides.
     */
    BDBePubAnnotationItem(Parcel in) {
        Version = in.readString();
        AnnotationId = in.readString();
        SpineId = in.readString();
        StartPosition = in.readString();
        EndPosition = in.readString();
        SelectedText = in.readString();
        Memo = in.readString();
        int st = in.readInt();
        this.type = BDBEPUB_ANNOTATION_TYPE.fromInteger(st);
        PageNo = in.readInt();
        Color = in.readString();
        // readArrayList gives back raw lists; the elements are trusted to be Integer because
        // writeToParcel only writes Integer lists.
        Top = in.readArrayList(Integer.class.getClassLoader());
        Left = in.readArrayList(Integer.class.getClassLoader());
        Width = in.readArrayList(Integer.class.getClassLoader());
        Height = in.readArrayList(Integer.class.getClassLoader());
        rawWidth = in.readArrayList(Integer.class.getClassLoader());
        pos = in.readByte();
        pageList = in.readArrayList(Integer.class.getClassLoader());
        pageNumbers = in.readArrayList(Integer.class.getClassLoader());
        rawLeft = in.readArrayList(Integer.class.getClassLoader());
        rawTop = in.readArrayList(Integer.class.getClassLoader());
    }

    public static final Creator<BDBePubAnnotationItem> CREATOR = new Creator<BDBePubAnnotationItem>() {
        @Override
        public BDBePubAnnotationItem createFromParcel(Parcel in) {
            return new BDBePubAnnotationItem(in);
        }

        @Override
        public BDBePubAnnotationItem[] newArray(int size) {
            return new BDBePubAnnotationItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Version);
        dest.writeString(AnnotationId);
        dest.writeString(SpineId);
        dest.writeString(StartPosition);
        dest.writeString(EndPosition);
        dest.writeString(SelectedText);
        dest.writeString(Memo);
        // The type is stored as an int through its own mapping, so that mapping has to stay stable
        // for both sides to agree.
        dest.writeInt(BDBEPUB_ANNOTATION_TYPE.toInteger(this.type));
        dest.writeInt(PageNo);
        dest.writeString(Color);
        dest.writeList(Top);
        dest.writeList(Left);
        dest.writeList(Width);
        dest.writeList(Height);
        dest.writeList(rawWidth);
        dest.writeByte(this.pos);
        dest.writeList(pageList);
        dest.writeList(pageNumbers);
        dest.writeList(rawLeft);
        dest.writeList(rawTop);
    }
}
