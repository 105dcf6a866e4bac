/*
 * Checks which file URLs FileProvider agrees to share. Paths under the app's files and cache
 * folders pass and map to a content URI built from the provider's authority and a files prefix.
 * Neighbouring folders, paths that climb out with .. and non-file URLs are refused, and a refused
 * URL maps to null.
 */
package com.altero.pugpig.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.URLUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    @Test
    public void sharesOnlyFilesUnderTheAppsFolders() throws Exception {
        // Drops the provider's remembered roots so they are looked up again for this run's
        // folders, not kept from an earlier test.
        AppHost.forgetFileProviderRoots();
        File files = Application.context().getFilesDir();
        URL log = URLUtils.fileURLWithPath(new File(files, "Library/log.txt").getPath());
        assertTrue(FileProvider.canShareURL(log));
        assertTrue(FileProvider.canShareURL(URLUtils.fileURLWithPath(new File(Application.context().getCacheDir(), "a.png").getPath())));
        assertEquals("content://com.altero.pugpig.products.lib.fileprovider/files/Library/log.txt", FileProvider.externalUriForURL(log).toString());

        // This path shares the files folder's text as a prefix, so its refusal shows a matching
        // string prefix alone is not enough.
        URL sibling = URLUtils.fileURLWithPath(files.getPath() + "-other/a.txt");
        assertFalse(FileProvider.canShareURL(sibling));
        // A path that starts inside the files folder but climbs out through .. must still be
        // refused.
        assertFalse(FileProvider.canShareURL(URLUtils.fileURLWithPath(new File(files, "../secret.txt").getPath())));
        assertFalse(FileProvider.canShareURL(new URL("https://example.com/a.txt")));
        assertNull(FileProvider.externalUriForURL(sibling));
    }
}
