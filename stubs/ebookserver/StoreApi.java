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
    public static void register(HttpServer server, ServerData data) {
    }
}
