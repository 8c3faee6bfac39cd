package app.timetable;

/**
 * Renders its current {@link RenderOptions} into an object (a Drawable or a span). With a
 * {@link DataCache} set, equal options give the once rendered object again.
 */
public abstract class DrawableRenderer {

    private DataCache<Object> cache;

    public final void setCache(DataCache<Object> cache) {
        this.cache = cache;
    }

    public abstract RenderOptions getOptions();

    protected abstract Object render(RenderOptions renderOptions);

    public final Object build() {
        final RenderOptions options = getOptions();
        if (cache != null) {
            Object cached = cache.get(options);
            if (cached != null) {
                return cached;
            }
        }
        Object result = render(options);
        if (cache != null && result != null) {
            cache.put(options.copy(), result);
        }
        return result;
    }
}
