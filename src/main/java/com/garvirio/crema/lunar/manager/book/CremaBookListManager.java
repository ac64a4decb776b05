/*
 * Reconciles local book rows with the purchase records and holds state shared between screens for
 * moving books. setDBHelper must run first, because it supplies both the helper and the Context
 * that syncPurchase passes to cremaUtils.onDelete. The move list and the book given to
 * setBookInfoBook are plain in-memory references handed from one screen to the next.
 */
package com.garvirio.crema.lunar.manager.book;

import android.content.Context;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.cremaUtils;

import java.util.ArrayList;

public class CremaBookListManager {
    private static  CremaBookListManager _instance = null;

    public static CremaBookListManager getInstance(){
        if (_instance==null){
            _instance = new CremaBookListManager();
        }
        return _instance;
    }

    DBHelper _dbHelper = null;

    public void setDBHelper(DBHelper dbHelper, Context context){
        _dbHelper = dbHelper;
        mContext = context;
    }

    ArrayList<UserInfo> _userInfos = null;



    BookInfo _bookInfoBook = null;

    /**
     * Returns true only when at least one book was deleted. Books that are merely updated from
     * their purchase record do not count as a change.
     */
    public boolean syncPurchase(String storeId, String userNo){
        //기존 db의 purchaseInfo와 비교해 없으면 delete
        ArrayList<BookInfo> bookInfoList = _dbHelper.selectBookInfoByUserNo(storeId,userNo);

        boolean isChaned = false;
        for (int i=bookInfoList.size()-1;i>=0;i--){
            BookInfo book = bookInfoList.get(i);

            PurchaseInfo purchaseInfo = _dbHelper.selectPurchaseInfo(book);
            if (purchaseInfo==null) {
                // saleType이 "3"인 북은 구매목록에 없어도 지우지 않고 유지한다.
                if (book.saleType.equals("3")) continue;

                //구매목록에 없음 >> 삭제처리
                cremaUtils.onDelete(book,_dbHelper,mContext);
                isChaned = true;
            } else {
                //구매목록에 있음 >> 정보는 업데이트
                book.updateChangeDataFromPurchaseInfo(purchaseInfo);
                _dbHelper.updateBookInfo(book);
            }
        }

        return isChaned;
    }

    /**
     * The row is read before it is deleted so that its parentCode, sellerOrderCd and saleType stay
     * available. Example: two volumes share parent P. Deleting the first leaves one row with
     * parentCode P, so P stays and false is returned. Deleting the second leaves zero rows, so P
     * is removed and true is returned.
     */
    boolean deleteBook(String storeId, String userNo,String productCode,String sellerOrderCd,String saleType,String bookType){
        // 1. 북 정보 조회
        BookInfo book = _dbHelper.selectBookInfo(storeId, userNo, productCode, sellerOrderCd, saleType,bookType);

        // 2. 북리스트 삭제
        _dbHelper.deleteBookInfo(storeId, userNo, productCode, sellerOrderCd);

        // 3. 부모 코드가 있고, 다른 연관된 북이 없다면 삭제
        boolean deleteParent = false;
        if(book.parentCode != null && book.parentCode.length() > 0 && _dbHelper.getCount("BookInfo", "parentCode='" + book.parentCode + "'") == 0){
            _dbHelper.deleteBookInfoUseProductCode(book.parentCode, book.sellerOrderCd, book.saleType);
            deleteParent = true;
        }

        return deleteParent;
    }

    /**
     * Covers every account that CremaAccountManager reports, so books of all stores come back in
     * one list.
     */
    ArrayList<BookInfo> getLocalBookListAll(){
        CremaAccountManager cam = CremaAccountManager.getInstance();
        ArrayList<UserInfo> userList = cam.getUserInfoList();
        return _dbHelper.selectBookInfoAll(userList);
    }

    // 이동할 북 리스트 저장
    ArrayList<BookInfo> _moveBooks = null;
    private Context mContext;

    public void setMoveBookList(ArrayList<BookInfo> moveBooks) {
        _moveBooks = moveBooks;
    }

    public ArrayList<BookInfo> getMoveBookList() {
        return _moveBooks;
    }

    public void setBookInfoBook(BookInfo book) {
        _bookInfoBook = book;
    }

    public BookInfo getBookInfoBook() {
        return _bookInfoBook;
    }

    /**
     * Clears, in place, the same list object that was passed to setMoveBookList, so the caller's
     * reference is emptied too.
     */
    public void MoveBooksClean() {
        // 이동 북 리스트 비우기
        if(_moveBooks != null)
            _moveBooks.clear();
    }

}
