/*
 * Forwards a successful location settings check to an HMSLocationClient as a
 * LocationSettingsResponse.
 */
package android.support.v7;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.location.LocationSettingsResponse;
import com.zenvebex.proximity.location.HMSLocationClient;

public final class LocationSuccessListener implements OnSuccessListener {

    public final HMSLocationClient client;

    public LocationSuccessListener(HMSLocationClient client) {
        this.client = client;
    }

    public void onSuccess(Object obj) {
        // A task result of any other type throws ClassCastException here, before the client is
        // reached.
        this.client.locationSettingsSuccess((LocationSettingsResponse) obj);
    }
}
