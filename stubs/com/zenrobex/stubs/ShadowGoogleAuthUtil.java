// Stand-in for Google's token service: GoogleAuthUtil.getToken needs Google Play services, which
// no machine here has, so under Robolectric (named in robolectric.properties) this shadow answers
// it with a token made from the account and the scope. It is not a real OAuth token.
package com.zenrobex.stubs;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleAuthUtil.class, isInAndroidSdk = false)
public class ShadowGoogleAuthUtil {
    @Implementation
    protected static String getToken(Context context, String accountName, String scope) {
        return "stand-in-token:" + accountName + ":" + scope;
    }
}
