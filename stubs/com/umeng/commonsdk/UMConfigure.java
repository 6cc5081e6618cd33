// Plain stand-in for the Umeng SDK's set-up call (App.initUmeng); the share stand-in needs no set-up.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    private UMConfigure() { }

    public static void init(Context context) { }
}
