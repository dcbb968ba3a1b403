package g;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {
    public static final Companion Companion = new Companion(null);

    public static final class Failure implements Serializable {
        public final Throwable e;

        /**
         * A null throwable is rejected, so e is never null in a constructed Failure.
         */
        public Failure(Throwable exception) {
            if (exception != null) {
                this.e = exception;
            } else {
                Intrinsics.checkNotNullParameter(null, "exception");
                throw null;
            }
        }

        public boolean equals(Object obj) {
            return (obj instanceof Failure) && Intrinsics.areEqual(this.e, ((Failure) obj).e);
        }

        public int hashCode() {
            return this.e.hashCode();
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Failure(");
            sb.append(this.e);
            sb.append(')');
            return sb.toString();
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    /**
     * Success values are stored as they are; only Failure instances count as failures.
     */
    public static Object a(Object value) {
        return value;
    }

    /**
     * Returns null for every success value, including a null success.
     */
    public static final Throwable b(Object value) {
        Failure failure = value instanceof Failure ? (Failure) value : null;
        if (failure != null) {
            return failure.e;
        }
        return null;
    }

    /**
     * A success value that is itself a Failure reads as a failure here.
     */
    public static final boolean c(Object value) {
        return value instanceof Failure;
    }
}
