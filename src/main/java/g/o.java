package g;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class o<T> implements Lazy<T>, Serializable {
    public Function0<? extends T> e;
    public Object f;

    public o(Function0<? extends T> function0) {
        if (function0 != null) {
            this.e = function0;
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
            Function0<? extends T> function0 = this.e;
            if (function0 != null) {
                this.f = function0.invoke();
                this.e = null;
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
