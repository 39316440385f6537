package com.dratatix.smartx2;

import java.io.File;

// Test-only application (robolectric.properties): Robolectric leaves ApplicationInfo.nativeLibraryDir null, and
// Fresco's SoLoader reads that folder when Fresco is initialised; a device fills it in.
public class TestGlobal extends Global {
    @Override
    public void onCreate() {
        File lib = new File(getFilesDir().getParentFile(), "lib");
        lib.mkdirs();
        // Set before super.onCreate, where Fresco gets initialised.
        getApplicationInfo().nativeLibraryDir = lib.getPath();
        super.onCreate();
    }
}
