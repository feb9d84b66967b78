/*
 * Checks that copying a raw image to the cache yields the URI of file-to-crop.jpg in the external
 * cache, holding the same bytes, and that a resource id of 0, which names no resource, gives an
 * empty string instead of throwing.
 */
package com.talrilio.wlp.gn1;

import android.net.Uri;

import com.talrilio.lib.helpers.FileHelper;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FileHelperTest extends AppTestBase {

    @Test
    public void cacheCopyReturnsTheFileUriOrEmptyOnFailure() throws Exception {
        Uri copy = Uri.parse(FileHelper.saveImageToCache(app, R.raw.wallpaper_01));
        assertEquals(new File(app.getExternalCacheDir(), "file-to-crop.jpg").getPath(), copy.getPath());
        assertArrayEquals(raw(R.raw.wallpaper_01), Files.readAllBytes(new File(copy.getPath()).toPath()));
        assertEquals("", FileHelper.saveImageToCache(app, 0));
    }
}
