package com.garvirio.crema.lunar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqBaseObject;
import com.garvirio.crema.lunar.sync.connection.request.ReqBookClubCouponInsert;
import com.garvirio.crema.lunar.sync.connection.request.ReqBookshelfSync;
import com.garvirio.crema.lunar.sync.connection.request.ReqEbookBookClubUserInfo;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetDRMLicense;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetPurchaseList;
import com.garvirio.crema.lunar.sync.connection.request.ReqHiddenProduct;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceAuth;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceDelete;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.sync.connection.response.ResBookClubCouponInsert;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookBookClubUserInfo;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.sync.connection.response.ResHiddenProduct;
import com.garvirio.crema.lunar.sync.connection.response.ResLicenseDRM;
import com.garvirio.crema.lunar.sync.service.SyncAnnotationHelper;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ebookserver.EbookServer;

/** The app's own requests (CremaRequest, Req and Res classes) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
    private static final String STORE = "keph_yes24";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // this device's id, as the app keeps it
        JHPreferenceManager.getInstance(context, "pref").setString("device_uuid", "device-A");
        DeviceUUID.generateUUID(context);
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

    private ResAuthService login(String id, String pw, String deviceId) {
        ReqUserDeviceAuth req = new ReqUserDeviceAuth();
        req.setData(STORE, id, pw);
        if (deviceId != null) req.deviceInfo.deviceId = deviceId;
        return send(Const.AUTH_URL, req, ResAuthService.class);
    }

    @Test
    public void loginWithGoodAndBadPassword() {
        ResAuthService ok = login("reader1", "pass1234", null);
        assertTrue(ok.isSuccess());
        assertEquals("10000001", ok.userNo);
        assertEquals(1, ok.deviceList.size());

        ResAuthService bad = login("reader1", "wrong", null);
        assertFalse(bad.isSuccess());
        assertEquals("-102", bad.resultCode);
    }

    @Test
    public void deviceLimitGivesMinus103UntilADeviceIsRemoved() {
        for (String d : new String[] { "dev-1", "dev-2", "dev-3" }) assertTrue(login("reader2", "pass5678", d).isSuccess());
        ResAuthService full = login("reader2", "pass5678", "dev-4");
        assertEquals("-103", full.resultCode);
        assertEquals(3, full.deviceList.size());

        DeviceInfo dev1 = new DeviceInfo();
        dev1.deviceId = "dev-1";
        ReqUserDeviceDelete del = new ReqUserDeviceDelete();
        del.setData(STORE, "reader2", "10000002", null, dev1, "2");
        assertTrue(send(Const.AUTH_URL, del, ResAuthService.class).isSuccess());
        assertTrue(login("reader2", "pass5678", "dev-4").isSuccess());
    }

    @Test
    public void purchaseListWholeThenPartialWithHiddenPurchase() {
        login("reader1", "pass1234", null);
        ReqGetPurchaseList req = new ReqGetPurchaseList();
        req.setData(STORE, "10000001", "", "6");
        ResGetPurchaseList.PurchaseInfo all = send(Const.PRODUCT_URL, req, ResGetPurchaseList.PurchaseInfo.class);
        assertTrue(all.isSuccess());
        assertEquals(3, all.ebookList.size());
        assertEquals("The Little Lighthouse", all.ebookList.get(0).title);

        req.setData(STORE, "10000001", all.syncDate, "6");
        assertEquals(0, send(Const.PRODUCT_URL, req, ResGetPurchaseList.PurchaseInfo.class).ebookList.size());

        sleep(1100); // sync dates are to the second
        ReqHiddenProduct hide = new ReqHiddenProduct();
        hide.setData(STORE, "10000001");
        hide.ebook = hide.new EbookInfo();
        hide.ebook.purchaseListSeq = all.ebookList.get(0).purchaseListSeq;
        ResHiddenProduct hidden = send(Const.PRODUCT_URL, hide, ResHiddenProduct.class);
        assertTrue(hidden.isSuccess());
        assertEquals(all.ebookList.get(0).purchaseListSeq, hidden.ebook.purchaseListSeq);

        // the partial sync gets only the hidden purchase, marked deleted; a whole list leaves it out
        ResGetPurchaseList.PurchaseInfo partial = send(Const.PRODUCT_URL, req, ResGetPurchaseList.PurchaseInfo.class);
        assertEquals(1, partial.ebookList.size());
        assertEquals("D", partial.ebookList.get(0).purchaseStatusCd);
        req.setData(STORE, "10000001", "", "6");
        assertEquals(2, send(Const.PRODUCT_URL, req, ResGetPurchaseList.PurchaseInfo.class).ebookList.size());
    }

    @Test
    public void bookshelfSyncRoundTripKeepsTheFirstDevicesState() {
        ReqBookshelfSync first = new ReqBookshelfSync();
        first.storeId = STORE;
        first.userNo = "10000001";
        ReqBookshelfSync.SyncBookshelfEbookList book = first.new SyncBookshelfEbookList();
        book.seq = "0";
        book.statusCd = "C";
        book.ebookId = "1001";
        book.favor = "4";
        book.lastReadPercent = "35";
        book.lastUpdateDate = "2026-01-02 10:00:00";
        first.setSyncData(book);
        ResBookSyncList res = send(Const.SYNC_SERVICE_URL, first, ResBookSyncList.class);
        assertTrue(res.isSuccess());
        String seq = res.syncEbookList.get(0).seq;

        // another device that has never synced the book gets the server's state back
        book.favor = "1";
        book.lastReadPercent = "0";
        ResBookSyncList second = send(Const.SYNC_SERVICE_URL, first, ResBookSyncList.class);
        assertEquals(seq, second.syncEbookList.get(0).seq);
        assertEquals("4", second.syncEbookList.get(0).favor);
        assertEquals("35", second.syncEbookList.get(0).lastReadPercent);
    }

    @Test
    public void annotationFromOneDeviceIsSeenByAnother() {
        DBHelper db = DBHelper.getInstance(context);
        BookInfo book = new BookInfo();
        book.storeId = STORE;
        book.userNo = "10000001";
        book.ebookId = "1001";
        book.ebookCode = "1001";
        book.contentsType = "EPUB";
        db.insertBookInfo(book);
        BookAnnotation note = new BookAnnotation();
        note.annotationId = "a1";
        note.storeId = STORE;
        note.ebookId = "1001";
        note.syncTypeCd = "2";
        note.statusCd = "C";
        note.selectedText = "the lamp turned";
        db.insertBookAnnotation(note);

        // this device uploads through the app's own sync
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
        assertEquals("device-A", highlights.lastUpdateDeviceId);
    }

    @Test
    public void licenceServiceAlwaysRefuses() {
        ReqGetDRMLicense req = new ReqGetDRMLicense();
        req.setData(STORE, "10000001", "1", "2", "1001", "1001", "1", "1", "", "", "", "1", "", "1001", 2);
        ResLicenseDRM res = send(Const.LICENSE_URL, req, ResLicenseDRM.class);
        assertFalse(res.isSuccess());
        assertEquals("-100", res.resultCode);
        assertEquals("1001", res.ebookCode);
    }

    @Test
    public void bookClubCouponMakesAMemberOnce() {
        ReqBookClubCouponInsert coupon = new ReqBookClubCouponInsert();
        coupon.memNo = "10000001";
        coupon.coupPubNo = "BC-30DAYS-0001";
        String url = Const.toDomain("https://api.bookstore.example/digital/Coupon/BookClubCoupInsert");
        assertEquals("true", send(url, coupon, ResBookClubCouponInsert.class).result);
        assertEquals("false", send(url, coupon, ResBookClubCouponInsert.class).result);

        ReqEbookBookClubUserInfo info = new ReqEbookBookClubUserInfo();
        info.memNo = "10000001";
        ResEbookBookClubUserInfo member = send(Const.toDomain("https://api.bookstore.example/digital/Order/BookClubUserInfo"),
                info, ResEbookBookClubUserInfo.class);
        assertEquals("Y", member.useYn);
        assertNotNull(member.ordEndDts);
    }
}
