package com.garvirio.crema.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.util.Utils;

import android.os.Looper;

import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

	private static BookInfo book(String ebookId, String title, String lastReadDate) {
		BookInfo b = new BookInfo();
		b.storeId = "keph_yes24";
		b.userNo = "1001";
		b.ebookId = ebookId;
		b.ebookCode = "E" + ebookId;
		b.productCode = "P" + ebookId;
		b.saleType = "0";
		b.sellerOrderCd = "S1";
		b.productType = "0";
		b.parentCode = "";
		b.title = title;
		b.lastReadDate = lastReadDate;
		return b;
	}

	@Test
	public void setDomainPointsEveryServiceAtTheTypedAddress() {
		Const.setDomain("127.0.0.1:18080");

		assertEquals("http://127.0.0.1:18080/Service/Product/ProductService/", Const.PRODUCT_URL);
		assertEquals("http://127.0.0.1:18080/Service/Authentication/AuthService/", Const.AUTH_URL);
		assertEquals("http://127.0.0.1:18080/Service/License/LicenseService/", Const.LICENSE_URL);
		assertEquals("http://127.0.0.1:18080/Service/Synchronization/SyncService/", Const.SYNC_SERVICE_URL);
		assertTrue(Const.TYPING_ERROR_URL.startsWith("http://127.0.0.1:18080/"));
		for (int i = 1; i < Const.SEARCH_URL_FORMAT.length; i++) {
			assertTrue(Const.SEARCH_URL_MAINPAGE[i].startsWith("http://127.0.0.1:18080/"));
			assertTrue(Const.SEARCH_URL_FORMAT[i].startsWith("http://127.0.0.1:18080/"));
		}
		// a host that a caller names in full keeps its path and query
		assertEquals("http://127.0.0.1:18080/Fonts/MH.ttf?v=1", Const.toDomain("https://cdn.example/Fonts/MH.ttf?v=1"));
		assertEquals("file:///system/fonts/NotoSansCJKkr-Regular.otf", Const.toDomain("file:///system/fonts/NotoSansCJKkr-Regular.otf"));
	}

	@Test
	public void rentalIsAvailableOnlyBetweenStartAndEnd() {
		PurchaseInfo info = new PurchaseInfo();
		info.saleType = "2";
		info.rentStartDate = DateTime.now().minusDays(3).toString();
		info.rentEndDate = DateTime.now().plusDays(3).toString();
		assertTrue(Utils.isAvailableRent(info));
		assertTrue(Utils.isRentType(info));

		info.rentEndDate = DateTime.now().minusDays(1).toString();
		assertFalse(Utils.isAvailableRent(info));

		// a book club rental ends 30 days after the club ends, if that comes first
		info.saleType = "3";
		info.rentEndDate = DateTime.now().plusDays(60).toString();
		info.bookclubEndDate = DateTime.now().minusDays(31).toString();
		assertFalse(Utils.isAvailableRent(info));
		info.bookclubEndDate = DateTime.now().minusDays(29).toString();
		assertTrue(Utils.isAvailableRent(info));

		// bought, not rented, unless both rent dates are set
		info.saleType = "1";
		info.rentStartDate = "";
		assertFalse(Utils.isRentType(info));
		assertFalse(Utils.isAvailableRentByRentStartDate(" "));
		assertTrue(Utils.isAvailableRentByRentStartDate("2020-01-01T00:00:00+0000"));
		assertFalse(Utils.isAvailableRentByRentStartDate("2999-01-01T00:00:00+0000"));
	}

	@Test
	public void booksSortByLastReadThenTitleInHumanOrder() {
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		books.add(book("1", "Vol 10", "2020-01-01 10:00:00"));
		books.add(book("2", "Vol 9", "2020-01-01 10:00:00"));
		books.add(book("3", "Vol 1", "2021-05-05 08:00:00"));

		ArrayList<BookInfo> byRead = db.getBookInfoOrderedList(books, "lastReadDate");
		assertEquals("3", byRead.get(0).ebookId);
		assertEquals("2", byRead.get(1).ebookId);
		assertEquals("1", byRead.get(2).ebookId);

		ArrayList<BookInfo> byTitle = db.getBookInfoOrderedList(books, "title");
		assertEquals("Vol 1", byTitle.get(0).title);
		assertEquals("Vol 9", byTitle.get(1).title);
		assertEquals("Vol 10", byTitle.get(2).title);
	}

	public static class Answer {
		public String resultCode;
	}

	@Test
	public void postReachesTheTypedServerAndReadsItsGzippedJson() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String[] request = new String[2];
		server.createContext("/", ex -> {
			request[0] = ex.getRequestURI().toString();
			request[1] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(body);
			gz.write("{\"resultCode\":\"1\"}".getBytes("UTF-8"));
			gz.close();
			ex.getResponseHeaders().add("Content-Encoding", "gzip");
			ex.sendResponseHeaders(200, body.size());
			ex.getResponseBody().write(body.toByteArray());
			ex.close();
		});
		server.start();
		try {
			Const.setDomain("127.0.0.1:" + server.getAddress().getPort());
			GSONDataSet<Answer> data = new GSONDataSet<Answer>(Answer.class);
			final String[] done = new String[1];
			JHHttpConnection conn = new JHHttpConnection();
			conn.setContentType("application/json");
			conn.post(RuntimeEnvironment.getApplication(), new JHHttpConnection.IConnListener() {
				public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String identifier) { done[0] = identifier; }
				public void connectionProgress(int nProgress, int max) { }
				public void connectionFailed(int nErrorCode, String sErrorMessage, String identifier) { done[0] = "failed"; }
			}, "https://api.bookstore.example/Service/Authentication/AuthService/RequestUserDeviceCheck", "{\"userNo\":\"1001\"}", "check", data, false, 5000, false);
			for (int i = 0; i < 200 && done[0] == null; i++) {
				Thread.sleep(25);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("check", done[0]);
			assertEquals("/Service/Authentication/AuthService/RequestUserDeviceCheck", request[0]);
			assertEquals("{\"userNo\":\"1001\"}", request[1]);
			assertEquals("1", data.getData().resultCode);
		} finally {
			server.stop(0);
		}
	}
}
