package g;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class h<T> implements Serializable {
    public static final a e = new a(null);

    public static final class b implements Serializable {
        public final Throwable e;

        /**
         * A null throwable is rejected, so e is never null in a constructed b.
         */
        public b(Throwable exception) {
            if (exception != null) {
                this.e = exception;
            } else {
                Intrinsics.checkNotNullParameter(null, "exception");
                throw null;
            }
        }

        public boolean equals(Object obj) {
            return (obj instanceof b) && Intrinsics.areEqual(this.e, ((b) obj).e);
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

    public static final class a {
        public a(DefaultConstructorMarker marker) {
        }
    }

    /**
     * Success values are stored as they are; only b instances count as failures.
     */
    public static Object a(Object value) {
        return value;
    }

    /**
     * Returns null for every success value, including a null success.
     */
    public static final Throwable b(Object value) {
        b failure = value instanceof b ? (b) value : null;
        if (failure != null) {
            return failure.e;
        }
        return null;
    }

    /**
     * A success value that is itself a b reads as a failure here.
     */
    public static final boolean c(Object value) {
        return value instanceof b;
    }
}
