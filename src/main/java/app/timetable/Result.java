package app.timetable;

/**
 * The outcome of a background job: a value or the error that prevented it.
 */
public final class Result<E, V> {

    private final E error;
    private final V value;

    private Result(E error, V value) {
        this.error = error;
        this.value = value;
    }

    public static <E, V> Result<E, V> success(V value) {
        return new Result<>(null, value);
    }

    public static <E, V> Result<E, V> failure(E error) {
        return new Result<>(error, null);
    }

    public boolean isFailure() {
        return error != null;
    }

    public E getError() {
        return error;
    }

    public V getValue() {
        return value;
    }
}
