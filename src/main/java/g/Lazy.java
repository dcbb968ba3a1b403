package g;

/**
 * A value computed on first use; i, j and o are its forms.
 */
public interface Lazy<T> {
    T getValue();
}
