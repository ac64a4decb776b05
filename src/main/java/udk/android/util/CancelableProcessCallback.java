package udk.android.util;

public interface CancelableProcessCallback<T, E> {
	void onSuccess(T result);

	void onCancel();
}
