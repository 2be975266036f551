/*
 * Checks that InstallationId writes its 36-character id to the INSTALLATION file in app files,
 * returns the same id on every call, and leaves the file untouched after the first write.
 */
package com.evrarel.frame.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InstallationIdTest {

    @Test
    public void idIsStableAndWrittenOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String id = InstallationId.getInstallationId(context);
        File file = new File(context.getFilesDir(), "INSTALLATION");
        assertEquals(36, id.length());
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
        // The file's modification time is recorded, so an equal time after the second call shows
        // the file was not written again.
        long written = file.lastModified();
        assertEquals(id, InstallationId.getInstallationId(context));
        assertEquals(written, file.lastModified());
    }
}
