package app.bookshelf;

/**
 * Marker interface that declares no methods.
 */
public interface BookShelfObserver{
}
