package ebookserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server replacement's own data (part of the stand-in for the store's services, see
 * EbookServer): accounts with their devices and book-club membership, the e-book catalogue,
 * purchases, each reader's shelf state, annotations and last page per book, coupons, notices,
 * categories. Handlers read and change it under the object's lock. Everything is public so that
 * StoreApi can answer from the same accounts, products and purchases.
 */
public class ServerData {
    public static final String STORE_ID = "keph_yes24";

    public static class Device {
        public String deviceId, deviceType, deviceName, regDate;
    }

    public static class Account {
        public String storeId = STORE_ID, userId, password, userNo, name;
        public int deviceLimit = 3;
        public final List<Device> devices = new ArrayList<>();
        /** book-club membership: "Y" while it runs from bookClubStart to bookClubEnd */
        public String bookClubUseYn = "N", bookClubStart = "", bookClubEnd = "", bookClubGoodsNm = "";

        public Device device(String deviceId) {
            for (Device d : devices)
                if (d.deviceId != null && d.deviceId.equals(deviceId)) return d;
            return null;
        }
    }

    public static class Product {
        public String ebookId, ebookCode, productCode, title, authorName, publishingName, categoryNo,
                contentsType, drmType, fileName, description, ebookDate, language = "ko";
        public long fileSize;
        public int goodsNo, price;
        /** on loan to book-club members */
        public boolean bookClub;
    }

    public static class Purchase {
        public String purchaseListSeq, storeId = STORE_ID, userNo, ebookCode, saleType = "1", orderSeq, orderDetailSeq,
                orderDate, regDate, userSelected = "0", rentStartDate = "", rentEndDate = "";
        /** "C" new, "U" changed, "D" hidden or ended: sent to a partial sync when regDate is newer */
        public String statusCd = "C";
    }

    public static class Coupon {
        public String code;
        /** "bookclub": adds days of membership; "store": gives the e-book ebookCode */
        public String kind, ebookCode;
        public int days;
        public String usedBy;
    }

    public static class Article {
        public String type, seq, title, content, regDate;
    }

    /** One reader's state of one book: shelf entry, annotations by type, last page. */
    public static class BookSync {
        public JsonObject ebook;
        public final Map<String, List<JsonObject>> items = new HashMap<>();
        public JsonObject lastPage, pdf;
        /** sync type -> {lastUpdateSeq, lastUpdateDate, deviceId, deviceName} */
        public final Map<String, String[]> status = new HashMap<>();
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Product> products = new ArrayList<>();
    public final List<Purchase> purchases = new ArrayList<>();
    /** key storeId|userNo|ebookId */
    public final Map<String, BookSync> books = new LinkedHashMap<>();
    public final Map<String, Coupon> coupons = new HashMap<>();
    public final List<Article> articles = new ArrayList<>();
    /** {CATE_DEP, DISP_NM, DISP_NO, HIGH_CATE_NO} */
    public final List<String[]> categories = new ArrayList<>();
    public final Set<String> kamcoSerials = new HashSet<>();
    /** one-time sign-in numbers -> userId; each works once */
    public final Map<String, String> oneTimeAuth = new HashMap<>();
    public final List<JsonObject> typingErrorReports = new ArrayList<>();
    /** where the book files made at start are */
    public File filesDir;
    private int seq = 1000;

    public synchronized String nextSeq() {
        return String.valueOf(++seq);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String daysFrom(String date, int days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return f.format(new Date(f.parse(date).getTime() + days * 86400000L));
        } catch (Exception e) {
            return date;
        }
    }

    public Account accountByNo(String userNo) {
        for (Account a : accounts.values())
            if (a.userNo.equals(userNo)) return a;
        return null;
    }

    public Product product(String ebookCode) {
        for (Product p : products)
            if (p.ebookCode.equals(ebookCode)) return p;
        return null;
    }

    public Purchase purchase(String userNo, String ebookCode, String saleType) {
        for (Purchase p : purchases)
            if (p.userNo.equals(userNo) && p.ebookCode.equals(ebookCode) && p.saleType.equals(saleType)) return p;
        return null;
    }

    public synchronized Purchase addPurchase(String userNo, String ebookCode, String saleType) {
        Purchase p = new Purchase();
        p.purchaseListSeq = nextSeq();
        p.orderSeq = nextSeq();
        p.orderDetailSeq = nextSeq();
        p.userNo = userNo;
        p.ebookCode = ebookCode;
        p.saleType = saleType;
        p.orderDate = p.regDate = now();
        purchases.add(p);
        return p;
    }

    Account account(String userId, String password, String userNo, String name) {
        Account a = new Account();
        a.userId = userId;
        a.password = password;
        a.userNo = userNo;
        a.name = name;
        accounts.put(userId, a);
        return a;
    }

    Product product(String code, String title, String author, String publisher, String category, String type,
            String drmType, String ext, int goodsNo, int price, boolean bookClub) {
        Product p = new Product();
        p.ebookId = p.ebookCode = p.productCode = code;
        p.title = title;
        p.authorName = author;
        p.publishingName = publisher;
        p.categoryNo = category;
        p.contentsType = type;
        p.drmType = drmType;
        p.fileName = code + "." + ext;
        p.goodsNo = goodsNo;
        p.price = price;
        p.bookClub = bookClub;
        p.ebookDate = "2024-0" + (products.size() + 1) + "-15T00:00:00";
        p.description = title + " by " + author + ".";
        products.add(p);
        return p;
    }

    /** The data the server starts with. */
    public static ServerData initial() {
        ServerData d = new ServerData();
        d.account("reader1", "pass1234", "10000001", "Reader One");
        Account member = d.account("reader2", "pass5678", "10000002", "Reader Two");
        member.bookClubUseYn = "Y";
        member.bookClubStart = now();
        member.bookClubEnd = daysFrom(member.bookClubStart, 30);
        member.bookClubGoodsNm = "Book club 30 days";
        // the free and sample accounts that the app's own screens sign in with; the KAMCO list reads
        // the sample account's purchases under its user number
        d.account("yes24freeexp", "yes242424", "11148216", "Free books");
        d.account("sample_user", "YOUR_PASSWORD", "15872091", "Sample");

        d.product("1001", "The Little Lighthouse", "Mina Park", "Harbor Press", "017001046", "EPUB", "1", "epub", 90001, 9000, false);
        d.product("1002", "Field Notes on Rivers", "Jun Lee", "Delta Books", "017001049", "PDF", "2", "pdf", 90002, 12000, false);
        d.product("1003", "Harbor Cats", "Sora Kim", "Panel House", "017001051", "COMIC", "1", "zip", 90003, 5000, false);
        d.product("1004", "Morning Exercises", "Hana Choi", "Well Press", "017001054", "EPUB", "1", "epub", 90004, 7000, true);
        d.product("1005", "Pocket Stories", "Tae Yoon", "Harbor Press", "017001046", "EPUB", "1", "epub", 90005, 6000, true);

        d.addPurchase("10000001", "1001", "1");
        d.addPurchase("10000001", "1002", "1");
        d.addPurchase("10000001", "1003", "1");
        d.addPurchase("10000002", "1001", "1");
        d.addPurchase("11148216", "1002", "1");
        d.addPurchase("15872091", "1004", "1");
        d.addPurchase("15872091", "1005", "1");

        String[][] coupons = { { "BC-30DAYS-0001", "bookclub", "", "30" }, { "BC-07DAYS-0002", "bookclub", "", "7" },
                { "GIFT-1003-0003", "store", "1003", "0" }, { "GIFT-1004-0004", "store", "1004", "0" } };
        for (String[] c : coupons) {
            Coupon coupon = new Coupon();
            coupon.code = c[0];
            coupon.kind = c[1];
            coupon.ebookCode = c[2];
            coupon.days = Integer.parseInt(c[3]);
            d.coupons.put(coupon.code, coupon);
        }

        String[][] articles = { { "1", "Service hours over the holidays", "<p>The store is open every day.</p>" },
                { "1", "New book club titles", "<p>Two new titles joined the book club.</p>" },
                { "3", "How do I read on two devices?", "<p>Sign in on both; notes and last pages follow you.</p>" } };
        for (String[] a : articles) {
            Article art = new Article();
            art.type = a[0];
            art.seq = d.nextSeq();
            art.title = a[1];
            art.content = a[2];
            art.regDate = now();
            d.articles.add(art);
        }

        String[] names = { "판타지/로맨스", "소설/시/에세이", "인문/사회/역사", "비즈니스/자기관리", "자연과학/컴퓨터", "종교/예술/문화",
                "만화", "아동/청소년", "교재/외국어/수험서", "건강/취미/여행/잡지", "해외원서", "기타" };
        // third-level categories under 017 (e-books) / 017001, numbered three digits a level as the app reads them
        for (int i = 0; i < names.length; i++)
            d.categories.add(new String[] { "3", names[i], String.format("017001%03d", 45 + i), "017001" });

        d.kamcoSerials.add("KAMCO0000001");
        d.oneTimeAuth.put("246810", "reader1");
        return d;
    }
}
