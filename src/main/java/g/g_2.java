package g;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class g_2<A, B> implements Serializable {
    public final A e;
    public final B f;

    public g_2(A e, B f) {
        this.e = e;
        this.f = f;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        sb.append(this.e);
        sb.append(", ");
        sb.append(this.f);
        sb.append(')');
        return sb.toString();
    }

    public int hashCode() {
        A first = this.e;
        int i = 0;
        // Null components hash as 0, e.g. component hashes 1 and 2 give 1 * 31 + 2 = 33.
        int hashCode = ((first != null ? first.hashCode() : 0) * 31);
        B second = this.f;
        if (second != null) {
            i = second.hashCode();
        }
        return hashCode + i;
    }

    /**
     * True for the same reference, or for any g_2 whose two components compare equal through
     * Intrinsics.areEqual; the type parameters are not checked.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof g_2) {
                g_2 pair = (g_2) obj;
                if (Intrinsics.areEqual(this.e, pair.e) && Intrinsics.areEqual(this.f, pair.f)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
