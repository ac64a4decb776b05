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
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.SdCardImport;
import com.garvirio.crema.lunar.ui.viewer.cpub.CremaCPUBActivity;
import com.garvirio.crema.lunar.ui.viewer.cpub.fragment.CremaCPUBMainFragment;
import com.garvirio.crema.lunar.ui.viewer.txt.CremaTXTActivity;
import com.garvirio.crema.lunar.ui.viewer.txt.fragment.CremaTXTMainFRagment;
import com.garvirio.crema.lunar.ui.viewer.txt.fragment.TextReader;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ebookserver.EbookServer;

/** The readers as a user reaches them: the book's cover on the bookshelf (MainActivity) opens its reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ViewersTest {

    private MainActivity main;
    private DBHelper db;
    private File dir;

    @Before
    public void setUp() throws Exception {
        EbookServer.start();
        Const.setDomain(EbookServer.address());
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).getNextStartedActivity(); // the tutorial of the first run
        dir = Files.createTempDirectory("own").toFile();
    }

    @After
    public void tearDown() {
        clear();
        EbookServer.stop();
    }

    /** The library keeps its database between tests: no one signed in, no book on the shelf. */
    private void clear() {
        for (UserInfo u : db.selectUserInfoList()) db.deleteUserInfo(u.storeId);
        for (BookInfo b : db.selectBookInfoAllList()) db.deleteBookInfo(b);
    }

    /** Presses the cover of the shelf's one book and builds the viewer activity the bookshelf started. */
    private <T extends Activity> ActivityController<T> open(Class<T> viewer) throws Exception {
        pressCover();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(viewer.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(viewer, started).setup();
    }

    private void pressCover() throws Exception {
        ListView shelf = main.findViewById(R.id.list_book);
        for (int i = 0; i < 200 && shelf.getAdapter().getCount() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shelf.getAdapter().getView(0, null, shelf).findViewById(R.id.grid_book_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(TextView v, String text) throws Exception {
        for (int i = 0; i < 200 && !v.getText().toString().startsWith(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(text, v.getText().toString().trim());
    }

    /** A ZIP of 3 pages of the user's own, added from the SD-card screen and opened from its cover. */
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
        SdCardImport.add(main, zip);
        ActivityController<CremaCPUBActivity> c = open(CremaCPUBActivity.class);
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

    /** The bookmark list is open when the viewer is re-created (a rotation): the viewer comes back with the book. */
    @Test
    public void comicRecreatedWithBookmarkListOpen() throws Exception {
        ActivityController<CremaCPUBActivity> c = openComic();
        c.get().findViewById(R.id.button_scraplist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.recreate();
        waitFor((TextView) c.get().findViewById(R.id.text_total_page), "3");
    }

    /** One bookmark deleted by its row's icon, then the rest by select all and delete. */
    @Test
    public void comicBookmarkDeletedByIconThenAllByEdit() throws Exception {
        CremaCPUBActivity a = openComic().get();
        CremaCPUBMainFragment f = (CremaCPUBMainFragment) a.getSupportFragmentManager().findFragmentByTag("CremaCPUBMainFragment");
        a.findViewById(R.id.button_bookmark).performClick();
        f.onNextPage();
        a.findViewById(R.id.button_bookmark).performClick();
        a.findViewById(R.id.button_scraplist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.list);

        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        a.findViewById(R.id.button_edit).performClick();
        a.findViewById(R.id.button_select_all).performClick();
        a.findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(CremaAlertBuilder.CREMA_POSITIVE_BUTTON).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_list).getVisibility());
    }

    /** The comic viewer is restored from its saved state, as after its process was stopped: the framework re-creates its screen. */
    @Test
    public void comicRestoredFromSavedState() throws Exception {
        ActivityController<CremaCPUBActivity> c = openComic();
        Bundle saved = new Bundle();
        c.pause().saveInstanceState(saved).stop();
        CremaCPUBActivity a = Robolectric.buildActivity(CremaCPUBActivity.class, c.getIntent()).setup(saved).get();
        waitFor((TextView) a.findViewById(R.id.text_total_page), "3");
    }

    @Test
    public void comicSavesLastPageOnExit() throws Exception {
        ActivityController<CremaCPUBActivity> c = openComic();
        String uniqueId = db.selectBookInfoAllList().get(0).uniqueId;
        CremaCPUBMainFragment f = (CremaCPUBMainFragment) c.get().getSupportFragmentManager().findFragmentByTag("CremaCPUBMainFragment");
        f.onNextPage();
        c.get().findViewById(R.id.button_move_bookshelf).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(c.get().isFinishing());
        BookInfo saved = db.selectBookInfoByuniqueId(uniqueId);
        assertEquals("2", saved.chapterNo);
        assertEquals("34", saved.lastReadPercent);
    }

    /** Puts a text file on the SD card and imports it, as the SD-card screen does. */
    private void importTxt(String name, byte[] content) throws Exception {
        File txt = new File(dir, name);
        FileOutputStream fo = new FileOutputStream(txt);
        fo.write(content);
        fo.close();
        SdCardImport.add(main, txt);
    }

    @Test
    public void txtInEucKrOpensAndPages() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            sb.append("한글 텍스트 줄 ").append(i).append('\n');
        }
        importTxt("book.txt", sb.toString().getBytes("EUC-KR"));
        String uniqueId = db.selectBookInfoAllList().get(0).uniqueId;
        ActivityController<CremaTXTActivity> c = open(CremaTXTActivity.class);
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
        assertEquals("1", db.selectBookInfoByuniqueId(uniqueId).chapterNo);
    }

    /** The text viewer is restored from its saved state, as after its process was stopped: the framework re-creates its screen. */
    @Test
    public void txtViewerRestoredFromSavedState() throws Exception {
        importTxt("restored.txt", "A line of text\n".getBytes("UTF-8"));
        ActivityController<CremaTXTActivity> c = open(CremaTXTActivity.class);
        Bundle saved = new Bundle();
        c.pause().saveInstanceState(saved).stop();
        CremaTXTActivity a = Robolectric.buildActivity(CremaTXTActivity.class, c.getIntent()).setup(saved).get();
        waitFor((TextView) a.findViewById(R.id.text_space_page), "/");
    }

    @Test
    public void expiredRentalIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_id)).setText("reader1");
        ((EditText) login.findViewById(R.id.edit_pw)).setText("pass1234");
        login.findViewById(R.id.layout_regist).performClick();
        for (int i = 0; i < 200 && CremaAccountManager.getInstance().getYes24UserInfo() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // hand-made: the app makes a purchased book's row only once its file downloads, and the licence service refuses every download
        File epub = new File(dir, "rent.epub");
        new FileOutputStream(epub).close();
        BookInfo b = new BookInfo();
        b.storeId = Const.STORE_CODES[0];
        b.userNo = EbookServer.data().accounts.get("reader1").userNo;
        b.ebookId = b.ebookCode = b.productCode = b.uniqueId = "1001";
        b.contentsType = "EPUB";
        b.saleType = "2";
        b.title = "Rental";
        b.savePath = epub.getPath();
        b.rentStartDate = "2020-01-01T00:00:00";
        b.rentEndDate = "2020-01-31T00:00:00";
        String stored = JHPreferenceManager.getInstance(main, "pref").getString("bookshelfId");
        b.bookshelfId = stored.isEmpty() ? db.selectBookShelfList("type = '1'").get(0).bookshelfId : stored;
        db.insertBookInfo(b);
        main.sendBroadcast(new Intent("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the sign-in started

        pressCover();

        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(main.getString(R.string.rent_date_over),
                shadowOf(alert).getMessage().toString());
    }

    /** A text in EUC-KR whose 512-byte blocks end inside a character opens in Korean. */
    @Test
    public void txtInEucKrSplitAtBlockEdgeOpens() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            sb.append("제 ").append(i).append(" 장 한글 텍스트 줄입니다.\n");
        }
        importTxt("chapters.txt", sb.toString().getBytes("EUC-KR"));
        CremaTXTActivity a = open(CremaTXTActivity.class).get();
        waitFor((TextView) a.findViewById(R.id.text_space_page), "/");
        TextReader reader = a.findViewById(R.id.TextReader);
        assertTrue(reader.getText().toString().startsWith("제 0 장 한글 텍스트 줄입니다.\n"));
    }

    @Test
    public void txtLightButtonOpensDisplaySettings() throws Exception {
        importTxt("light.txt", "A line of text\n".getBytes("UTF-8"));
        CremaTXTActivity a = open(CremaTXTActivity.class).get();

        a.findViewById(R.id.button_setting_lights).performClick();

        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}
