package app.timetable;

/**
 * The input of one {@link DrawableRenderer} render. Options are the key of the renderer's cache, so
 * subclasses define equals and hashCode over the fields that change the result, and copy them.
 */
public abstract class RenderOptions<T> {

    /**
     * An independent copy, stored as cache key while the renderer keeps changing its own options.
     */
    public abstract RenderOptions<T> copy();

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();
}
