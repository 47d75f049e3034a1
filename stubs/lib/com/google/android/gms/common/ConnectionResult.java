// Stand-in for Google Play services (not served here): why a connection failed. The stand-in's
// client never fails, so it carries no message.
package com.google.android.gms.common;

public class ConnectionResult {

    public String getErrorMessage() {
        return null;
    }
}
