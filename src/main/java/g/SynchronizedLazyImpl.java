package g;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    public Function0<? extends T> initializer;
    public final Object lock;
    public volatile Object f;

    public SynchronizedLazyImpl(Function0 function0, Object obj, int mask) {
        // When bit 2 of mask is set, obj is discarded, e.g. mask = 2 locks on this.
        obj = (mask & 2) != 0 ? null : obj;
        if (function0 != null) {
            this.initializer = function0;
            this.f = UNINITIALIZED_VALUE.INSTANCE;
            // The lock is the given obj, or this when none is given.
            this.lock = obj == null ? this : obj;
        } else {
            Intrinsics.checkNotNullParameter(null, "initializer");
            throw null;
        }
    }

    public T getValue() {
        Object value = this.f;
        if (value != UNINITIALIZED_VALUE.INSTANCE) {
            return (T) value;
        }
        // f is checked again under the lock, so the initializer runs at most once.
        synchronized (this.lock) {
            Object obj = this.f;
            if (obj == UNINITIALIZED_VALUE.INSTANCE) {
                Function0<? extends T> function0 = this.initializer;
                if (function0 != null) {
                    // If invoke throws, f stays uninitialized and the initializer is kept, so a
                    // later call retries.
                    obj = function0.invoke();
                    this.f = obj;
                    this.initializer = null;
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            return (T) obj;
        }
    }

    public boolean isInitialized() {
        return this.f != UNINITIALIZED_VALUE.INSTANCE;
    }

    public String toString() {
        return this.f != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
