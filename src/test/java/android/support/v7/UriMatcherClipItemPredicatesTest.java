/*
 * Robolectric test that compares UriMatcherPredicate with androidx UriMatcherCompat.asPredicate on
 * a matching and a non-matching URI. It also checks that ClipItemPredicate applies the wrapped
 * java.util.function predicate to clip items.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriMatcherClipItemPredicatesTest {
    @Test
    public void matchersAndClipItemsDecideLikeTheLibrary() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // # matches one numeric path segment, so img/7 gives code 1 and video/7 stays NO_MATCH.
        matcher.addURI("media.example", "img/#", 1);
        UriMatcherPredicate images = new UriMatcherPredicate(matcher);
        for (String s : new String[] {"content://media.example/img/7", "content://media.example/video/7"}) {
            Uri uri = Uri.parse(s);
            assertEquals(UriMatcherCompat.asPredicate(matcher).test(uri), images.test(uri));
        }
        assertTrue(images.test(Uri.parse("content://media.example/img/7")));
        assertTrue(images.negate().test(Uri.parse("content://media.example/video/7")));

        java.util.function.Predicate<ClipData.Item> hasText = item -> item.getText() != null;
        ClipItemPredicate texts = new ClipItemPredicate(hasText);
        assertTrue(texts.test(new ClipData.Item("ciao")));
        // An item made from a URI has no text, so hasText is false.
        assertFalse(texts.test(new ClipData.Item(Uri.parse("content://media.example/img/7"))));
    }
}
