/*
 * Robolectric tests for default behaviour in androidx location and lifecycle types, and for the
 * HMS location client's availability flag. The first test checks three things: a batch of
 * locations reaches a listener that implements only the single-location callback; a
 * LifecycleRegistryOwner's registry comes back as the same instance; and an owner that supplies
 * only a factory yields empty creation extras. The second test feeds settings outcomes to
 * HMSLocationClient.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import android.location.Location;

import androidx.core.location.LocationListenerCompat;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LifecycleRegistryOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.huawei.hms.location.LocationSettingsResponse;
import com.zenvebex.proximity.location.HMSLocationClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifecycleLocationDefaultsTest {
    @Test
    @SuppressWarnings("deprecation")
    public void defaultsDeliverLocationsAndLifecycles() {
        final List<Location> heard = new ArrayList<>();
        // Only the single-location callback is overridden, so heard fills only through it, and the
        // equality below requires every location in order.
        LocationListenerCompat listener = new LocationListenerCompat() {
            @Override
            public void onLocationChanged(Location location) {
                heard.add(location);
            }
        };
        List<Location> batch = Arrays.asList(new Location("gps"), new Location("network"));
        rv.b(listener, batch);
        assertEquals(batch, heard);

        // createUnsafe skips the registry's main-thread checks.
        final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(new LifecycleOwner() {
            @Override
            public Lifecycle getLifecycle() {
                return null;
            }
        });
        assertSame(registry, LifecycleOwners.getLifecycle(new LifecycleRegistryOwner() {
            @Override
            public LifecycleRegistry getLifecycle() {
                return registry;
            }
        }));

        // getDefaultViewModelCreationExtras is not overridden, so the owner offers its default,
        // and assertSame requires that very CreationExtras.Empty instance.
        assertSame(CreationExtras.Empty.INSTANCE, nq.a(new HasDefaultViewModelProviderFactory() {
            @Override
            public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
                return new ViewModelProvider.NewInstanceFactory();
            }
        }));
    }

    @Test
    public void hmsSettingsOutcomeReachesTheLocationClient() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the client is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HMSLocationClient client = new HMSLocationClient(app);
        new LocationSuccessListener(client).onSuccess(new LocationSettingsResponse());
        assertTrue(client.isLocationAvailable());
        // A failure after a success must switch availability back to false, so the flag follows
        // the latest outcome.
        new LocationFailureListener(client).onFailure(new Exception("settings not satisfied"));
        assertFalse(client.isLocationAvailable());
    }
}
