package g;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class UnsafeLazyImpl<T> implements Lazy<T>, Serializable {
    public Function0<? extends T> initializer;
    public Object f;

    public UnsafeLazyImpl(Function0<? extends T> function0) {
        if (function0 != null) {
            this.initializer = function0;
            this.f = UNINITIALIZED_VALUE.INSTANCE;
        } else {
            Intrinsics.checkNotNullParameter(null, "initializer");
            throw null;
        }
    }

    /**
     * There is no locking, so this is for single-thread use. Concurrent callers may run the
     * initializer twice, and if it throws, the next call tries again.
     */
    public T getValue() {
        if (this.f == UNINITIALIZED_VALUE.INSTANCE) {
            Function0<? extends T> function0 = this.initializer;
            if (function0 != null) {
                this.f = function0.invoke();
                this.initializer = null;
            } else {
                Intrinsics.throwNpe();
                throw null;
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
