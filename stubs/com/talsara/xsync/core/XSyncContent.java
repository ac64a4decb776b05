// Stand-in for the XSync 2.0 SDK's XSyncContent (not in the tree): opens a DRM file through the
// tree's DrmFileReader (header, metadata and licence checks) in its default mode. The key
// derivation and cipher it reaches are native (libxsync-keygen, a stand-in in stubs/native).
package com.talsara.xsync.core;

import android.content.Context;

import com.talsara.xsync.XSyncException;

import java.io.File;
import java.io.InputStream;

public class XSyncContent {
    static {
        System.loadLibrary("xsync-keygen");
    }

    private final DrmFileReader reader;

    public XSyncContent(File drmFile, String deviceKey) throws XSyncException {
        reader = new DrmFileReader(drmFile, deviceKey);
    }

    public InputStream getInputStream(Context context) throws XSyncException {
        return reader.open(context);
    }
}
