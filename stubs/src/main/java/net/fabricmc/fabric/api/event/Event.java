// Stand-in for Fabric API's Event: keeps the registered callbacks.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {
    public final List<T> callbacks = new ArrayList<>();
    public void register(T callback) { callbacks.add(callback); }
}
