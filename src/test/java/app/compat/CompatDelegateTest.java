/*
 * Checks two parts of CompatDelegate: which subtitle decoder it builds for a sample MIME type, and
 * how createDecoderConfig chooses between the version and the flag a ModuleLoader reports. Each
 * format has only its sample MIME type set. Each loader is anonymous and returns fixed numbers, so
 * every case follows from those two values alone.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.codec.DecoderConfig;
import app.speedtest.util.ModuleLoader;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.webvtt.Mp4WebvttDecoder;
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text-decoder factory and the module version policy. */
@RunWith(RobolectricTestRunner.class)
public class CompatDelegateTest {

    static Format format(String mimeType) {
        return new Format.Builder().setSampleMimeType(mimeType).build();
    }

    @Test
    public void webVttTypesGetTheirDecoders() {
        CompatDelegate delegate = new CompatDelegate();
        SubtitleDecoder plain = delegate.createTextDecoder(format("text/vtt"));
        SubtitleDecoder mp4 = delegate.createTextDecoder(format("application/x-mp4-vtt"));
        assertTrue(plain instanceof WebvttDecoder);
        assertTrue(mp4 instanceof Mp4WebvttDecoder);
        assertTrue(delegate.isTextSubtitle(format("application/x-mp4-vtt")));
        assertFalse(delegate.isTextSubtitle(format("video/avc")));
        // An unsupported type such as video/avc must raise IllegalArgumentException; reaching the
        // next line means it was accepted.
        try {
            delegate.createTextDecoder(format("video/avc"));
            throw new AssertionError("unsupported type accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    static ModuleLoader loader(int version, int flag) {
        return new ModuleLoader() {
            @Override public int getModuleVersion(Context context, String name) { return version; }
            @Override public int getModuleFlag(Context context, String name, boolean v) { return flag; }
        };
    }

    @Test
    public void versionPolicyPrefersTheFlagWhenItIsNotOlder() {
        Context context = RuntimeEnvironment.getApplication();
        CompatDelegate delegate = new CompatDelegate();
        // Equal version and flag (3, 3) gives 1, a version newer than the flag (5, 3) gives -1,
        // and both zero gives 0.
        assertEquals(1, delegate.createDecoderConfig(context, "m", loader(3, 3)).result);
        assertEquals(-1, delegate.createDecoderConfig(context, "m", loader(5, 3)).result);
        assertEquals(0, delegate.createDecoderConfig(context, "m", loader(0, 0)).result);
        // With the constructor argument 26 the loader's version no longer decides: (9, 4) gives 1
        // rather than -1, and the config's version is 0.
        DecoderConfig flagOnly = new CompatDelegate(26).createDecoderConfig(context, "m", loader(9, 4));
        assertEquals(1, flagOnly.result);
        assertEquals(0, flagOnly.version);
    }
}
