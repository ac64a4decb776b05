package udk.android.util;

/**
 * The end of a background process: its result, or what failed.
 */
public interface ProcessCallback<T, E> {
	void onSuccess(T result);

	void onFailure(E error);
}
