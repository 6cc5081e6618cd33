// Stands in for ElegantBus (cody.bus.ElegantBus): named in-process event channels.
package cody.bus;

import java.util.HashMap;
import java.util.Map;

public final class ElegantBus {
    private static final Map<String, LiveDataWrapper<?>> CHANNELS = new HashMap<>();

    private ElegantBus() {
    }

    public static LiveDataWrapper<Object> getDefault(String event) {
        return getDefault(event, Object.class);
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static synchronized <T> LiveDataWrapper<T> getDefault(String event, Class<T>... type) {
        return (LiveDataWrapper<T>) CHANNELS.computeIfAbsent(event, name -> new LiveDataWrapper<>());
    }
}
