package core.lang.util.function;

/**
 * Stand-in for a utility library's supplier (outside code) whose get may throw.
 */
public interface ThrowingSupplier<T> {
    T get() throws Exception;
}
