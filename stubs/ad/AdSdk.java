// Plain stand-in for the ad SDK that App.initKuaiShou starts (a service not rebuilt here): it shows no ads.
package ad;

import android.content.Context;

public final class AdSdk {
    private AdSdk() { }

    public static void init(Context context) { }
}
