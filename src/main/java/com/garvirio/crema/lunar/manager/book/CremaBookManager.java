/*
 * Holds in-memory selection state shared between screens through one lazily created instance: the
 * selected book, its parent book, and a flag for first-page setup. Each value is a plain reference
 * set and read through its accessors, and nothing here reads the DBHelper passed to setDBHelper.
 */
package com.garvirio.crema.lunar.manager.book;

import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.UserInfo;

import java.util.ArrayList;

public class CremaBookManager {
    private static CremaBookManager _instance = null;
    BookInfo parentBook = null;

    public static CremaBookManager getInstance() {
        if (_instance == null) {
            _instance = new CremaBookManager();
        }
        return _instance;
    }

    DBHelper _dbHelper = null;

    public void setDBHelper(DBHelper dbHelper) {
        _dbHelper = dbHelper;
    }

    ArrayList<UserInfo> _userInfos = null;

    BookInfo _selectedBook = null;
    /**
     * Stores the caller's BookInfo reference itself, so later edits to that object show through
     * getSelectedBook.
     */
    public void setSelectedBook(BookInfo book){
        _selectedBook = book;
    }

    public BookInfo getSelectedBook(){
        return _selectedBook;
    }

    public BookInfo getParentBook() {
        return parentBook;
    }

    public void setParentBook(BookInfo parentBook) {
        this.parentBook = parentBook;
    }

    /**
     * 최초 페이지 데이터 설정 작업이 중복으로 수행되지 않도록 제한하는 플래그
     */
    boolean isInitFirstPage=false;

    public void setInitFirstPage(boolean isInitFirstPage) {
        this.isInitFirstPage = isInitFirstPage;
    }

    public boolean getInitFirstPage(){
        return isInitFirstPage;
    }
}
