// Plain stand-in for the push SDK that App.initPush starts (a service not rebuilt here): it registers nothing.
package push;

import android.content.Context;

public final class PushClient {
    private PushClient() { }

    public static void register(Context context) { }
}
