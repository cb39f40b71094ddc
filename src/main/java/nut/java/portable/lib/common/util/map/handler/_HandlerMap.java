/*
 * Builds _IMap instances by wrapping java.util maps in MapWrapper, through the one shared Factory
 * returned by factory(). synchronizedMapOf and unmodifiableMapOf cast their argument to MapWrapper
 * to reach the wrapped map, so they only accept maps built from MapWrapper. Both return views, so
 * writes made through the original wrapper stay visible.
 */
package nut.java.portable.lib.common.util.map.handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import nut.java.portable.lib.common.handler._Handler;
import nut.java.portable.lib.common.util.map.core.MapWrapper;
import nut.java.portable.lib.common.util.map.core._IMap;

/** Creates the library's maps. */
public abstract class _HandlerMap extends _Handler {
    private static final Factory FACTORY = new Factory();

    protected _HandlerMap() {
    }

    public static Factory factory() {
        return FACTORY;
    }

    public static final class Factory {

        private Factory() {
        }

        public <K, V> _IMap<K, V> newHashMap() {
            return new MapWrapper<>(new HashMap<>());
        }

        /** A map that keeps the insertion order of its keys. */
        public <K, V> _IMap<K, V> newLinkedHashMap() {
            return new MapWrapper<>(new LinkedHashMap<>());
        }

        public <K, V> _IMap<K, V> synchronizedMapOf(final _IMap<K, V> map) {
            // Calls on the returned map lock on the synchronized view, but the original wrapper
            // still reaches the same map without taking that lock.
            return new MapWrapper<>(Collections.synchronizedMap(((MapWrapper<K, V>) map).toJava()));
        }

        /** A read-only view of {@code map}. */
        public <K, V> _IMap<K, V> unmodifiableMapOf(final _IMap<K, V> map) {
            return new MapWrapper<>(Collections.unmodifiableMap(((MapWrapper<K, V>) map).toJava()));
        }
    }
}
