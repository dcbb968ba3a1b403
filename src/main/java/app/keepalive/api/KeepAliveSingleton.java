/*
 * Holds one shared KeepAliveSingleton in a volatile static field.
 */
package app.keepalive.api;

public interface KeepAliveSingleton {
    final class Holder {
        public static final Holder INSTANCE = new Holder();

        public static volatile KeepAliveSingleton instance;

    }
}
