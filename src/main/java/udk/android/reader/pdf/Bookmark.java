package udk.android.reader.pdf;

import java.io.Serializable;

/**
 * 북마크 1건을 나타낸다.
 */
public class Bookmark implements Serializable, Comparable<Bookmark> {
    private static final long serialVersionUID = -1748867557092783074L;
    
    private int page;
    private String desc;
    
    private int defaultPage;
    private String defaultDesc;
    
    public Bookmark() {
    }
    
    @Override
    public int compareTo(Bookmark o) {
        //페이지 순서대로 정렬
        if(o.getPage() == this.getPage()) {
            return 0;
        }
        else if(o.getPage() > this.getPage()) {
            return -1;
        }
        else {
            return 1;
        }
    }
    
    /**
     * @return 북마크 설명 문자열
     */
    public String getDesc() {
        return desc != null ? desc : defaultDesc;
    }
    
    /**
     * @return 북마크 위치 페이지
     */
    public int getPage() {
        return page > 0 ? page : defaultPage;
    }
    
    /**
     * @param desc 북마크 설명 문자열
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    /**
     * @param page 북마크 위치 페이지
     */
    public void setPage(int page) {
        this.page = page;
    }
}
