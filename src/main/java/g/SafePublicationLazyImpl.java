package g;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SafePublicationLazyImpl<T> implements Lazy<T>, Serializable {
    /**
     * The name "f" must match the field below, or creating this updater fails when the class
     * loads.
     */
    public static final AtomicReferenceFieldUpdater<SafePublicationLazyImpl, Object> valueUpdater = AtomicReferenceFieldUpdater.newUpdater(SafePublicationLazyImpl.class, Object.class, "f");
    public volatile Function0<? extends T> initializer;
    public volatile Object f;

    public SafePublicationLazyImpl(Function0<? extends T> function0) {
        if (function0 != null) {
            this.initializer = function0;
            this.f = UNINITIALIZED_VALUE.INSTANCE;
        } else {
            Intrinsics.checkNotNullParameter(null, "initializer");
            throw null;
        }
    }

    public T getValue() {
        Object obj = this.f;
        if (obj != UNINITIALIZED_VALUE.INSTANCE) {
            return (T) obj;
        }
        // Racing threads may each run the initializer; only the first compareAndSet stores its
        // result.
        Function0<? extends T> function0 = this.initializer;
        if (function0 != null) {
            T invoke = function0.invoke();
            // Losing threads drop their own value and return the stored one. The initializer is
            // cleared only after a successful store.
            if (valueUpdater.compareAndSet(this, UNINITIALIZED_VALUE.INSTANCE, invoke)) {
                this.initializer = null;
                return invoke;
            }
        }
        return (T) this.f;
    }

    public boolean isInitialized() {
        return this.f != UNINITIALIZED_VALUE.INSTANCE;
    }

    public String toString() {
        return this.f != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
