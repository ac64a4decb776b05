/*
 * Static helpers that build and launch Android intents: they open, share and view files, send text
 * and email, open links and store pages, launch other apps, and toggle the fullscreen and
 * immersive window flags. File URIs all go through toShareableUri, which lets the app plug in its
 * own URI provider via MAKE_URI_LISTENER. Most launchers catch and log failures instead of
 * throwing. The view helpers first check that some activity can handle the intent.
 */
package udk.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class ActivityUtil {
	public static final String ANDROID_EXEC_URL_SCHEME = "androidExec"; 
	
	/**
	 * An optional hook set by the app. When it is null, or when it returns null, a plain file URI
	 * is used instead.
	 */
	public static MakeUriListener MAKE_URI_LISTENER;
	
	public interface MakeUriListener {
		Uri getUriForFile(File file);
	}
	
	private static Uri toShareableUri(File file) {
		
		Uri uri = null;
		if(MAKE_URI_LISTENER != null) {
			
			uri = MAKE_URI_LISTENER.getUriForFile(file);
		}
		
		if(uri == null) {
			
			uri = Uri.fromFile(file);
		}
		
		return uri;
	}
	
	/**
	 * Starts an explicit component. Every Throwable, including a missing activity, is only logged.
	 */
	public static void execute(Context context, String action, String targetPackage, String targetClass) {
		
		try {
			
			Intent intent = new Intent(action);
			intent.setComponent(new ComponentName(targetPackage, targetClass));
			context.startActivity(intent);
		} catch (Throwable th) {
			
			LogUtil.e(th);
		}
	}
	
	public static String getImagePathFromUri(Activity activity, Uri uri) {
		
		String imagePath;
		String[] projection = { MediaStore.Images.Media.DATA };
		// Returns null when the query yields no cursor, no DATA column or no rows; otherwise it
		// returns the first row's value.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if(cursor == null)
			return null;
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if(column_index < 0 || !cursor.moveToFirst())
			return null;
		imagePath = cursor.getString(column_index);
		return imagePath;
	}

	public static Intent getIntentForColorDict(String word, int floatDictHeight, int floatDictMargin) {
		
		// Builds a search request for an external dictionary app, shown as a floating window at
		// the bottom with the same margin on all four sides. The caller must launch it.
		Intent colorDictIntent = new Intent("colordict.intent.action.SEARCH");
		colorDictIntent.putExtra("EXTRA_QUERY", word);
		colorDictIntent.putExtra("EXTRA_FULLSCREEN", false);

		colorDictIntent.putExtra("EXTRA_HEIGHT", floatDictHeight);
		colorDictIntent.putExtra("EXTRA_GRAVITY", Gravity.BOTTOM);
		colorDictIntent.putExtra("EXTRA_MARGIN_LEFT", floatDictMargin);
		colorDictIntent.putExtra("EXTRA_MARGIN_TOP", floatDictMargin);
		colorDictIntent.putExtra("EXTRA_MARGIN_RIGHT", floatDictMargin);
		colorDictIntent.putExtra("EXTRA_MARGIN_BOTTOM", floatDictMargin);

		return colorDictIntent;
	}

	public static Intent getIntentForMarket(String packageName) {
		
		// Only builds the intent; nothing checks that a store app can handle it.
		Uri uri = Uri.parse("market://details?id=" + packageName);
		
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * @param mimeType If conetent-type is specified, use it. Otherwise, guess the type via extension of <code>file</code>.
	 */
	public static Intent getUsableViewIntent(Context context, File file, String mimeType) {
		
		if(AssignChecker.isEmpty(mimeType))
			mimeType = AndroidFileUtil.guessMimeType(file);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		intent.setDataAndType(toShareableUri(file), mimeType);
		
		// Returns null rather than an intent that no activity could handle, so callers can fall
		// back to something else.
		return isIntentAvailable(context, intent) ? intent : null;
	}

	public static boolean isFullScreen(Activity activity) {
		
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		
		// Only activities that accept CATEGORY_DEFAULT count, which is the set an implicit
		// startActivity chooses from.
		return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	public static boolean isPackageExisted(Context context, String targetPackage, int oldestAcceptedVersion) {
		
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage)) {
				// True if the package is installed at the given version code or newer; an older
				// installed version yields false.
				if (packageInfo.versionCode >= oldestAcceptedVersion)
					return true;
			}
		}
		return false;
	}
	
	@SuppressLint("NewApi")
	public static boolean isSystemUIimmersiveModeForSDK19(Activity activity) {
		
		// The immersive flag does not exist before API 19, so older devices always report false.
		if (Build.VERSION.SDK_INT < 19)
			return false;
		
		View decorView = activity.getWindow().getDecorView();
		return (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0;
	}

	public static boolean launchApplication(Context context, String targetPackage) {
		
		PackageManager manager = context.getPackageManager();
		Intent intent;
		boolean success = false;

		try {
			intent = manager.getLaunchIntentForPackage(targetPackage);
			// Null means the package is missing or has no launcher entry, and false is returned
			// without logging anything.
			if (intent != null) {
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(intent);
				success = true;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return success;
	}
	
	/**
	 * @param destinationURL URL of destination.
	 * @param errorMessage good to be translated in advance.
	 */
	public static void navigateLinkedURL(Context context, String destinationURL, String errorMessage) {
		
		try {
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destinationURL));
			
			context.startActivity(intent);
		} catch (Exception e) {
			
			LogUtil.e("## THREATED ERROR " + e.getMessage(), e);
			
			try {
				
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + destinationURL)));
				return;
			} catch(Exception e1) {
				
				LogUtil.e(e1);
			}
			
			// The toast appears only when both attempts failed.
			if(AssignChecker.isAssigned(errorMessage))
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * If invalid URI, this method does nothing.
	 */
	public static void parseAndExecuteAURL(Context context, String androidExecURL) {
		
		// Extract parameters.
		String params = RegexUtil.findFirst(androidExecURL, ANDROID_EXEC_URL_SCHEME + "\\[(.+?)\\]", 1);
		// params is the text between the first "androidExec[" and the next "]"; without it nothing
		// happens.
		if(AssignChecker.isEmpty(params)) // Invalid URI.
			return; 

		String action = RegexUtil.findParameterValue(params, "action");
		String targetPackage = RegexUtil.findParameterValue(params, "package");
		String targetClass = RegexUtil.findParameterValue(params, "class");

		if(AssignChecker.isEmpty(new String[] { action, targetPackage, targetClass })) // Invalid URI.
			return;
		
		// Reached only when the check on action, package and class passes; execute logs rather
		// than throws if the start fails.
		execute(context, action, targetPackage, targetClass);
	}
	
	public static void sendBinaryFile(Context context, File file) {

		try {
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, toShareableUri(file));
			intent.setType("application/*");
			
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void sendEmail(Context context,
			String[] receipientAddresses, String subject, String bodyText) {

		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// This MIME type limits the chooser to apps that handle email messages.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, receipientAddresses);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, bodyText);

			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	public static void sendImageFile(Context context, File file) {

		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, toShareableUri(file));
			intent.setType("image/*");
			
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	public static void sendPlainText(Context context, String text) {
		
		try {
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setType("text/plain");
			
			context.startActivity(intent);
		} catch(Exception e) {
			
			LogUtil.e(e);
		}
	}

	public static void setFullScreen(Activity activity, boolean enabled) {
		
		Window window = activity.getWindow();
		
		if(enabled) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	@SuppressLint("NewApi")
	public static void setSystemUIimmersiveModeForSKD19(Activity activity, boolean enabled) {
		
		if (Build.VERSION.SDK_INT < 19)
			return;
		
		View decorView = activity.getWindow().getDecorView();
		if(enabled) {
			// Hides the status and navigation bars and lays the content out beneath them.
			// IMMERSIVE keeps the bars hidden while the user interacts, until the user swipes from
			// an edge.
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			        | View.SYSTEM_UI_FLAG_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_IMMERSIVE);			// This flag requires API 19.
		} else {
			int flags = decorView.getSystemUiVisibility();
			// Disabling clears only the immersive flag; the hide and layout flags set above stay
			// in place.
			decorView.setSystemUiVisibility(BitUtil.unset(flags, View.SYSTEM_UI_FLAG_IMMERSIVE));
		}
	}

	/**
	 * @param contentType If conetent-type is specified, use it. Otherwise, guess the type via extension of <code>file</code>.
	 */
	public static boolean viewBinaryFile(Context context, File file, String contentType) {
		
		if(AssignChecker.isEmpty(contentType))
			contentType = AndroidFileUtil.guessMimeType(file);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(toShareableUri(file), contentType);
		
		// Starts the viewer only when one exists, and reports whether it did.
		if (isIntentAvailable(context, intent)) {
			context.startActivity(intent);
			return true;
		}
		return false;
	}
}
