package lib.core.common.tools;

/**
 * Told when the user agrees to rate the app.
 */
public interface RatingListener {
    void onRate();
}
