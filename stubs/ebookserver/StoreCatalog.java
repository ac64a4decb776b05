package ebookserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store's catalogue behind the MobileAPI3 services: its display categories, the
 * e-books on sale in them, their elements (tabs), mobile events and members' carts. Part of the
 * server replacement; StoreApi answers from it.
 */
public class StoreCatalog {

    public static final String ROOT = "017001";
    public static final String FREE = "017001016";

    public static class Category {
        public final String dispNo, name, parent;
        Category(String dispNo, String name, String parent) { this.dispNo = dispNo; this.name = name; this.parent = parent; }
    }

    public static class Element {
        public final String dispNo, elementNo, elementSeq, name;
        Element(String dispNo, String elementNo, String elementSeq, String name) {
            this.dispNo = dispNo; this.elementNo = elementNo; this.elementSeq = elementSeq; this.name = name;
        }
    }

    public static class Product {
        public final int no;
        public final String name, author, company, dispNo, publishDate, intro;
        public final int shopPrice, salePrice, sales;
        public final boolean adult;
        /** The e-book code the library knows this product by (its purchase list and download). */
        public String ebookCode;
        Product(int no, String name, String author, String company, String dispNo, String publishDate,
                int shopPrice, int salePrice, int sales, boolean adult, String intro) {
            this.no = no; this.name = name; this.author = author; this.company = company; this.dispNo = dispNo;
            this.publishDate = publishDate; this.shopPrice = shopPrice; this.salePrice = salePrice;
            this.sales = sales; this.adult = adult; this.intro = intro;
            this.ebookCode = "";
        }
        public int discountRate() { return shopPrice == 0 ? 0 : (shopPrice - salePrice) * 100 / shopPrice; }
    }

    public static class Event {
        public final String no, name, mainCate;
        public final List<Integer> goods = new ArrayList<>();
        Event(String no, String name, String mainCate) { this.no = no; this.name = name; this.mainCate = mainCate; }
    }

    public final Map<String, Category> categories = new LinkedHashMap<>();
    public final List<Element> elements = new ArrayList<>();
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<String, Event> events = new LinkedHashMap<>();
    /** cart number (the member number, or one handed out by newCartNo) -> product numbers in the cart */
    public final Map<String, List<Integer>> carts = new LinkedHashMap<>();
    private int lastCartNo = 90000000;

    /** A cart number no member number or earlier cart has. */
    public int newCartNo() {
        while (carts.containsKey(String.valueOf(++lastCartNo))) { }
        return lastCartNo;
    }

    /**
     * The store's side of the shared catalogue: each e-book of the server's data is on sale under
     * its goods number, in the display category of its category number; a free sample and an
     * adults-only title are sold by the store alone (no file of theirs is ever bought here).
     */
    public StoreCatalog(ServerData data) {
        for (String[] c : data.categories) cat(c[2], c[1], c[3]);
        cat(FREE, "Free e-books", ROOT);
        for (Category c : new ArrayList<>(categories.values())) {
            cat(c.dispNo + "001", c.name + " - new", c.dispNo);
            elements.add(new Element(c.dispNo, "1", "1", "Recommended"));
            elements.add(new Element(c.dispNo, "2", "1", "Editor's choice"));
            elements.add(new Element(c.dispNo, "18", "1", "Free"));
        }
        int sales = 100;
        for (ServerData.Product sp : data.products) {
            Product p = new Product(sp.goodsNo, sp.title, sp.authorName, sp.publishingName, sp.categoryNo,
                    sp.ebookDate == null ? "2016-01-01" : sp.ebookDate.substring(0, 10), sp.price + sp.price / 10, sp.price, sales -= 10, false,
                    sp.description == null ? sp.title + " by " + sp.authorName + "." : sp.description);
            p.ebookCode = sp.ebookCode;
            products.put(p.no, p);
        }
        product(95001, "Free Sample Stories", "Various", "Blue Pages", FREE, "2016-05-30", 0, 0, 500, false);
        product(95002, "Midnight Letters", "Yul Han", "Stone House", data.categories.get(1)[2], "2016-09-01", 8000, 7200, 60, true);
        Event e = new Event("201601", "Spring reading week", ROOT);
        for (Product p : products.values()) if (e.goods.size() < 3) e.goods.add(p.no);
        events.put(e.no, e);
    }

    private void cat(String no, String name, String parent) { categories.put(no, new Category(no, name, parent)); }

    private void product(int no, String name, String author, String company, String dispNo, String date,
                         int shop, int sale, int sales, boolean adult) {
        products.put(no, new Product(no, name, author, company, dispNo, date, shop, sale, sales, adult,
                name + " by " + author + "."));
    }

    /** The categories right below a display number. */
    public List<Category> children(String dispNo) {
        List<Category> r = new ArrayList<>();
        for (Category c : categories.values()) if (c.parent.equals(dispNo)) r.add(c);
        return r;
    }

    /** Products shown in a display category and all below it; adult ones are left out when asked. */
    public List<Product> inCategory(String dispNo, boolean noAdult) {
        List<Product> r = new ArrayList<>();
        for (Product p : products.values())
            if ((dispNo == null || dispNo.isEmpty() || p.dispNo.startsWith(dispNo)) && !(noAdult && p.adult)) r.add(p);
        return r;
    }

    /** Sort codes of the list calls: 1 basic, 3 name, 4 newest, 5 sales, 6 lowest price, 7 highest price. */
    public static void sort(List<Product> list, int sort) {
        Comparator<Product> c;
        switch (sort) {
            case 3: c = Comparator.comparing((Product p) -> p.name); break;
            case 4: c = Comparator.comparing((Product p) -> p.publishDate).reversed(); break;
            case 5: c = Comparator.comparingInt((Product p) -> p.sales).reversed(); break;
            case 6: c = Comparator.comparingInt((Product p) -> p.salePrice); break;
            case 7: c = Comparator.comparingInt((Product p) -> p.salePrice).reversed(); break;
            default: c = Comparator.comparingInt((Product p) -> p.no); break;
        }
        list.sort(c);
    }

    /** Aggregates: 2 bestsellers (sales), 3 steady sellers (all but the newest titles, by sales), 4 new titles. */
    public static List<Product> aggregate(List<Product> list, int sumType) {
        List<Product> r = new ArrayList<>(list);
        if (sumType == 4) {
            sort(r, 4);
        } else if (sumType == 3) {
            // steady sellers: all but the newest titles
            String newest = "";
            for (Product p : r) if (p.publishDate.compareTo(newest) > 0) newest = p.publishDate;
            final String last = newest;
            r.removeIf(p -> p.publishDate.equals(last));
            sort(r, 5);
        } else {
            sort(r, 5);
        }
        return r;
    }

    public static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
        if (pageSize <= 0) return list;
        int from = Math.max(0, (Math.max(pageIndex, 1) - 1) * pageSize);
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }
}
