/*
 * Robolectric test that calls each of four helpers once and reads the result straight from the
 * framework object: the color mode on a Configuration, the content MIME types on an EditorInfo,
 * the display cutout mode on window layout params, and the errno carried by an ErrnoException.
 */
package android.support.v7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkHelpersTest {
    @Test
    public void helpersSetAndReadTheFrameworkFields() {
        Configuration configuration = new Configuration();
        ConfigurationHelper.setColorMode(configuration, Configuration.COLOR_MODE_HDR_YES);
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode);

        EditorInfo editorInfo = new EditorInfo();
        EditorInfoMimeTypes.setContentMimeTypes(editorInfo, new String[] {"image/png"});
        assertArrayEquals(new String[] {"image/png"}, editorInfo.contentMimeTypes);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        WindowLayoutParams.setLayoutInDisplayCutoutMode(params,
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                params.layoutInDisplayCutoutMode);

        // The exception is built with ENOENT, so getErrno must return that same constant.
        assertEquals(OsConstants.ENOENT, ErrnoExceptionCompat.getErrno(new ErrnoException("open", OsConstants.ENOENT)));
    }
}
