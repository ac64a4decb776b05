/*
 * Stand-in for the e-book store's servers (authentication, product, licence and sync services,
 * book club, notices, categories, the serial check, the issue tracker, fonts, covers and book
 * files): one small replacement server on 127.0.0.1 that keeps its own data (ServerData) and
 * computes every answer from the request and that data. Its licence service always refuses; the
 * store's billing (StoreApi) answers unpaid.
 *
 * Start API:  int port = EbookServer.start();      // free port on 127.0.0.1
 *             EbookServer.start(port);              // a given port (0 = free)
 *             EbookServer.address()                 // "127.0.0.1:PORT", what Const.setDomain takes
 *             EbookServer.baseUrl()                 // "http://127.0.0.1:PORT"
 *             EbookServer.data()                    // the live ServerData
 *             EbookServer.stop();
 *             java ebookserver.EbookServer [port]   // main: runs until killed, prints the address
 *
 * URL map (paths after the address given to Const.setDomain; requests are JSON POSTs unless GET):
 *   /Service/Authentication/AuthService/RequestUserDeviceAuth    login with id/password (-101 id, -102 password, -103 device limit)
 *   /Service/Authentication/AuthService/RequestUserDeviceCheck   is this device still registered (-104 if not)
 *   /Service/Authentication/AuthService/RequestUserDeviceUpdate  rename a device (-200 if unknown)
 *   /Service/Authentication/AuthService/RequestUserDeviceDelete  remove a device (-300 if unknown)
 *   /Service/Authentication/AuthService/RequestUserOneTimeAuth   sign in with a one-time number (-100, -107)
 *   /Service/Authentication/AuthService/RequestCremaCouponRegist store coupon gives an e-book ("100")
 *   /Service/Product/ProductService/GetPurchaseList              purchases, all or changed since syncDate
 *   /Service/Product/ProductService/GetLoginPurchaseList         purchases of accounts given by id/password
 *   /Service/Product/ProductService/GetEbookFlatRateList         book-club titles with the member's choices
 *   /Service/Product/ProductService/SetFlatRateEbookSelect       choose a book-club title (-101/-102/-103/-105)
 *   /Service/Product/ProductService/SetFlatRateEbookDeSelect     give one back (-104)
 *   /Service/Product/ProductService/HiddenProduct                hide a purchase
 *   /Service/License/LicenseService/<any>                        always refuses: resultCode -100
 *   /Service/Synchronization/SyncService/BookshelfSync           shelf state of the reader's books
 *   /Service/Synchronization/SyncService/AnnotationSyncUp        bookmarks/highlights/memos/last page of a book
 *   /Service/Synchronization/SyncService/LastReadPageUp          the same, for a last-page upload
 *   /Service/Synchronization/SyncService/RequestEbookXpathMigration  positions moved to their XPath form
 *   /digital/BookClub/BookClubList, /digital/BookClub/BookClubSeriList  book-club catalogue pages
 *   /digital/Order/BookClubUserInfo                              membership of memNo
 *   /digital/Coupon/BookClubCoupInsert                           book-club coupon adds days of membership
 *   GET /MobileAPI3/EbookApp.svc/GetEbookBlogArtList?type=       notices (1) and FAQ (3)
 *   GET /MobileAPI3/EbookApp.svc/GetEbookCategoryList            category tree
 *   GET /MobileAPI3/EbookApp.svc/GetEbookKepubGoodsNo?ebookCode= the store's goods number of a book
 *   GET /serial_check.asp?serial_num=                            KAMCO library devices
 *   POST /projects/cs_issue/issues.json?key=                     typing-error reports (issue tracker)
 *   GET /Fonts/<name>.ttf, /files/<file>, /covers/<ebookCode>.png  fonts, book files, cover images
 *   everything else: StoreApi (MobileAPI3 store API, order pages, one-click order)
 */
package ebookserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EbookServer {
    private static HttpServer server;
    private static ServerData data;
    private static final Gson gson = new Gson();

    public static synchronized int start() throws IOException {
        return start(0);
    }

    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        data = ServerData.initial();
        BookFiles.make(data, Files.createTempDirectory("ebookserver").toFile());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", EbookServer::handle);
        for (String p : new String[] { "/MobileAPI3/EbookApp.svc/GetEbookBlogArtList",
                "/MobileAPI3/EbookApp.svc/GetEbookCategoryList", "/MobileAPI3/EbookApp.svc/GetEbookKepubGoodsNo" })
            server.createContext(p, EbookServer::handle);
        StoreApi.register(server, data);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        if (data != null && data.filesDir != null) {
            File[] files = data.filesDir.listFiles();
            if (files != null) for (File f : files) f.delete();
            data.filesDir.delete();
        }
        server = null;
        data = null;
    }

    public static String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public static String baseUrl() {
        return "http://" + address();
    }

    public static ServerData data() {
        return data;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ebookserver listening on " + baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/Fonts/") || path.startsWith("/files/") || path.startsWith("/covers/")) {
                file(ex, path);
                return;
            }
            JsonObject in = new JsonObject();
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                JsonElement e = body.isEmpty() ? null : JsonParser.parseString(body);
                if (e != null && e.isJsonObject()) in = e.getAsJsonObject();
            }
            Object out;
            synchronized (data) {
                if (path.startsWith("/Service/Authentication/AuthService/")) out = auth(method, in);
                else if (path.startsWith("/Service/Product/ProductService/")) out = product(method, in);
                else if (path.startsWith("/Service/License/LicenseService/")) out = license(in);
                else if (path.startsWith("/Service/Synchronization/SyncService/")) out = sync(method, in);
                else if (path.startsWith("/digital/")) out = bookClub(method, in);
                else if (path.startsWith("/MobileAPI3/EbookApp.svc/")) out = ebookApp(method, q);
                else if (path.equals("/serial_check.asp")) {
                    JsonObject o = new JsonObject();
                    boolean kamco = data.kamcoSerials.contains(q.get("serial_num"));
                    o.addProperty("Result", kamco);
                    o.addProperty("Library", kamco ? "KAMCO" : "");
                    out = o;
                } else if (path.startsWith("/projects/") && path.endsWith("/issues.json")) out = issue(in);
                else out = null;
            }
            // every service answer names the account it is about, as the request did
            if (out instanceof JsonObject && path.startsWith("/Service/"))
                for (String k : new String[] { "storeId", "userNo" })
                    if (!((JsonObject) out).has(k) && in.has(k)) ((JsonObject) out).add(k, in.get(k));
            if (out == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static JsonObject result(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMessage", message);
        return o;
    }

    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    // ---- authentication service ------------------------------------------------------------------

    static JsonObject auth(String method, JsonObject in) {
        JsonObject dev = obj(in, "deviceInfo");
        String deviceId = s(dev, "deviceId");
        ServerData.Account a;
        switch (method) {
            case "RequestUserDeviceAuth":
                a = data.accounts.get(s(in, "userId"));
                if (a == null) return result("-101", "No such id");
                if (!a.password.equals(s(in, "password"))) return result("-102", "Wrong password");
                return register(a, dev);
            case "RequestUserOneTimeAuth": {
                String userId = data.oneTimeAuth.remove(s(in, "authNo"));
                if (userId == null) return result("-100", "Unknown or used number");
                return register(data.accounts.get(userId), dev);
            }
            case "RequestUserDeviceCheck":
                a = data.accountByNo(s(in, "userNo"));
                if (a == null) return result("-101", "No such account");
                if (a.device(deviceId) == null) return accountResult(a, "-104", "This device is not registered");
                return accountResult(a, "100", "OK");
            case "RequestUserDeviceUpdate": {
                a = data.accountByNo(s(in, "userNo"));
                if (a == null) return result("-101", "No such account");
                ServerData.Device d = a.device(deviceId);
                if (d == null) return accountResult(a, "-200", "No such device");
                d.deviceName = s(dev, "deviceName");
                d.deviceType = s(dev, "deviceType");
                return accountResult(a, "100", "Device updated");
            }
            case "RequestUserDeviceDelete": {
                a = data.accountByNo(s(in, "userNo"));
                if (a == null) return result("-101", "No such account");
                ServerData.Device d = a.device(deviceId);
                if (d == null) return accountResult(a, "-300", "No such device");
                a.devices.remove(d);
                return accountResult(a, "100", "Device removed");
            }
            case "RequestCremaCouponRegist": {
                a = data.accountByNo(s(in, "userNo"));
                ServerData.Coupon c = data.coupons.get(s(in, "couponNo"));
                if (a == null) return result("-101", "No such account");
                if (c == null || !"store".equals(c.kind)) return result("-1", "No such coupon");
                if (c.usedBy != null) return result("-2", "This coupon has been used");
                c.usedBy = a.userNo;
                data.addPurchase(a.userNo, c.ebookCode, "1");
                return result("100", "Coupon registered");
            }
        }
        return null;
    }

    /** Signs the device in: known devices pass, new ones while the account is under its limit. */
    static JsonObject register(ServerData.Account a, JsonObject dev) {
        String deviceId = s(dev, "deviceId");
        if (a.device(deviceId) == null) {
            if (a.devices.size() >= a.deviceLimit)
                return accountResult(a, "-103", "Too many devices: remove one first");
            ServerData.Device d = new ServerData.Device();
            d.deviceId = deviceId;
            d.deviceType = s(dev, "deviceType");
            d.deviceName = s(dev, "deviceName");
            d.regDate = ServerData.now();
            a.devices.add(d);
        }
        return accountResult(a, "100", "OK");
    }

    static JsonObject accountResult(ServerData.Account a, String code, String message) {
        JsonObject o = result(code, message);
        o.addProperty("storeId", a.storeId);
        o.addProperty("userId", a.userId);
        o.addProperty("userNo", a.userNo);
        o.add("deviceList", gson.toJsonTree(a.devices));
        return o;
    }

    // ---- product service -------------------------------------------------------------------------

    static JsonObject product(String method, JsonObject in) {
        ServerData.Account a = data.accountByNo(s(in, "userNo"));
        switch (method) {
            case "GetPurchaseList":
                if (a == null) return result("-101", "No such account");
                if (a.device(s(obj(in, "deviceInfo"), "deviceId")) == null)
                    return result("-104", "This device is not registered");
                return purchaseInfo(a, s(in, "syncDate"), false);
            case "GetLoginPurchaseList": {
                JsonObject o = result("100", "OK");
                JsonArray list = new JsonArray();
                for (JsonElement e : arr(in, "userList")) {
                    JsonObject u = e.getAsJsonObject();
                    ServerData.Account acc = data.accounts.get(s(u, "userId"));
                    if (acc == null || !acc.password.equals(s(u, "password"))) {
                        o = result(acc == null ? "-101" : "-102", "Sign-in failed for " + s(u, "userId"));
                        continue;
                    }
                    list.add(purchaseInfo(acc, "", false));
                }
                o.add("purchaseList", list);
                return o;
            }
            case "GetEbookFlatRateList":
                if (a == null) return result("-101", "No such account");
                if (!"Y".equals(a.bookClubUseYn)) return result("-105", "Not a book-club member");
                if (a.bookClubEnd.compareTo(ServerData.now()) < 0) return result("-101", "Membership has ended");
                return purchaseInfo(a, s(in, "syncDate"), true);
            case "SetFlatRateEbookSelect":
            case "SetFlatRateEbookDeSelect": {
                if (a == null) return result("-105", "No such account");
                if (!"Y".equals(a.bookClubUseYn)) return result("-105", "Not a book-club member");
                if (a.bookClubEnd.compareTo(ServerData.now()) < 0) return result("-101", "Membership has ended");
                String code = s(obj(in, "ebook"), "ebookCode");
                ServerData.Product p = data.product(code);
                if (p == null || !p.bookClub) return result("-105", "Not a book-club title");
                ServerData.Purchase pu = data.purchase(a.userNo, code, "3");
                boolean select = method.equals("SetFlatRateEbookSelect");
                if (select) {
                    if (pu != null && "1".equals(pu.userSelected)) return result("-103", "Already chosen");
                    int chosen = 0;
                    for (ServerData.Purchase x : data.purchases)
                        if (x.userNo.equals(a.userNo) && "3".equals(x.saleType) && "1".equals(x.userSelected)) chosen++;
                    if (chosen >= 24) return result("-102", "24 titles chosen");
                    if (pu == null) pu = data.addPurchase(a.userNo, code, "3");
                    pu.userSelected = "1";
                    pu.rentStartDate = ServerData.now();
                    pu.rentEndDate = a.bookClubEnd;
                } else {
                    if (pu == null || !"1".equals(pu.userSelected)) return result("-104", "Not chosen");
                    pu.userSelected = "0";
                    pu.rentEndDate = ServerData.now();
                }
                pu.statusCd = "U";
                pu.regDate = ServerData.now();
                JsonObject o = result("100", "OK");
                o.addProperty("userNo", a.userNo);
                o.addProperty("storeId", a.storeId);
                o.addProperty("syncDate", ServerData.now());
                JsonArray list = new JsonArray();
                list.add(ebookInfo(pu));
                o.add("ebookList", list);
                o.add("seriesMetaList", new JsonArray());
                return o;
            }
            case "HiddenProduct": {
                if (a == null) return result("-100", "No such account");
                String seq = s(obj(in, "ebook"), "purchaseListSeq");
                for (ServerData.Purchase p : data.purchases)
                    if (p.userNo.equals(a.userNo) && p.purchaseListSeq.equals(seq) && !"D".equals(p.statusCd)) {
                        p.statusCd = "D";
                        p.regDate = ServerData.now();
                        JsonObject o = result("100", "Hidden");
                        o.addProperty("storeId", a.storeId);
                        o.addProperty("userNo", a.userNo);
                        o.add("ebook", obj(in, "ebook"));
                        return o;
                    }
                return result("-100", "No such purchase");
            }
        }
        return null;
    }

    /**
     * One account's purchases (bookClub: the book-club titles, chosen or not) as a PurchaseInfo; a
     * syncDate keeps only what changed after it, and hidden purchases are only sent to such a sync.
     */
    static JsonObject purchaseInfo(ServerData.Account a, String syncDate, boolean bookClub) {
        JsonObject o = result("100", "OK");
        o.addProperty("userNo", a.userNo);
        o.addProperty("storeId", a.storeId);
        o.addProperty("syncDate", ServerData.now());
        JsonArray list = new JsonArray();
        if (bookClub) {
            for (ServerData.Product p : data.products) {
                if (!p.bookClub) continue;
                ServerData.Purchase pu = data.purchase(a.userNo, p.ebookCode, "3");
                if (pu == null) {
                    pu = new ServerData.Purchase();
                    pu.purchaseListSeq = "0";
                    pu.userNo = a.userNo;
                    pu.ebookCode = p.ebookCode;
                    pu.saleType = "3";
                    pu.orderDate = pu.regDate = "";
                }
                if (syncDate.isEmpty() || pu.regDate.compareTo(syncDate) > 0) list.add(ebookInfo(pu));
            }
        } else {
            for (ServerData.Purchase pu : data.purchases) {
                if (!pu.userNo.equals(a.userNo) || "3".equals(pu.saleType)) continue;
                if (syncDate.isEmpty() ? "D".equals(pu.statusCd) : pu.regDate.compareTo(syncDate) <= 0) continue;
                list.add(ebookInfo(pu));
            }
        }
        o.add("ebookList", list);
        o.add("seriesMetaList", new JsonArray());
        return o;
    }

    static JsonObject ebookInfo(ServerData.Purchase pu) {
        ServerData.Product p = data.product(pu.ebookCode);
        JsonObject e = new JsonObject();
        e.addProperty("purchaseStatusCd", pu.statusCd);
        e.addProperty("ebookCode", p.ebookCode);
        e.addProperty("ebookId", p.ebookId);
        // every product here is a single volume: productCode 0 (a set's parent code is not 0)
        e.addProperty("productCode", "0");
        e.addProperty("productType", "0");
        e.addProperty("seriesCode", "0");
        e.addProperty("title", p.title);
        e.addProperty("authorName", p.authorName);
        e.addProperty("publishingName", p.publishingName);
        e.addProperty("categoryNo", p.categoryNo);
        e.addProperty("contentsType", p.contentsType);
        e.addProperty("drmType", p.drmType);
        e.addProperty("fileSize", String.valueOf(p.fileSize));
        e.addProperty("description", p.description);
        e.addProperty("language", p.language);
        e.addProperty("ebookDate", p.ebookDate);
        e.addProperty("coverUrl", baseUrl() + "/covers/" + p.ebookCode + ".png");
        e.addProperty("thumnailUrl", baseUrl() + "/covers/" + p.ebookCode + ".png");
        e.addProperty("saleType", pu.saleType);
        e.addProperty("sellerOrderCd", "");
        e.addProperty("purchaseListSeq", pu.purchaseListSeq);
        e.addProperty("orderSeq", pu.orderSeq);
        e.addProperty("orderDetailSeq", pu.orderDetailSeq);
        e.addProperty("orderDate", pu.orderDate);
        e.addProperty("regDate", pu.regDate);
        e.addProperty("ebookSeq", "0");
        e.addProperty("userSelected", pu.userSelected);
        e.addProperty("rentStartDate", pu.rentStartDate);
        e.addProperty("rentEndDate", pu.rentEndDate);
        e.addProperty("bookclubEndDate", "3".equals(pu.saleType) ? pu.rentEndDate : "");
        e.addProperty("readDirection", "0");
        e.addProperty("isDisplay", "Y");
        e.addProperty("isCdnUpload", 1);
        return e;
    }

    // ---- licence service: a licence server, so it always refuses ----------------------------------

    static JsonObject license(JsonObject in) {
        JsonObject o = result("-100", "No licence can be issued by this server");
        for (String k : new String[] { "storeId", "userNo", "productCode", "ebookCode", "drmType", "productType",
                "purchaseListSeq", "saleType", "orderDetailSeq", "sellerOrderCd" })
            o.addProperty(k, s(in, k));
        o.addProperty("deviceId", s(obj(in, "deviceInfo"), "deviceId"));
        return o;
    }

    // ---- sync service ----------------------------------------------------------------------------

    static JsonObject sync(String method, JsonObject in) {
        String storeId = s(in, "storeId"), userNo = s(in, "userNo");
        ServerData.Account a = data.accountByNo(userNo);
        if (a == null) return result("-101", "No such account");
        JsonObject dev = obj(in, "deviceInfo");
        JsonObject o = result("100", "OK");
        o.addProperty("userNo", userNo);
        o.addProperty("storeId", storeId);
        JsonArray list = new JsonArray();
        switch (method) {
            case "BookshelfSync":
                for (JsonElement e : arr(in, "syncEbookList")) {
                    JsonObject req = e.getAsJsonObject();
                    applyEbook(book(storeId, userNo, s(req, "ebookId")), req);
                }
                for (Map.Entry<String, ServerData.BookSync> b : data.books.entrySet())
                    if (b.getKey().startsWith(storeId + "|" + userNo + "|") && b.getValue().ebook != null)
                        list.add(b.getValue().ebook.deepCopy());
                o.add("syncEbookList", list);
                return o;
            case "AnnotationSyncUp":
            case "LastReadPageUp":
                o.add("deviceInfo", dev);
                for (JsonElement e : arr(in, "syncEbookList")) {
                    JsonObject req = e.getAsJsonObject();
                    ServerData.BookSync b = book(storeId, userNo, s(req, "ebookId"));
                    applyEbook(b, req);
                    String[] types = { "1", "2", "3" };
                    String[] keys = { "syncBookmarkList", "syncHighlightList", "syncMemoList" };
                    for (int i = 0; i < 3; i++)
                        for (JsonElement item : arr(req, keys[i])) applyItem(b, types[i], item.getAsJsonObject(), dev);
                    applyLastPage(b, req, dev);
                    if (req.has("syncUnidocsPdf") && req.get("syncUnidocsPdf").isJsonObject()) {
                        b.pdf = req.getAsJsonObject("syncUnidocsPdf").deepCopy();
                        if ("0".equals(s(b.pdf, "seq"))) b.pdf.addProperty("seq", data.nextSeq());
                        b.status.put("4", new String[] { s(b.pdf, "seq"), ServerData.now(), s(dev, "deviceId"), s(dev, "deviceName") });
                    }
                    list.add(bookState(s(req, "ebookId"), b));
                }
                o.add("syncEbookList", list);
                return o;
            case "RequestEbookXpathMigration": {
                o.add("deviceInfo", dev);
                String ebookId = s(obj(in, "ebook"), "ebookId");
                ServerData.BookSync b = book(storeId, userNo, ebookId);
                String[] xpathKeys = { "syncBookmarkXPath", "syncHighlightXPath", "syncMemoXPath" };
                String[] types = { "1", "2", "3" };
                for (int i = 0; i < 3; i++)
                    for (JsonObject item : items(b, types[i])) {
                        JsonObject x = obj(item, xpathKeys[i]);
                        if (x.has("startPath")) item.addProperty("startPath", s(x, "startPath"));
                        if (x.has("endPath")) item.addProperty("endPath", s(x, "endPath"));
                        item.addProperty("syncType", "0");
                    }
                list.add(bookState(ebookId, b));
                o.add("syncEbookList", list);
                return o;
            }
        }
        return null;
    }

    static ServerData.BookSync book(String storeId, String userNo, String ebookId) {
        return data.books.computeIfAbsent(storeId + "|" + userNo + "|" + ebookId, k -> new ServerData.BookSync());
    }

    static List<JsonObject> items(ServerData.BookSync b, String type) {
        return b.items.computeIfAbsent(type, k -> new ArrayList<>());
    }

    /**
     * A book's shelf state: created by the first device that sends it; "C" from a device that has
     * not had the server's entry yet keeps the server's; "U"/"S" replace it when not older; "D" marks
     * it deleted.
     */
    static void applyEbook(ServerData.BookSync b, JsonObject req) {
        String st = s(req, "statusCd");
        String[] fields = { "lastReadPercent", "lastUpdateDate", "favor", "finishRead", "finishReadDate", "finishReadCount" };
        if (b.ebook == null) {
            if ("D".equals(st)) return;
            b.ebook = new JsonObject();
            b.ebook.addProperty("seq", data.nextSeq());
            b.ebook.addProperty("storeUserSeq", s(req, "ebookId"));
            b.ebook.addProperty("ebookId", s(req, "ebookId"));
            b.ebook.addProperty("regDt", ServerData.now());
        } else if ("D".equals(st)) {
            b.ebook.addProperty("statusCd", "D");
            return;
        } else if ("C".equals(st) || s(req, "lastUpdateDate").compareTo(s(b.ebook, "lastUpdateDate")) < 0) {
            return;
        }
        for (String f : fields) b.ebook.addProperty(f, s(req, f));
        b.ebook.addProperty("statusCd", "S");
    }

    /** An annotation: new ones (seq 0) get a server seq, "U" replaces and "D" removes the same seq. */
    static void applyItem(ServerData.BookSync b, String type, JsonObject item, JsonObject dev) {
        List<JsonObject> list = items(b, type);
        String seq = s(item, "seq"), st = s(item, "statusCd");
        JsonObject stored = null;
        for (JsonObject x : list)
            if (s(x, "seq").equals(seq)) stored = x;
        if (seq.isEmpty() || "0".equals(seq)) {
            if ("D".equals(st)) return;
            stored = item.deepCopy();
            stored.addProperty("seq", data.nextSeq());
            list.add(stored);
        } else if (stored == null || "S".equals(st)) {
            return;
        } else if ("D".equals(st)) {
            list.remove(stored);
        } else {
            list.set(list.indexOf(stored), stored = item.deepCopy());
        }
        stored.addProperty("statusCd", "S");
        if (stored.get("regDt") == null || s(stored, "regDt").isEmpty()) stored.addProperty("regDt", ServerData.now());
        b.status.put(type, new String[] { s(stored, "seq"), ServerData.now(), s(dev, "deviceId"), s(dev, "deviceName") });
    }

    /** The last page: the first device's is kept; later a "U" whose date is not older replaces it. */
    static void applyLastPage(ServerData.BookSync b, JsonObject req, JsonObject dev) {
        if (!req.has("syncLastpage") || !req.get("syncLastpage").isJsonObject()) return;
        JsonObject lp = req.getAsJsonObject("syncLastpage");
        String date = ServerData.now();
        for (JsonElement e : arr(req, "syncStatusList"))
            if ("0".equals(s(e.getAsJsonObject(), "syncTypeCd"))) date = s(e.getAsJsonObject(), "lastUpdateDate");
        String[] st = b.status.get("0");
        if (b.lastPage != null && !("U".equals(s(lp, "statusCd")) && st != null && date.compareTo(st[1]) >= 0)) return;
        String seq = b.lastPage != null ? s(b.lastPage, "seq") : data.nextSeq();
        b.lastPage = lp.deepCopy();
        b.lastPage.addProperty("seq", seq);
        b.lastPage.addProperty("statusCd", "S");
        b.lastPage.addProperty("regDt", ServerData.now());
        b.status.put("0", new String[] { seq, date, s(dev, "deviceId"), s(dev, "deviceName") });
    }

    /** The server's whole state of one book, as ResAnnotatePageSync.EbookList. */
    static JsonObject bookState(String ebookId, ServerData.BookSync b) {
        JsonObject e = b.ebook != null ? b.ebook.deepCopy() : new JsonObject();
        e.addProperty("ebookId", ebookId);
        if (!e.has("seq")) e.addProperty("seq", "0");
        JsonArray status = new JsonArray();
        for (String type : new String[] { "0", "1", "2", "3", "4" }) {
            String[] st = b.status.get(type);
            if (st == null && type.equals("4")) continue;
            JsonObject so = new JsonObject();
            so.addProperty("syncTypeCd", type);
            so.addProperty("lastUpdateSeq", st == null ? "0" : st[0]);
            so.addProperty("lastUpdateDate", st == null ? "" : st[1]);
            so.addProperty("lastUpdateDeviceId", st == null ? "" : st[2]);
            so.addProperty("LastUpdateDeviceName", st == null ? "" : st[3]);
            status.add(so);
        }
        e.add("syncStatusList", status);
        e.add("syncBookmarkList", gson.toJsonTree(items(b, "1")));
        e.add("syncHighlightList", gson.toJsonTree(items(b, "2")));
        e.add("syncMemoList", gson.toJsonTree(items(b, "3")));
        JsonObject lp = b.lastPage;
        if (lp == null) {
            lp = new JsonObject();
            lp.addProperty("seq", "0");
            lp.addProperty("ebookSeq", s(e, "seq"));
            lp.addProperty("syncType", "1");
            lp.addProperty("statusCd", "S");
            lp.addProperty("chapterNo", "0");
            lp.addProperty("startPath", "");
            lp.addProperty("startOffset", "0");
            lp.addProperty("regDt", "");
        }
        e.add("syncLastpage", lp);
        if (b.pdf != null) e.add("syncUnidocsPdf", b.pdf);
        return e;
    }

    // ---- book club -------------------------------------------------------------------------------

    static JsonObject bookClub(String method, JsonObject in) {
        ServerData.Account a = data.accountByNo(s(in, "memNo"));
        switch (method) {
            case "BookClubList":
            case "BookClubSeriList": {
                JsonObject o = new JsonObject();
                if (a == null) {
                    o.addProperty("resultCode", -101);
                    o.addProperty("resultMessage", "No such member");
                    return o;
                }
                String word = s(in, "searchWord"), disp = s(in, "dispNo");
                List<JsonObject> found = new ArrayList<>();
                int selected = 0;
                for (ServerData.Product p : data.products) {
                    if (!p.bookClub) continue;
                    ServerData.Purchase pu = data.purchase(a.userNo, p.ebookCode, "3");
                    boolean chosen = pu != null && "1".equals(pu.userSelected);
                    if (chosen) selected++;
                    if (!word.isEmpty() && !p.title.toLowerCase().contains(word.toLowerCase())) continue;
                    if (!disp.isEmpty() && !disp.equals("0") && !disp.equals(p.categoryNo)) continue;
                    JsonObject e = new JsonObject();
                    e.addProperty("ebookId", p.ebookId);
                    e.addProperty("ebookCode", Integer.parseInt(p.ebookCode));
                    e.addProperty("title", p.title);
                    e.addProperty("authorName", p.authorName);
                    e.addProperty("publishingName", p.publishingName);
                    e.addProperty("language", p.language);
                    e.addProperty("fileSize", p.fileSize);
                    e.addProperty("coverUrl", baseUrl() + "/covers/" + p.ebookCode + ".png");
                    e.addProperty("thumbnailUrl", baseUrl() + "/covers/" + p.ebookCode + ".png");
                    e.addProperty("userSelected", chosen ? "1" : "0");
                    e.addProperty("selectDate", chosen ? pu.rentStartDate : "");
                    e.addProperty("rentStartDate", chosen ? pu.rentStartDate : "");
                    e.addProperty("rentEndDate", chosen ? pu.rentEndDate : "");
                    e.addProperty("categoryNo", p.categoryNo);
                    e.addProperty("ebookDate", p.ebookDate);
                    e.addProperty("goodsNo", p.goodsNo);
                    e.addProperty("saleType", 3);
                    e.addProperty("contentsType", p.contentsType);
                    e.addProperty("drmType", Integer.parseInt(p.drmType));
                    e.addProperty("bookclubEndDate", a.bookClubEnd);
                    e.addProperty("seriesYn", "N");
                    e.addProperty("sellerOrderCd", "");
                    e.addProperty("tts", "N");
                    e.addProperty("regDate", p.ebookDate);
                    e.addProperty("contentsModDate", p.ebookDate);
                    e.addProperty("serialNumber", "");
                    found.add(e);
                }
                int size = Math.max(1, in.has("pageSize") ? in.get("pageSize").getAsInt() : 20);
                int page = Math.max(1, in.has("pageNo") ? in.get("pageNo").getAsInt() : 1);
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) list.add(found.get(i));
                o.addProperty("resultCode", 100);
                o.addProperty("resultMessage", "OK");
                o.addProperty("totCnt", found.size());
                o.addProperty("totSelectCnt", selected);
                o.add("ebookList", list);
                return o;
            }
            case "BookClubUserInfo": {
                JsonObject o = new JsonObject();
                o.addProperty("success", a != null);
                o.addProperty("message", a != null ? "OK" : "No such member");
                if (a != null) {
                    boolean active = "Y".equals(a.bookClubUseYn) && a.bookClubEnd.compareTo(ServerData.now()) >= 0;
                    o.addProperty("memNo", a.userNo);
                    o.addProperty("useYn", active ? "Y" : "N");
                    o.addProperty("ordStrDts", a.bookClubStart);
                    o.addProperty("ordEndDts", a.bookClubEnd);
                    o.addProperty("goodsNm", a.bookClubGoodsNm);
                }
                return o;
            }
            case "BookClubCoupInsert": {
                JsonObject o = new JsonObject();
                ServerData.Coupon c = data.coupons.get(s(in, "coupPubNo"));
                String msg = a == null ? "No such member" : c == null || !"bookclub".equals(c.kind) ? "No such coupon"
                        : c.usedBy != null ? "This coupon has been used" : null;
                boolean ok = msg == null;
                if (ok) {
                    String now = ServerData.now();
                    boolean active = "Y".equals(a.bookClubUseYn) && a.bookClubEnd.compareTo(now) >= 0;
                    if (!active) a.bookClubStart = now;
                    a.bookClubEnd = ServerData.daysFrom(active ? a.bookClubEnd : now, c.days);
                    a.bookClubUseYn = "Y";
                    a.bookClubGoodsNm = "Book club " + c.days + " days";
                    c.usedBy = a.userNo;
                    msg = "Membership runs to " + a.bookClubEnd;
                }
                o.addProperty("result", String.valueOf(ok));
                o.addProperty("resultMsg", msg);
                return o;
            }
        }
        return null;
    }

    // ---- EbookApp.svc (GET), issue tracker -------------------------------------------------------

    static Object ebookApp(String method, Map<String, String> q) {
        JsonObject o = new JsonObject();
        JsonArray items = new JsonArray();
        switch (method) {
            case "GetEbookBlogArtList":
                for (ServerData.Article a : data.articles) {
                    if (!a.type.equals(q.get("type"))) continue;
                    JsonObject e = new JsonObject();
                    e.addProperty("ART_SEQ_NO", a.seq);
                    e.addProperty("ART_TITLE", a.title);
                    e.addProperty("ART_CONTENT", a.content);
                    e.addProperty("ART_REG_DATE", a.regDate);
                    items.add(e);
                }
                o.add("Items", items);
                return o;
            case "GetEbookCategoryList":
                for (String[] c : data.categories) {
                    JsonObject e = new JsonObject();
                    e.addProperty("CATE_DEP", Integer.parseInt(c[0]));
                    e.addProperty("DISP_NM", c[1]);
                    e.addProperty("DISP_NO", c[2]);
                    e.addProperty("HIGH_CATE_NO", c[3]);
                    items.add(e);
                }
                o.add("Items", items);
                return o;
            case "GetEbookKepubGoodsNo": {
                ServerData.Product p = data.product(String.valueOf(q.get("ebookCode")));
                if (p == null) return null;
                o.addProperty("GOODS_NO", String.valueOf(p.goodsNo));
                return o;
            }
        }
        return null;
    }

    static JsonObject issue(JsonObject in) {
        JsonObject issue = obj(in, "issue").deepCopy();
        issue.addProperty("id", data.typingErrorReports.size() + 1);
        issue.addProperty("created_on", ServerData.now());
        data.typingErrorReports.add(issue);
        JsonObject o = new JsonObject();
        o.add("issue", issue);
        return o;
    }

    // ---- files -----------------------------------------------------------------------------------

    static void file(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] bytes = null;
        String type = "application/octet-stream";
        if (path.startsWith("/covers/") && name.endsWith(".png")) {
            ServerData.Product p = data.product(name.substring(0, name.length() - 4));
            if (p != null) bytes = BookFiles.cover(p);
            type = "image/png";
        } else if (path.startsWith("/files/")) {
            File f = new File(data.filesDir, name);
            if (!name.contains("..") && f.isFile()) bytes = Files.readAllBytes(f.toPath());
        } else if (name.endsWith(".ttf")) {
            // a font of this machine stands for each font the app downloads
            for (String dir : new String[] { "/usr/share/fonts/truetype/dejavu", "/usr/share/fonts/truetype",
                    "/usr/share/fonts" }) {
                File[] fs = new File(dir).listFiles((d, n) -> n.endsWith(".ttf"));
                if (fs != null && fs.length > 0) {
                    bytes = Files.readAllBytes(fs[0].toPath());
                    break;
                }
            }
            type = "font/ttf";
        }
        if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, bytes);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
