package udk.android.multiplay.nojoin;

/**
 * A received command that does not start with the valid code.
 */
final class NojoinUnvalidCommandException extends RuntimeException {

	NojoinUnvalidCommandException(String message) {
		super(message);
	}
}
