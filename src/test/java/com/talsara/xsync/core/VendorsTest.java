package com.talsara.xsync.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import com.garvirio.crema.module.drm.lwd.DRMManager;
import com.garvirio.crema.module.drm.lwd.Talsara25DRMHelper;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.xsync.XSyncException;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kr.co.evvitia.comm.TTSPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VendorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    /** An XSync 2.0 file: 32-byte header (prefix, version, cipher mode, metadata length) and metadata. */
    private File xsyncFile(String prefix) throws Exception {
        byte[] meta = "<MADRMCONTENT><META><SKIPOFFSET>0</SKIPOFFSET></META></MADRMCONTENT>".getBytes(StandardCharsets.US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(32 + meta.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(prefix.getBytes(StandardCharsets.US_ASCII)).put("02.00.01.00".getBytes(StandardCharsets.US_ASCII))
                .put(new byte[9]).putInt(meta.length).put(meta);
        File file = tmp.newFile();
        Files.write(file.toPath(), b.array());
        return file;
    }

    private long xsync20Refusal(File file) {
        try {
            new XSyncContent(file, "a1b2c3d4").getInputStream(context);
        } catch (XSyncException e) {
            return e.getErrorCode();
        }
        fail("opened");
        return 0;
    }

    @Test
    public void xsync20FileWithBadHeaderIsRefused() throws Exception {
        assertEquals(XSyncException.XDRM_ERR_NOTPROTECTED, xsync20Refusal(xsyncFile("NOTXSYNC")));
    }

    @Test
    public void xsync20FileForAnotherKeyIsRefusedAsInvalidDeviceKey() throws Exception {
        // metadata not encrypted for this device's key does not decrypt to <MADRMCONTENT>
        assertEquals(XSyncException.XDRM_INVALID_DEVICEKEY, xsync20Refusal(xsyncFile("XsYnCdRm")));
    }

    @Test
    public void xsync25BookIsRefusedByTheLicenceCheck() throws Exception {
        JHPreferenceManager.getInstance(context, "pref").setString("device_uuid", "a1b2-c3d4");
        DeviceUUID.generateUUID(context);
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
    public void ttsIsRefusedWithoutALicence() {
        // no wifi: the licence request that follows the refusal stops before it leaves the device
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        TTSPlayer tts = TTSPlayer.getTTSPlayer(context);
        assertNotEquals(0, tts.vtCheckLisense());
        assertFalse(tts.initTTS(true, false, false));
    }

    @Test
    public void einkRefreshRunsThroughEpdUtil() {
        Settings.System.putInt(context.getContentResolver(), "epd_refresh_page", 2);
        EpdUtil.getRefreshCount(context);
        View view = new View(context);
        EpdUtil.screenRefresh(view);
        EpdUtil.screenRefresh(view); // a full refresh every second page: one of these two
        Utils.isSound = true;
        EpdUtil.ScreenRefreshNow(view); // through EpdController to a device with no e-ink controls
        Utils.isSound = false;

        long refreshes = shadowOf(context).getBroadcastIntents().stream()
                .map(Intent::getAction).filter("android.inno.refresh"::equals).count();
        assertEquals(1, refreshes);
    }
}
