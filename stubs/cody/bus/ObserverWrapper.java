// Stands in for ElegantBus' observer (cody.bus.ObserverWrapper).
package cody.bus;

public abstract class ObserverWrapper<T> {
    public abstract void onChanged(T value);
}
