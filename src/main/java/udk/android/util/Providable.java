package udk.android.util;

public interface Providable<T> {
	T provide();
}
