// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError, because the Ads SDK's public classes
// (play-services-ads-api) aren't served here.
package com.google.android.gms.ads;

public final class LoadAdError {
    /** AdRequest.ERROR_CODE_NO_FILL of the real SDK. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\", \"Domain\": \"" + domain + "\" }";
    }
}
