/*
 * Implements OnFailureListener by passing each failure's exception unchanged to the held
 * HMSLocationClient's locationSettingsFailure method.
 */
package android.support.v7;

import com.huawei.hmf.tasks.OnFailureListener;
import com.zenvebex.proximity.location.HMSLocationClient;

public final class LocationFailureListener implements OnFailureListener {
    /**
     * Set once in the constructor; if it is null, onFailure throws NullPointerException.
     */
    public final HMSLocationClient locationClient;

    public LocationFailureListener(HMSLocationClient locationClient) {
        this.locationClient = locationClient;
    }

    public void onFailure(Exception e) {
        this.locationClient.locationSettingsFailure(e);
    }
}
