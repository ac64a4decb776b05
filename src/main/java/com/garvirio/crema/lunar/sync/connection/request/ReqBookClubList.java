package com.garvirio.crema.lunar.sync.connection.request;

/**
 * Book-club catalogue page request. The caller gives the whole URL (list or series list), so
 * the method name adds nothing to it.
 */
public class ReqBookClubList extends ReqBaseObject {
    public int memNo;
    public int seriNo;
    public String searchWord;
    public String dispNo;
    public String selectYn;
    public String contentType;
    public int orderBy;
    public int sort;
    public int pageNo;
    public int pageSize;

    @Override
    public String getMethodName() {
        return "";
    }
}
