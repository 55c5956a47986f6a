/*
 * Robolectric test that builds androidx IntentSanitizers from the predicate classes under test and
 * filters one VIEW intent twice. sanitizeByFiltering drops each part that no predicate allows
 * instead of throwing, so what survives shows which predicates accepted it.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.IntentSanitizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentSanitizerPredicatesTest {
    @Test
    @SuppressWarnings("unchecked")
    public void sanitizerKeepsWhatThePredicatesAllow() {
        // The intent carries an action, a content URI with authority media.example, a component in
        // package com.example.app and the type image/png.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media.example/img/1"));
        in.setComponent(new ComponentName("com.example.app", "com.example.app.Main"));
        in.setType("image/png");

        Intent out = new IntentSanitizer.Builder()
                .allowAction(new ws(Intent.ACTION_VIEW))
                .allowData(new UriAuthorityPredicate("media.example"))
                .allowComponent(new ComponentNamePredicate("com.example.app"))
                .allowType(new DataStringFilter().or(new ws("image/png")))
                .build()
                .sanitizeByFiltering(in);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(in.getData(), out.getData());
        assertEquals(in.getComponent(), out.getComponent());
        assertEquals("image/png", out.getType());

        // Same intent, but the data predicate names another authority, so the URI must be dropped.
        Intent denied = new IntentSanitizer.Builder()
                .allowAction(new StringSanitizerPredicate())
                .allowData(new UriAuthorityPredicate("other.example"))
                .allowComponent(new ComponentNamePredicate("com.example.app"))
                .build()
                .sanitizeByFiltering(in);
        // With the action and the data both rejected, the filtered intent keeps neither.
        assertNull(denied.getAction());
        assertNull(denied.getData());
    }
}
