// Stand-in for the Facebook SDK entry point (com.facebook:facebook-core): no Facebook servers here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** First request code of the SDK's range (login = +0, share = +1). */
    public static final int REQUEST_CODE_OFFSET = 0xface;

    /** Nothing to set up without Facebook's servers. */
    public static void sdkInitialize(Context context) {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= REQUEST_CODE_OFFSET && requestCode < REQUEST_CODE_OFFSET + 100;
    }
}
