package udk.android.util;

public interface Workable<T> {
	void work(T t);
}
