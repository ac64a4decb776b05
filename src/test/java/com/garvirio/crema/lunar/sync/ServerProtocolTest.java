package com.garvirio.crema.lunar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;

import android.widget.EditText;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqBaseObject;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.lunar.sync.service.SyncAnnotationHelper;
import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.DeviceUUID;
import com.quavolio.ebook.einkstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ebookserver.EbookServer;

/** The app's annotation sync (CremaSyncUtil, SyncAnnotationHelper) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
    private static final String STORE = "keph_yes24";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EbookServer.start();
        Const.setDomain(EbookServer.address());
    }

    @After
    public void tearDown() {
        EbookServer.stop();
    }

    /** Sends like the app does and waits for the listener; gives the parsed reply. */
    private <T> T send(String url, ReqBaseObject req, Class<T> type) {
        final Object[] got = new Object[1];
        final boolean[] done = new boolean[1];
        CremaRequest.send(context, new JHHttpConnection.IConnListener() {
            public void connectionSuccess(JHHttpConnection.IDataSet ds, String id) {
                got[0] = ((CremaDataSet) ds).getData();
                done[0] = true;
            }

            public void connectionProgress(int a, int b) {
            }

            public void connectionFailed(int code, String msg, String id) {
                done[0] = true;
            }
        }, url, req, "test", new CremaDataSet<>(type));
        waitFor(done);
        return type.cast(got[0]);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void waitFor(boolean[] done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertTrue("no answer", done[0]);
    }

    /** Signs in as reader1 through the login screen, as the user does. */
    private void signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_id)).setText("reader1");
        ((EditText) login.findViewById(R.id.edit_pw)).setText("pass1234");
        login.findViewById(R.id.layout_regist).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (CremaAccountManager.getInstance().getYes24UserInfo() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    private BookInfo boughtBook(DBHelper db) {
        BookInfo book = new BookInfo();
        book.storeId = STORE;
        book.userNo = "10000001";
        book.ebookId = "1001";
        book.ebookCode = "1001";
        book.contentsType = "EPUB";
        db.insertBookInfo(book);
        return book;
    }

    /** The book's own sync, as the viewer starts it; waits for its answer. */
    private void favoriteSync(DBHelper db, BookInfo book) {
        final boolean[] done = new boolean[1];
        CremaSyncUtil.requestFavoriteSync(db, context, book, new JHHttpConnection.IConnListener() {
            public void connectionSuccess(JHHttpConnection.IDataSet ds, String id) {
                done[0] = true;
            }

            public void connectionProgress(int a, int b) {
            }

            public void connectionFailed(int code, String msg, String id) {
                done[0] = true;
            }
        });
        waitFor(done);
    }

    @Test
    public void annotationFromOneDeviceIsSeenByAnother() {
        // signed in on this device, as the user does (the device's id is the app's own)
        signIn();
        assertTrue("not signed in", CremaAccountManager.getInstance().getYes24UserInfo() != null);
        // a bought book with a highlight: the licence service refuses every download, so the row is made here
        DBHelper db = DBHelper.getInstance(context);
        BookInfo book = boughtBook(db);
        BookAnnotation note = new BookAnnotation();
        note.annotationId = "a1";
        note.storeId = STORE;
        note.ebookId = "1001";
        note.syncTypeCd = "2";
        note.statusCd = "C";
        note.selectedText = "the lamp turned";
        db.insertBookAnnotation(note);

        // this device uploads through the app's own sync
        favoriteSync(db, book);

        // a second device with no notes of its own
        db.forceDeleteBookAnnotationAll("1001", STORE);
        BookInfo fresh = db.selectBookInfo(STORE, "10000001", "1001");
        fresh.ebookSeq = "0";
        fresh.lastPageSyncSeq = "0";
        ReqBaseObject req = SyncAnnotationHelper.makeReqSyncAllData(db, fresh, "KEY_SYNC_ALL");
        req.deviceInfo.deviceId = "device-B";
        ResAnnotatePageSync res = send(Const.SYNC_SERVICE_URL, req, ResAnnotatePageSync.class);
        SyncAnnotationHelper helper = new SyncAnnotationHelper();
        helper.setDBHelper(db);
        helper.processSyncResponse(fresh, STORE, res);

        ArrayList<BookAnnotation> seen = db.selectUpSyncAnnotations("1001", STORE, "2");
        assertEquals(1, seen.size());
        assertEquals("the lamp turned", seen.get(0).selectedText);
        assertFalse("0".equals(seen.get(0).seq));
        ResAnnotatePageSync.StatusList highlights = res.syncEbookList.get(0).syncStatusList.get(2);
        assertEquals(DeviceUUID.getDeviceId(), highlights.lastUpdateDeviceId);
    }

    /** The bookshelf's sync gives a book its server seq; the book's own sync sends its last page under it. */
    @Test
    public void lastPageSyncedUnderTheBooksSeq() {
        signIn();
        // a bought book: the licence service refuses every download, so the row is made here
        DBHelper db = DBHelper.getInstance(context);
        boughtBook(db);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_sync).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (TextUtils.isEmpty(db.selectBookInfo(STORE, "10000001", "1001").ebookSeq) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        String seq = db.selectBookInfo(STORE, "10000001", "1001").ebookSeq;
        assertFalse("no seq from the bookshelf sync", TextUtils.isEmpty(seq));

        favoriteSync(db, db.selectBookInfo(STORE, "10000001", "1001"));
        com.google.gson.JsonObject lastPage = EbookServer.data().books.get(STORE + "|10000001|1001").lastPage;
        assertEquals(seq, lastPage.has("ebookSeq") ? lastPage.get("ebookSeq").getAsString() : null);
    }
}
