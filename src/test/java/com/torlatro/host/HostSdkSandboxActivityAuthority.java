package com.torlatro.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** LocalActivityManager asks this on SDK 35; no activity of the app is a sandbox activity. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class HostSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, so LocalActivityManager starts the tab activities as ordinary ones.
        return false;
    }
}
