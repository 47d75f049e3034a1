// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): app events are not sent anywhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
