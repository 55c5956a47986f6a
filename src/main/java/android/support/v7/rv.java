/*
 * Static helpers that take a LocationListenerCompat as their first argument. b replays a list of
 * locations to the listener one at a time, in list order. a, c, d and e have empty bodies: they
 * ignore every argument and have no effect on the listener. The class keeps no state, so calls may
 * come in any order.
 */
package android.support.v7;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.location.LocationListenerCompat;

import java.util.List;

public final class rv {
    /**
     * Calls onLocationChanged once per element, in list order; an empty list makes no call.
     */
    public static void b(LocationListenerCompat locationListenerCompat, @NonNull List list) {
        // The size is read once before the loop, so the loop assumes the list keeps that size
        // while the listener runs.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Each element is cast to Location, so an element of any other type throws
            // ClassCastException at that index, after the earlier elements were already delivered.
            locationListenerCompat.onLocationChanged((Location) list.get(i));
        }
    }

    /**
     * Empty body, so the listener never sees this int; the same holds for c, d and e with their
     * arguments.
     */
    public static void a(LocationListenerCompat locationListenerCompat, int i) {
    }

    public static void c(LocationListenerCompat locationListenerCompat, @NonNull String str) {
    }

    public static void d(LocationListenerCompat locationListenerCompat, @NonNull String str) {
    }

    public static void e(LocationListenerCompat locationListenerCompat, @NonNull String str, int i, @Nullable Bundle bundle) {
    }
}
