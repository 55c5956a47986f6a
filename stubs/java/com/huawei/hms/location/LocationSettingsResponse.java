// Stand-in for Huawei HMS Location Kit's com.huawei.hms.location.LocationSettingsResponse, because Huawei's
// artifacts aren't served here. The code only passes it on.
package com.huawei.hms.location;

public class LocationSettingsResponse {
}
