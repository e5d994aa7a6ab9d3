package com.valletra;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * API 35's ActivityThread.performLaunchActivity (reached by LocalActivityManager.startActivity via
 * ActivityThread.startActivityNow) asks SdkSandboxActivityAuthority whether the intent targets the
 * SDK sandbox, passing ActivityThread.mSystemContext (null under Robolectric) and, through it,
 * IPackageManager.getSdkSandboxPackageName (unsupported by Robolectric's IPackageManager proxy).
 * An app never targets the SDK sandbox, so the answer is always "no".
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
