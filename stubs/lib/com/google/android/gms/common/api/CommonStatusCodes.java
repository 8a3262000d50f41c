// Stand-in for Google Play services' CommonStatusCodes (the codes the stand-ins use).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
