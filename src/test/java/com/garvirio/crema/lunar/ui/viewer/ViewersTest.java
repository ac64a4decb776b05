package com.garvirio.crema.lunar.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.viewer.cpub.CremaCPUBActivity;
import com.garvirio.crema.lunar.ui.viewer.cpub.fragment.CremaCPUBMainFragment;
import com.garvirio.crema.lunar.ui.viewer.txt.CremaTXTActivity;
import com.garvirio.crema.lunar.ui.viewer.txt.fragment.CremaTXTMainFRagment;
import com.garvirio.crema.lunar.ui.viewer.txt.fragment.TextReader;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.ebook.einkstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The readers as the bookshelf opens them: ViewerRunner.run(activity, book). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ViewersTest {

    private CremaActivity shelf;
    private DBHelper db;
    private File dir;

    @Before
    public void setUp() {
        shelf = Robolectric.buildActivity(CremaActivity.class).setup().get();
        db = DBHelper.getInstance(shelf);
        dir = shelf.getFilesDir();
    }

    private BookInfo book(String type, String path) {
        BookInfo b = new BookInfo();
        b.storeId = Const.STORE_CODES[5];
        b.userNo = "0";
        b.ebookId = type + "1";
        b.ebookCode = type + "1";
        b.productCode = type + "1";
        b.uniqueId = type + "1";
        b.contentsType = type;
        b.saleType = "1";
        b.drmType = "0";
        b.title = "t-" + type;
        b.chapterNo = "";
        b.savePath = path;
        db.insertBookInfo(b);
        return b;
    }

    /** Runs the book from the shelf and builds the viewer activity the runner started. */
    private <T extends Activity> ActivityController<T> open(Class<T> viewer, BookInfo b) {
        ViewerRunner.run(shelf, b);
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(viewer.getName(), started.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(viewer, started).setup();
        return c;
    }

    private void waitFor(TextView v, String text) throws Exception {
        for (int i = 0; i < 200 && !v.getText().toString().startsWith(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(text, v.getText().toString().trim());
    }

    /** A ZIP of 3 pages, unpacked as the SD-card import does, then opened as a USER_ZIP book. */
    private ActivityController<CremaCPUBActivity> openComic() throws Exception {
        File zip = new File(dir, "comic.zip");
        ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zip));
        for (int i = 1; i <= 3; i++) {
            Bitmap bm = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            bm.eraseColor(Color.rgb(80 * i, 0, 0));
            zo.putNextEntry(new ZipEntry("p0" + i + ".png"));
            bm.compress(Bitmap.CompressFormat.PNG, 100, zo);
            zo.closeEntry();
        }
        zo.close();
        File out = new File(dir, "comic");
        out.mkdirs();
        ZipInputStream zi = new ZipInputStream(new FileInputStream(zip));
        for (ZipEntry e; (e = zi.getNextEntry()) != null; ) {
            FileOutputStream fo = new FileOutputStream(new File(out, e.getName()));
            zi.transferTo(fo);
            fo.close();
        }
        zi.close();
        ActivityController<CremaCPUBActivity> c = open(CremaCPUBActivity.class, book("USER_ZIP", out.getPath()));
        waitFor((TextView) c.get().findViewById(R.id.text_total_page), "3");
        return c;
    }

    @Test
    public void comicOpensPagesAndListsBookmark() throws Exception {
        CremaCPUBActivity a = openComic().get();
        CremaCPUBMainFragment f = (CremaCPUBMainFragment) a.getSupportFragmentManager().findFragmentByTag("CremaCPUBMainFragment");
        TextView current = a.findViewById(R.id.text_current_page);
        assertEquals("1", current.getText().toString().trim());

        f.onNextPage();
        assertEquals("2", current.getText().toString().trim());
        a.findViewById(R.id.button_undo).performClick();
        assertEquals("1", current.getText().toString().trim());
        a.findViewById(R.id.button_redo).performClick();
        assertEquals("2", current.getText().toString().trim());

        a.findViewById(R.id.button_bookmark).performClick();
        a.findViewById(R.id.button_scraplist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        TextView pageNo = list.getAdapter().getView(0, null, list).findViewById(R.id.page_no);
        assertEquals("2p", pageNo.getText().toString());
    }

    @Test
    public void comicSavesLastPageOnExit() throws Exception {
        ActivityController<CremaCPUBActivity> c = openComic();
        CremaCPUBMainFragment f = (CremaCPUBMainFragment) c.get().getSupportFragmentManager().findFragmentByTag("CremaCPUBMainFragment");
        f.onNextPage();
        c.get().findViewById(R.id.button_move_bookshelf).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(c.get().isFinishing());
        BookInfo saved = db.selectBookInfoByuniqueId("USER_ZIP1");
        assertEquals("2", saved.chapterNo);
        assertEquals("34", saved.lastReadPercent);
    }

    @Test
    public void txtInEucKrOpensAndPages() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            sb.append("한글 텍스트 줄 ").append(i).append('\n');
        }
        File txt = new File(dir, "book.txt");
        FileOutputStream fo = new FileOutputStream(txt);
        fo.write(sb.toString().getBytes("EUC-KR"));
        fo.close();

        ActivityController<CremaTXTActivity> c = open(CremaTXTActivity.class, book("USER_TXT", txt.getPath()));
        CremaTXTActivity a = c.get();
        waitFor((TextView) a.findViewById(R.id.text_space_page), "/");
        TextReader reader = a.findViewById(R.id.TextReader);
        assertTrue(reader.getText().toString().startsWith("한글 텍스트 줄 0\n한글 텍스트 줄 1\n"));
        assertTrue(reader.getPageTotal() > 1);

        CremaTXTMainFRagment f = (CremaTXTMainFRagment) a.getSupportFragmentManager()
                .findFragmentByTag(CremaTXTMainFRagment.class.getSimpleName());
        f.onNextPage();
        assertEquals(1, reader.getPageCurrent());
        assertEquals("2", ((TextView) a.findViewById(R.id.text_current_page)).getText().toString());
        assertEquals("1", db.selectBookInfoByuniqueId("USER_TXT1").chapterNo);
    }

    @Test
    public void expiredRentalIsRefused() throws Exception {
        CremaAccountManager.getInstance().setDBHelper(db);
        CremaAccountManager.getInstance().setUser(Const.STORE_CODES[0], "reader", "77", "pw", "Y");
        File epub = new File(dir, "rent.epub");
        new FileOutputStream(epub).close();
        BookInfo b = book("EPUB", epub.getPath());
        b.storeId = Const.STORE_CODES[0];
        b.userNo = "77";
        b.saleType = "2";
        b.rentStartDate = "2020-01-01T00:00:00";
        b.rentEndDate = "2020-01-31T00:00:00";

        ViewerRunner.run(shelf, b);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(shelf).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(shelf.getString(R.string.rent_date_over),
                shadowOf(alert).getMessage().toString());
    }
}
