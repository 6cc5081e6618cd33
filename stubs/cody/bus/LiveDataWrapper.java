// Stands in for ElegantBus' channel (cody.bus.LiveDataWrapper): main-thread, lifecycle-bound, not sticky.
package cody.bus;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public final class LiveDataWrapper<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final MutableLiveData<T> liveData = new MutableLiveData<>();
    private int version;

    public void post(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            set(value);
        } else {
            MAIN.post(() -> set(value));
        }
    }

    private void set(T value) {
        version++;
        liveData.setValue(value);
    }

    public void observe(LifecycleOwner owner, ObserverWrapper<T> observer) {
        int subscribed = version;
        liveData.observe(owner, new Observer<T>() {
            private int seen = subscribed;

            @Override
            public void onChanged(T value) {
                if (version > seen) {
                    seen = version;
                    observer.onChanged(value);
                }
            }
        });
    }
}
