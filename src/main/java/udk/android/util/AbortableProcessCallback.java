package udk.android.util;

/**
 * A ProcessCallback whose process the user may also abort.
 */
public interface AbortableProcessCallback<T, E, A> extends ProcessCallback<T, E> {
	void onAbort(A reason);
}
