package ebookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the e-book store's web services (MobileAPI3 Product/Auth/Member/Trace/cart/
 * EbookApp/Order, the mobile order pages and the one-click payment API), part of the server
 * replacement. Answers are computed from StoreCatalog and the members that StoreApi hands in.
 * Billing is not available: every payment answers unpaid.
 */
public class StoreHandlers implements HttpHandler {

    /** A store member as the server's accounts know it. */
    public static class Member {
        public final String id, password, name;
        public final int memNo;
        public Member(String id, String password, int memNo, String name) {
            this.id = id; this.password = password; this.memNo = memNo; this.name = name;
        }
    }

    /** What the store needs from the server's shared data. */
    public interface Members {
        Member byId(String id);
        Member byNo(int memNo);
        /** Whether the member owns the e-book (its purchases). */
        boolean owns(int memNo, String ebookCode);
    }

    final StoreCatalog catalog;
    final Members members;
    /** app keys handed out by Login/LoginNoMem -> member number (-1 for a guest) */
    final Map<String, Integer> appKeys = new HashMap<>();
    /** trace log lines (Trace.svc/Execute) */
    public final List<String> traces = new ArrayList<>();
    String base = "";

    public StoreHandlers(StoreCatalog catalog, Members members) {
        this.catalog = catalog;
        this.members = members;
    }

    /** Serves the store's paths on the server. */
    public void register(HttpServer server) {
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        for (String p : new String[] { "/MobileAPI3/Product.svc/", "/MobileAPI3/Auth.svc/", "/MobileAPI3/auth.svc/",
                "/MobileAPI3/Member.svc/GetMemberIdNo", "/MobileAPI3/Trace.svc/", "/MobileAPI3/TodayPopupByPid.aspx",
                "/MobileAPI3/cart.svc/", "/MobileAPI3/EbookApp.svc/GetOrderYn", "/MobileAPI3/EbookApp.svc/GetKepubOrderList",
                "/MobileAPI3/ebookApp.svc/GetGoodsNoTOKepubGoodsNo", "/MobileAPI3/ebookApp.svc/GetYes24GoodsNoTOKepubGoodsNo",
                "/MobileAPI3/ebookApp.svc/GetBookStoreGoodsNoTOKepubGoodsNo", "/MobileAPI3/Order.svc/GetLasteBookOrderNo",
                "/OrderPaymentOpenAPI/", "/momo/order/", "/store/image/" })
            server.createContext(p, this);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) q.putAll(query(body(ex)));
            String method = path.substring(path.lastIndexOf('/') + 1);
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/mobileapi3/product.svc/")) product(ex, method, q);
            else if (lower.startsWith("/mobileapi3/auth.svc/")) auth(ex, method, q);
            else if (lower.startsWith("/mobileapi3/member.svc/")) memberInfo(ex, q);
            else if (lower.startsWith("/mobileapi3/trace.svc/")) {
                traces.add(q.get("pid") + " " + q.get("memberNo") + " " + q.get("location"));
                xml(ex, "MsgReturn", t("ErrorCode", "0000") + t("Message", "OK"));
            } else if (lower.startsWith("/mobileapi3/todaypopupbypid.aspx")) popupEvents(ex);
            else if (lower.startsWith("/mobileapi3/cart.svc/")) {
                xml(ex, "CartCount", t("Count", String.valueOf(cartSize(q.getOrDefault("cartNo", "")))));
            } else if (lower.startsWith("/mobileapi3/ebookapp.svc/getorderyn")) {
                StoreCatalog.Product p = catalog.products.get(num(q.get("goodsNo"), -1));
                boolean owned = p != null && members.owns(num(q.get("memNo"), -1), p.ebookCode);
                send(ex, 200, "application/json", owned ? "\"Y\"" : "\"N\"");
            } else if (lower.startsWith("/mobileapi3/ebookapp.svc/getkepuborderlist")) {
                // No order is ever paid here, so an order number names no e-books to read.
                send(ex, 200, "application/json", "{\"Items\":[],\"TotalResultCount\":0}");
            } else if (lower.contains("goodsnotokepubgoodsno")) {
                StoreCatalog.Product p = catalog.products.get(num(q.get("goodsNo"), -1));
                if (p == null) send(ex, 404, "application/json", "{}");
                else send(ex, 200, "application/json", "{\"EBOOK_CODE\":\"" + p.ebookCode + "\",\"EBOOK_ID\":\"" + p.no + "\"}");
            } else if (lower.startsWith("/mobileapi3/order.svc/")) {
                // The date of the member's last e-book order: none was ever paid.
                send(ex, 200, "application/json", "\"\"");
            } else if (lower.startsWith("/orderpaymentopenapi/")) payment(ex, method, q);
            else if (lower.startsWith("/momo/order/")) orderPage(ex, q);
            else if (lower.startsWith("/store/image/")) image(ex);
            else send(ex, 404, "text/plain", "not found");
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- Product.svc

    void product(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        boolean noAdult = "N".equalsIgnoreCase(q.get("AgeLmtYn"));
        int pageIndex = num(q.get("currentPageIndex"), num(q.get("pageNumber"), 1));
        int pageSize = num(q.get("pageSize"), 20);
        switch (method) {
            case "GetCategoryList": {
                StringBuilder sb = new StringBuilder();
                for (StoreCatalog.Category c : catalog.children(q.getOrDefault("highDispNo", StoreCatalog.ROOT)))
                    sb.append(t("Category", t("DisplayName", esc(c.name)) + t("DisplayNo", c.dispNo)));
                xml(ex, "CategoryList", t("Items", sb.toString()));
                return;
            }
            case "GetCategoryElementList": {
                StringBuilder sb = new StringBuilder();
                int priority = 1;
                for (StoreCatalog.Element e : catalog.elements)
                    if (e.dispNo.equals(q.get("dispNo")))
                        sb.append(t("CategoryElement", t("ElementName", esc(e.name)) + t("ElementNo", e.elementNo)
                                + t("ElementSeq", e.elementSeq) + t("Priority", String.valueOf(priority++))));
                xml(ex, "CategoryElementList", t("Items", sb.toString()));
                return;
            }
            case "GetList":
            case "GetListByElement": {
                List<StoreCatalog.Product> list = catalog.inCategory(q.get("dispNo"), noAdult);
                if ("GetListByElement".equals(method)) {
                    // An element lists the titles of its category that it picks: every second one
                    // for element 2, all of them for element 1.
                    // element 18 is the category's free e-books
                    if ("18".equals(q.get("elementNo"))) list.removeIf(p -> p.salePrice > 0);
                    if ("2".equals(q.get("elementNo"))) {
                        List<StoreCatalog.Product> picked = new ArrayList<>();
                        for (int i = 0; i < list.size(); i += 2) picked.add(list.get(i));
                        list = picked;
                    }
                }
                StoreCatalog.sort(list, num(q.get("sort"), 1));
                xml(ex, "ProductList", productList(list, pageIndex, pageSize));
                return;
            }
            case "GetListByAggregate": {
                List<StoreCatalog.Product> list = StoreCatalog.aggregate(catalog.inCategory(q.get("dispNo"), noAdult), num(q.get("sumType"), 2));
                // a sort other than the basic one reorders the aggregate
                int sort = num(q.get("sort"), 1);
                if (sort > 1) StoreCatalog.sort(list, sort);
                xml(ex, "ProductList", productList(list, pageIndex, pageSize));
                return;
            }
            case "GetMobileEventGoodsList": {
                StoreCatalog.Event e = catalog.events.get(q.get("eventNo"));
                List<StoreCatalog.Product> list = new ArrayList<>();
                if (e != null) for (int no : e.goods) {
                    StoreCatalog.Product p = catalog.products.get(no);
                    if (p != null && !(noAdult && p.adult)) list.add(p);
                }
                xml(ex, "ProductList", productList(list, pageIndex, pageSize));
                return;
            }
            case "GetMobileEventList": {
                List<StoreCatalog.Event> list = new ArrayList<>();
                for (StoreCatalog.Event e : catalog.events.values())
                    if (q.get("mainCate") == null || e.mainCate.startsWith(q.get("mainCate"))) list.add(e);
                StringBuilder sb = new StringBuilder();
                for (StoreCatalog.Event e : StoreCatalog.page(list, pageIndex, pageSize))
                    sb.append(t("MobileEvent", t("EventName", esc(e.name)) + t("EventNo", e.no)));
                xml(ex, "MobileEventList", t("Items", sb.toString()) + t("TotalCount", String.valueOf(list.size())));
                return;
            }
            case "GetSearchList": {
                String keyword = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                List<StoreCatalog.Product> list = new ArrayList<>();
                for (StoreCatalog.Product p : catalog.products.values())
                    if (!keyword.isEmpty() && (p.name.toLowerCase(Locale.ROOT).contains(keyword)
                            || p.author.toLowerCase(Locale.ROOT).contains(keyword))) list.add(p);
                String s = q.getOrDefault("sort", "RELATION");
                StoreCatalog.sort(list, s.equals("AMOUNT") ? 5 : s.equals("PRICE") ? 6 : s.equals("PRICE_HIGH") ? 7
                        : s.equals("RECENT_DATE") ? 4 : 1);
                String n = String.valueOf(list.size());
                xml(ex, "ProductSearchResult", t("ResultCount", t("BeautyCount", "0") + t("BookCount", "0")
                        + t("DvdCount", "0") + t("EbookCount", n) + t("ForeignCount", "0") + t("GiftCount", "0")
                        + t("MusicCount", "0") + t("TotalCount", n))
                        + t("ResultList", productList(list, pageIndex, pageSize)));
                return;
            }
            default:
                break;
        }
        StoreCatalog.Product p = catalog.products.get(num(q.get("productNo"), -1));
        if (p == null) {
            send(ex, 404, "text/plain", "no such product");
            return;
        }
        switch (method) {
            case "GetProductInfo":
                xml(ex, "ProductInfo", t("AuthorName", esc(p.author)) + t("ContAvgScore", "0") + t("DicountRate", String.valueOf(p.discountRate()))
                        + t("Feature", "") + t("IsAddCart", "true") + t("IsPreview", "false") + t("MakeCompanyName", esc(p.company))
                        + t("PointRate", "5") + t("ProductImageLink", base + "/store/image/" + p.no + ".png")
                        + t("ProductName", esc(p.name)) + t("ProductNo", String.valueOf(p.no)) + t("ProductType", "2")
                        + t("PublishDate", p.publishDate) + t("ResourceGB", "") + t("ResourceName", "")
                        + t("ReviewCount", "0") + t("SalePrice", String.valueOf(p.salePrice)) + t("SateAvgScore", "0")
                        + t("SellingStatus", "판매중") + t("ShopPrice", String.valueOf(p.shopPrice)) + t("SubTitle", "")
                        + t("Weight", "0") + t("YesPoint", String.valueOf(p.salePrice / 20)) + t("ApplyCouponPrice", "0")
                        + t("CouponNo", "0") + t("CremaMoneyAmount", "0") + t("CremaMoneyGB", "0") + t("FileFormatName", "EPUB")
                        + t("IsProductAbout", "true") + t("IsProductAuthor", "true") + t("IsProductContents", "true")
                        + t("IsProductReview", "false") + t("ProductAbout", esc(p.intro)) + t("ProductAuthor", esc(p.author))
                        + t("ProductContents", esc(p.intro)) + t("ProductReview", "")
                        + t("LimitAgeYN", p.adult ? "Y" : "N")
                        + t("Option", t("Items", t("ProductOption", t("OptionName", "e-book") + t("OptionNo", "1")))));
                return;
            case "GetProductAddInfo":
                xml(ex, "ProductAddInfo", t("ProductFileSize", "1.2MB") + t("ProductRentalDate", "") + t("ProductTTsYn", "Y")
                        + t("ProductCharCnt", String.valueOf(p.intro.length())) + t("ProductPageCnt", "120")
                        + t("ProductWordCnt", String.valueOf(p.intro.split(" ").length))
                        + t("SUPT_MCHN_OS_GB", "01") + t("SUPT_MCHN_OS_GB_NM", "Android"));
                return;
            case "GetProductContentsInfo":
                xml(ex, "ProductContentsInfo", t("A020_Intro", t("Content", esc(p.intro)) + t("Title", "Introduction"))
                        + t("A040_Author", t("Content", esc(p.author)) + t("Title", "Author"))
                        + t("A050_Constitution", t("Content", esc("1. " + p.name)) + t("Title", "Contents"))
                        + t("A060_Inside", t("Content", esc(p.intro)) + t("Title", "Inside")));
                return;
            case "GetProductContentsDetailInfo":
                xml(ex, "ProductContentsDetailInfo", t("Items", t("ContentsDetail", t("ContentsSource", esc(p.company))
                        + t("ContentsText", esc("A020_Intro".equals(q.get("contType")) ? p.intro : p.author))
                        + t("ContentsTitle", esc(p.name)) + t("WriteDate", p.publishDate) + t("WriterIntro", esc(p.author)))));
                return;
            case "GetProductReviewList":
                xml(ex, "ProductReviewList", t("Items", ""));
                return;
            case "GetProductAuthorList":
                xml(ex, "ProductAuthorList", t("Items", t("ProductAuthor", t("AuthorImage", "") + t("AuthorIntroduce", esc(p.author + " wrote " + p.name + "."))
                        + t("AuthorName", esc(p.author)) + t("AuthorNo", String.valueOf(p.no)))));
                return;
            default:
                send(ex, 404, "text/plain", "unknown method " + method);
        }
    }

    String productList(List<StoreCatalog.Product> list, int pageIndex, int pageSize) {
        StringBuilder sb = new StringBuilder();
        for (StoreCatalog.Product p : StoreCatalog.page(list, pageIndex, pageSize))
            sb.append(t("Product", t("AuthorName", esc(p.author)) + t("DicountRate", String.valueOf(p.discountRate()))
                    + t("LimitAge", p.adult ? "19" : "0") + t("LimitAgeYN", p.adult ? "Y" : "N")
                    + t("MakeCompanyName", esc(p.company)) + t("PointRate", "5")
                    + t("ProductImageLink", base + "/store/image/" + p.no + ".png") + t("ProductName", esc(p.name))
                    + t("ProductNo", String.valueOf(p.no)) + t("SalePrice", String.valueOf(p.salePrice))));
        return t("Items", sb.toString()) + t("TotalResultCount", String.valueOf(list.size()));
    }

    // ---- Auth.svc, Member.svc

    void auth(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        if (method.equalsIgnoreCase("LoginNoMem")) {
            xml(ex, "AuthInfo", t("AppKey", newKey(-1)) + t("LoginCode", "0000") + t("LoginMessage", "")
                    + t("LoginYN", "false") + t("MemNo", "-1"));
            return;
        }
        if (method.equalsIgnoreCase("MemberAdultChk")) {
            Member m = members.byNo(num(q.get("memNo"), -1));
            send(ex, 200, "application/json", "{\"adultChkYn\":\"" + (m != null ? "Y" : "N") + "\"}");
            return;
        }
        // Login and DormancyUpdate: the password comes encrypted with a key made of the reversed
        // device id and the time, as ApiAuth makes it.
        Member m = members.byId(q.get("ID"));
        String pw = decrypt(q.get("crypto"), q.getOrDefault("udid", ""), q.getOrDefault("time", ""));
        if (m == null || pw == null || !pw.equals(m.password)) {
            xml(ex, "AuthInfo", t("AppKey", "") + t("LoginCode", "1001")
                    + t("LoginMessage", "The ID or the password is not correct.") + t("LoginYN", "false") + t("MemNo", "0"));
            return;
        }
        xml(ex, "AuthInfo", t("AppKey", newKey(m.memNo)) + t("LoginCode", "0000") + t("LoginMessage", "")
                + t("LoginYN", "true") + t("MemNo", String.valueOf(m.memNo)));
    }

    void memberInfo(HttpExchange ex, Map<String, String> q) throws IOException {
        Integer no = appKeys.get(q.getOrDefault("appKey", ""));
        Member m = no == null ? null : members.byNo(no);
        if (m == null) {
            xml(ex, "MemInfo", t("MemNm", ""));
            return;
        }
        xml(ex, "MemInfo", t("MemNm", esc(m.name)) + t("PhoneInfo", t("MemberPhoneInfo", t("PhoneNumber", "010-0000-" + String.format("%04d", m.memNo % 10000)))));
    }

    synchronized String newKey(int memNo) {
        String key = UUID.randomUUID().toString().replace("-", "");
        appKeys.put(key, memNo);
        return key;
    }

    static String decrypt(String crypto, String udid, String time) {
        try {
            if (crypto == null || udid.length() < 14 || time.length() < 14) return null;
            String key = new StringBuilder(udid).reverse().substring(0, 14) + time.substring(12, 14);
            byte[] keys = new byte[key.length()];
            for (int i = 0; i < key.length(); i++) keys[i] = (byte) (key.charAt(i) & 0xFF);
            byte[] sha = MessageDigest.getInstance("SHA1").digest(keys);
            byte[] real = new byte[16];
            for (int i = 0; i < 16; i++) real[i] = sha[i % sha.length];
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(real, "AES"), new IvParameterSpec(new byte[16]));
            return new String(c.doFinal(Base64.getDecoder().decode(crypto.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- events, payment, order pages

    void popupEvents(HttpExchange ex) throws IOException {
        StringBuilder sb = new StringBuilder(t("Limit", t("android", "300")));
        for (StoreCatalog.Event e : catalog.events.values())
            sb.append("<Event StartDate=\"20160101\" EndDate=\"20991231\">" + t("Name", esc(e.name))
                    + t("ImageUrl", base + "/store/image/event" + e.no + ".png") + t("Content", esc(e.name))
                    + t("LinkUrl", base + "/momo/order/event.aspx?eventNo=" + e.no) + t("Pid", "carta") + "</Event>");
        xml(ex, "PopupEventList", sb.toString());
    }

    void payment(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        if (method.equals("Yes24AmtInquiry")) {
            Member m = members.byId(q.get("yes24_id"));
            if (m == null || !m.password.equals(q.get("yes24_pwd"))) {
                send(ex, 200, "application/json", "{\"IsSuccess\":false,\"ResultCode\":\"01\",\"ResultMessage\":\"The ID or the password is not correct.\",\"ResultValue\":\"\",\"ResultCremneyValue\":\"\"}");
                return;
            }
            // No billing here: the member holds no digital money and no crema money.
            send(ex, 200, "application/json", "{\"IsSuccess\":true,\"ResultCode\":\"00\",\"ResultMessage\":\"SUCCESS\",\"ResultValue\":\"0\",\"ResultCremneyValue\":\"0\"}");
            return;
        }
        // Yes24OrderCreate: billing answers unpaid.
        send(ex, 200, "application/json", "{\"IsSuccess\":false,\"ResultCode\":\"99\",\"ResultMessage\":\"Payment is not available: the order was not paid.\",\"ResultValue\":\"\",\"ResultCremneyValue\":\"0\"}");
    }

    void orderPage(HttpExchange ex, Map<String, String> q) throws IOException {
        String action = q.getOrDefault("actionType", q.getOrDefault("ActionType", ""));
        if (action.equalsIgnoreCase("CART")) {
            String cartNo = q.getOrDefault("cartNo", "");
            if (!q.containsKey("no")) {
                cartPage(ex, cartNo, q);
                return;
            }
            StoreCatalog.Product p = catalog.products.get(num(q.get("no"), -1));
            if (p == null) {
                send(ex, 200, "text/html", "FAIL");
                return;
            }
            synchronized (this) {
                // a cart without a number gets a new one; the app sends it back as cartNo from then on
                if (num(cartNo, -1) < 0) cartNo = String.valueOf(catalog.newCartNo());
                List<Integer> cart = catalog.carts.computeIfAbsent(cartNo, k -> new ArrayList<>());
                if (!cart.contains(p.no)) cart.add(p.no);
            }
            send(ex, 200, "text/html", cartNo);
            return;
        }
        StringBuilder sb = new StringBuilder("<html><body><h3>Order</h3><ul>");
        for (String no : q.getOrDefault("no", "").split(",")) {
            StoreCatalog.Product p = catalog.products.get(num(no, -1));
            if (p != null) sb.append("<li>").append(esc(p.name)).append(" ").append(p.salePrice).append("</li>");
        }
        sb.append("</ul><p>Payment is not available: the order was not paid.</p></body></html>");
        send(ex, 200, "text/html; charset=utf-8", sb.toString());
    }

    /** The cart page: the titles the cart holds, each with a link that takes it out of the cart (del). */
    void cartPage(HttpExchange ex, String cartNo, Map<String, String> q) throws IOException {
        String self = "/momo/order/mobileOrderReg.aspx?appName=" + enc(q.getOrDefault("appName", ""))
                + "&appKey=" + enc(q.getOrDefault("appKey", "")) + "&actionType=CART&cartNo=" + enc(cartNo);
        StringBuilder sb = new StringBuilder("<html><body><h3>Cart</h3><ul>");
        synchronized (this) {
            List<Integer> cart = catalog.carts.getOrDefault(cartNo, new ArrayList<>());
            if (q.containsKey("del")) cart.remove(Integer.valueOf(num(q.get("del"), -1)));
            for (int no : cart) {
                StoreCatalog.Product p = catalog.products.get(no);
                sb.append("<li>").append(esc(p.name)).append(" ").append(p.salePrice)
                        .append(" <a href=\"").append(esc(self)).append("&amp;del=").append(no).append("\">Remove</a></li>");
            }
            if (cart.isEmpty()) sb.append("<li>The cart is empty.</li>");
        }
        sb.append("</ul></body></html>");
        send(ex, 200, "text/html; charset=utf-8", sb.toString());
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC");

    void image(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, PNG.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(PNG); }
    }

    /** Number of books in a member's cart. */
    public synchronized int cartSize(String cartNo) {
        List<Integer> cart = catalog.carts.get(cartNo);
        return cart == null ? 0 : cart.size();
    }

    // ---- helpers

    static String t(String tag, String value) {
        return "<" + tag + ">" + value + "</" + tag + ">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    void xml(HttpExchange ex, String root, String inner) throws IOException {
        send(ex, 200, "application/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">" + inner + "</" + root + ">");
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) { in.transferTo(bo); }
        return bo.toString(StandardCharsets.ISO_8859_1);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }
}
