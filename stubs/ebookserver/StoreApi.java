package ebookserver;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the e-book store's web API (MobileAPI3, order pages, one-click order), part of the
 * server replacement (EbookServer). EbookServer calls register() once at start; the shared data
 * (accounts, products, purchases) is in ServerData's public members.
 * Paths EbookServer itself serves (do not register them again): /Service/..., /digital/...,
 * /MobileAPI3/EbookApp.svc/GetEbookBlogArtList, /MobileAPI3/EbookApp.svc/GetEbookCategoryList,
 * /MobileAPI3/EbookApp.svc/GetEbookKepubGoodsNo, /serial_check.asp, /projects/, /Fonts/, /files/, /covers/.
 */
public class StoreApi {
    /** The store's handlers of the running server (its catalogue, carts and app keys). */
    public static StoreHandlers handlers;

    public static void register(HttpServer server, ServerData data) {
        handlers = new StoreHandlers(new StoreCatalog(data), new StoreHandlers.Members() {
            @Override
            public StoreHandlers.Member byId(String id) {
                synchronized (data) {
                    ServerData.Account a = id == null ? null : data.accounts.get(id);
                    return a == null ? null : member(a);
                }
            }

            @Override
            public StoreHandlers.Member byNo(int memNo) {
                synchronized (data) {
                    ServerData.Account a = data.accountByNo(String.valueOf(memNo));
                    return a == null ? null : member(a);
                }
            }

            @Override
            public boolean owns(int memNo, String ebookCode) {
                synchronized (data) {
                    for (ServerData.Purchase p : data.purchases)
                        if (p.userNo.equals(String.valueOf(memNo)) && p.ebookCode.equals(ebookCode) && !"D".equals(p.statusCd))
                            return true;
                    return false;
                }
            }
        });
        handlers.register(server);
    }

    static StoreHandlers.Member member(ServerData.Account a) {
        int no;
        try { no = Integer.parseInt(a.userNo); } catch (NumberFormatException e) { no = -1; }
        return new StoreHandlers.Member(a.userId, a.password, no, a.name);
    }
}
