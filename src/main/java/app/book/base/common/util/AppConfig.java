package app.book.base.common.util;

/**
 * The app's build settings that the library queries read.
 */
public class AppConfig {
	/** When set, the library leaves out the books of the filtered category (017001039). */
	public static boolean filterCategory = false;
}
