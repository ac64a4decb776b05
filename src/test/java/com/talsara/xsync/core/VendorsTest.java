package com.talsara.xsync.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.garvirio.crema.lunar.ui.PreIntroActivity;
import com.garvirio.crema.module.drm.lwd.DRMManager;
import com.garvirio.crema.module.drm.lwd.Talsara25DRMHelper;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Utils;
import com.talsara.drm.xsync.DRMZipFile;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class VendorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void xsync25BookIsRefusedByTheLicenceCheck() throws Exception {
        Robolectric.buildActivity(PreIntroActivity.class).setup(); // the launcher, which makes this device's id
        File book = tmp.newFile("book.epub");
        File out = new File(tmp.getRoot(), "out");

        DRMManager manager = new DRMManager();
        DRMZipFile zip = manager.openZipFile(book.getPath());
        assertNotNull(zip);
        assertFalse(manager.getLicense(zip, "P100"));

        assertNull(new Talsara25DRMHelper().unDrmFile("user", "sp", "cid", "P100", book.getPath(), out.getPath()));
        assertFalse(out.exists());
    }

    @Test
    public void einkRefreshRunsThroughEpdUtil() {
        Settings.System.putInt(context.getContentResolver(), "epd_refresh_page", 2);
        EpdUtil.getRefreshCount(context);
        View view = new View(context);
        EpdUtil.screenRefresh(view);
        EpdUtil.screenRefresh(view); // a full refresh every second page: one of these two
        ShadowBuild.setModel("CREMA-0640L"); // a model with a speaker, as the app finds it at start
        Utils.checkCrema();
        try {
            EpdUtil.ScreenRefreshNow(view); // through EpdController to a device with no e-ink controls
        } finally {
            Utils.isSound = false; // the flags are set once a process
        }

        long refreshes = shadowOf(context).getBroadcastIntents().stream()
                .map(Intent::getAction).filter("android.inno.refresh"::equals).count();
        assertEquals(1, refreshes);
    }
}
