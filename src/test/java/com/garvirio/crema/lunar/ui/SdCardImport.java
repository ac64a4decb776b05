package com.garvirio.crema.lunar.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.quavolio.ebook.einkstore.R;
import org.robolectric.shadows.ShadowStatFs;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/** Adds files to the library as a user does: copied to the SD card, ticked on the bookshelf's SD-card screen, added, closed. */
public final class SdCardImport {

    public static void add(MainActivity shelf, File... files) throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowStatFs.registerStats(sdcard, 100000, 100000, 100000);
        Set<String> names = new HashSet<>();
        for (File f : files) {
            Files.copy(f.toPath(), new File(sdcard, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            names.add(f.getName());
        }
        int before = shelf.getDBHelper().selectUserBook().size();
        shelf.findViewById(R.id.button_sd).performClick();
        idle();
        View sd = shelf.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ListView list = sd.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) { // the rows on screen after the layout pass
            View row = list.getChildAt(i), check = row.findViewById(R.id.button_check);
            if (check.isShown() && names.remove(((TextView) row.findViewById(R.id.text_filename)).getText().toString().replace('\u00A0', ' ')))
                check.performClick();
        }
        assertTrue("not shown to tick on the SD-card screen: " + names, names.isEmpty());
        sd.findViewById(R.id.button_add_book).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (shelf.getDBHelper().selectUserBook().size() < before + files.length) {
            assertTrue("import timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
        sd.findViewById(R.id.button_close).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
