package udk.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

import udk.android.code.KeepName;

/**
 * {@link System} utility class
 * 
 *
 */
@KeepName
public class SystemUtil implements Serializable 
{
	/**
	 * These fields are public and mutable, so changing a preference key moves the stored id to a
	 * new file and a new id is generated.
	 */
	public static String FILE_PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO = "file_pref_uuid_androidid";
	
	public static String FILE_PREF_UUID_FOR_EXTRA_DEVICE_INFO = "file_pref_uuid_deviceid";
	
	public static boolean FORCE_TO_NOOK_COLOR = false;
	
	public static String PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO = "pref_uuid_androidid";
	public static String PREF_UUID_FOR_EXTRA_DEVICE_INFO = "pref_uuid_deviceid";
	
	public static final boolean THEME_LIGHT = true;
	
	public static boolean USE_UUID_FOR_EXTRA_ANDROID_ID_INFO = false;
	public static boolean USE_UUID_FOR_EXTRA_DEVICE_INFO = false;
	
	private final static long serialVersionUID = 1;
	/**
	 * Load {@link BitmapDrawable} object from 'assets' folder,
	 * Caution - don't call this method in UI thread if 'assets' is big file
	 * 
	 * @param context {@link Context} object
	 * @param fileName file path in 'assets' folder
	 * @return {@link Bitmap} object, null if fails
	 */
	public static BitmapDrawable bitmapDrawableFromAsset(Context context, String fileName)
	{
		BitmapDrawable result = null;
		try
		{
			result = bitmapDrawableFromStream(context, context.getAssets().open(fileName));
		}
		catch(Exception e)
		{
			LogUtil.e(e);
		}
		return result;
	}
	/**
	 * Load {@link BitmapDrawable} object from {@link InputStream}
	 * 
	 * @param context {@link Context} object
	 * @param stream {@link InputStream}
	 * @return {@link BitmapDrawable} object
	 */
	public static BitmapDrawable bitmapDrawableFromStream(Context context, InputStream stream)
	{
		return new BitmapDrawable(context.getResources(), stream);
	}
	/**
	 * Copy string to clipboard and show notification message after
	 *  
	 * @param copiedString 'copied' String
	 * @param copiedNotifyMessage optional notify message, no notify message displayed if this string is null
	 */
	public static void copyToClipboardAndToast(final View view, final String copiedString, final String copiedNotifyMessage)
	{
		((ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(copiedString);
    	// The toast is posted to the view so it is shown on the view's thread.
    	if (AssignChecker.isAssigned(copiedNotifyMessage))
		{
			view.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(view.getContext(), copiedNotifyMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Convert 'dimension' {@link Integer} to density independent pixel
	 * 
	 * @param context {@link Context} {@link Object}
	 * @return 'dimension' {@link Integer} to density independent pixel
	 */
	public static int dipToPixel(Context context, int dimension)
	{
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, displayMetrics);
	}
	/**
	 * Execute {@link Runnable} after view initialize
	 *  
	 * @param view {@link View}
	 * @param action {@link Runnable}
	 */
	public static void executeAfterInitVeiw(final View view, final Runnable action)
	{
		Thread runner = new Thread()
		{
			public void run() 
			{
				// wait until the view has been laid out
				while(view.getHeight() <= 0) 
				{
					try 
					{
						Thread.sleep(100);
					}
					catch(Exception e)
					{
						LogUtil.e(e);
					}
				}
				view.post(action);
			}
		};
		runner.setDaemon(true); 
		runner.start();
	}
	/**
	 * Get androidid from android system
	 * 
	 * @return androidid with given {@link Context} object
	 */
	public static String getAndroidId(Context context)
	{
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The fallback UUID is used only when the system value is empty and the flag is set; once
		// stored, the same UUID is returned on later calls.
		if ((TextUtils.isEmpty(androidId)) && USE_UUID_FOR_EXTRA_ANDROID_ID_INFO)
		{
			SharedPreferences prefs = context.getSharedPreferences(FILE_PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO,Context.MODE_PRIVATE);
			androidId = prefs.getString(PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO, null);
			if ((TextUtils.isEmpty(androidId)))
			{
				androidId = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO, androidId);
				editor.commit();			
			}
		}	

		return androidId;
	}
	/**
	 * Get application versionCode
	 * 
	 * @return versionCode 
	 */
	public static int getApplicationVersionCode(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			
		}
		return -1;
	}
	/**
	 * Get application versionName
	 * 
	 * @return versionName 
	 */
	public static String getApplicationVersionName(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			
		}
		return null;
	}
	/**
	 * Get device id from android system
	 * 
	 * @return device id with given {@link Context} object
	 */
	public static String getDeviceId(Context context)
	{
		String devUID = null;
		try
		{
			// A missing phone permission sets the flag for every later call in the process.
			devUID = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		catch(SecurityException e)
		{
			// permission missing: fall back to a stored UUID
			USE_UUID_FOR_EXTRA_DEVICE_INFO = true;
		}
	
		// devUID can still be null when the flag is off and no id was returned.
		if ((TextUtils.isEmpty(devUID)) && USE_UUID_FOR_EXTRA_DEVICE_INFO)
		{
			SharedPreferences prefs = context.getSharedPreferences(FILE_PREF_UUID_FOR_EXTRA_DEVICE_INFO,Context.MODE_PRIVATE);
			devUID = prefs.getString(PREF_UUID_FOR_EXTRA_DEVICE_INFO, null);
			
			if ((TextUtils.isEmpty(devUID)))
			{
				devUID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PREF_UUID_FOR_EXTRA_DEVICE_INFO, devUID);
				editor.commit();
			}
		}
		
		return devUID;
	}
	/**
	 * Get device SDK version
	 * 
	 * @return device SDK version
	 */
	public static int getDeviceSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	/**
	 * Get {@link Display} with given {@link Context} object
	 * 
	 * @return {@link Display} with given {@link Context} object
	 */
	public static Display getDisplay(Context context)
	{
		return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
	/**
	 * Get {@link DisplayMetrics} with given {@link Context} object
	 * 
	 * @return {@link DisplayMetrics} with given {@link Context} object
	 */
	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		return context.getResources().getDisplayMetrics();
	}
	/**
	 * Get density of {@link DisplayMetrics} with given {@link Context} object
	 * 
	 * @return density of {@link DisplayMetrics} with given {@link Context} object
	 */
	public static float getDisplayMetricsDensity(Context context)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.density;
	}
	/**
	 * Get memory class
	 * 
	 * @return memory class
	 */
	public static int getMemoryClass(Activity context)
	{
		return ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
	/**
	 * Get resolution
	 * 
	 * @param context {@link Context}
	 * @return resolution {@link Rect} object
	 */
	public static Rect getResolution(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
	}
	/**
	 * Get app's signiture
	 * 
	 * @param context {@link Context}
	 * @param packageName package name string
	 * @return signature chars string, null if fails
	 */
	@KeepName
	public static String getSignitureCharsString(Context context, String packageName)
	{
		String signitureCharsString = null;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Only the first signature is read; any failure, including an unknown package, gives
			// null.
			signitureCharsString = packageInfo.signatures[0].toCharsString();
		}
		catch(Exception e) {}
        
		return signitureCharsString;
	}
	/**
	 * Get system environment description
	 * 
	 * @param activity {@link Activity}
	 * @return environmentDesctiption string array
	 */
	public static String[] getSystemEnvironmentDescription(final Activity activity)
	{
		final Display display = activity.getWindowManager().getDefaultDisplay();
		
		ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		final String space = "## ";
		
		return new String[]
		{
			space + "ANDROID ID : " + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
			space + "SYSTEM AVAIL MEMORY : " + memoryInfo.availMem,
			space + "MEMORY : " + Runtime.getRuntime().freeMemory() + " / " + Runtime.getRuntime().maxMemory(),
			space + "MEMORY CLASS : " + activityManager.getMemoryClass(),
			space + "RESOLUTION : " + display.getWidth() + " * " + display.getHeight(),
			space + "DOWNLOAD FOLDER : " + Environment.getDownloadCacheDirectory(),
			
			space + "DEVICE SDK VERSION : " + Build.VERSION.SDK,
			space + "BOARD : " + Build.BOARD,
			space + "BRAND : " + Build.BRAND,
			space + "CPU_ABI : " + Build.CPU_ABI,
			space + "CPU_ABI2 : " + Build.CPU_ABI2,
			space + "DEVICE : " + Build.DEVICE,
			space + "DISPLAY : " + Build.DISPLAY,
			space + "FINGERPRINT : " + Build.FINGERPRINT,
			space + "HOST : " + Build.HOST,
			space + "ID : " + Build.ID,
			space + "MANUFACTURER : " + Build.MANUFACTURER,
			space + "MODEL : " + Build.MODEL,
			space + "PRODUCT : " + Build.PRODUCT,
			space + "TAGS : " + Build.TAGS,
			space + "TIME : " + Build.TIME,
			space + "TYPE : " + Build.TYPE,
			space + "USER : " + Build.USER
			};
	}
	/**
	 * Hide {@link SoftInput} with given argument
	 */
	public static void hideSoftInput(View focusedView, ResultReceiver resultReceiver)
	{
		InputMethodManager imm = (InputMethodManager)focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0, resultReceiver);
	}
	/** 
	 * Check if current device is MIPS 
	 * 
	 * @return true if current device is MIPS 
	 */
	public static boolean isMips()
	{
		String cpuAbi = Build.CPU_ABI;
		return cpuAbi != null && cpuAbi.toLowerCase().startsWith("mips");
	}
	/** 
	 * Check if current device is x86 
	 * 
	 * @return true if current device is x86 
	 */
	public static boolean isX86()
	{
		String cpuAbi = Build.CPU_ABI;
		return cpuAbi != null && cpuAbi.toLowerCase().startsWith("x86");
	}
	/** 
	 * Check if current device is Nook Color
	 * 
	 * @return true if current is Nook Color
	 */
	public static boolean isNookColor()
	{
		// The flag overrides device detection.
		if (FORCE_TO_NOOK_COLOR) return true;
		
		return "zoom2".equals(Build.DEVICE) && ("LogicPD".equals(Build.MANUFACTURER) || "BarnesAndNoble".equals(Build.MANUFACTURER));
	}
	/**
	 * Run {@link Message} alert dialog and finish {@link Activity}
	 * 
	 * @param activity The {@link Activity}
	 * @param view The current {@link View}
	 * @param message The {@link Message} id of alert message
	 *            
	 */
	public static void messageAndFinishActivity(final Activity activity, final View view, int message)
	{
		messageAndFinishActivity(activity, view, activity.getString(message));
	}
	/**
	 * Run {@link Message} alert dialog and finish {@link Activity}
	 * 
	 * @param activity The {@link Activity}
	 * @param view The current {@link View}
	 * @param message The alert message
	 */
	public static void messageAndFinishActivity(final Activity activity, final View view, final String message)
	{
		view.post(new Runnable ()
		{
			public void run() 
			{
				new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						activity.finish();
					}
				})
				.show();
			}
		});
	}
	/**
	 * Run {@link Message} alert dialog and finish application
	 * 
	 * @param context The {@link Context}
	 * @param message The alert message
	 */
	public static void messageAndQuitApplication(final Context context, final String message)
	{
		// The empty background task only serves to run onPostExecute and show the dialog on the UI
		// thread.
		new AsyncTask<Object, Object, Object>() 
		{
			protected Object doInBackground(Object... arg0) 
			{
				return null;
			}
			protected void onPostExecute(Object o)
			{
				new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// Exits the whole process, not just the activity.
						System.exit(0);
					}
				})
				.show();
			}
		}.execute(new Object());
	}
	/**
	 * Run {@link Message} Toast and finish application after 'intervalMillis' milli-seconds
	 * 
	 * @param context The {@link Context}
	 * @param message The toast message
	 */
	public static void messageToastAndQuitApplication(final Context context, final String message, final long intervalMillis)
	{
		new AsyncTask<Object, Object, Object>() 
		{
			protected Object doInBackground(Object... arg0) 
			{
				return null;
			}
			protected void onPostExecute(Object o)
			{
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				// The sleep runs on a separate thread so the toast can show before the process
				// exits.
				new Thread()
				{
					public void run()
					{
						try
						{
							Thread.sleep(intervalMillis);
						}
						catch(Exception e)
						{
							LogUtil.d(e);
						}
						
						System.exit(0);
					}
				}.start();
			}
		}.execute(new Object());
	}
	/** 
	 * Check if needs white background for {@link Theme}
	 * 
	 * @param context Application context
	 * @return true if needs white background for {@link Theme}
	 */
	public static boolean needWhiteBackgroundForTheme(Context context)
	{
		return false;
	}
	/**
	 * Show {@link SoftInput} with  toggle
	 */
	public static void showSoftInput(Context context)
	{
		InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
	}
	/**
	 * Show {@link SoftInput} with given {@link View} object
	 */
	public static void showSoftInput(View focusedView, ResultReceiver resultReceiver)
	{
		InputMethodManager imm = (InputMethodManager)focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED, resultReceiver);
	}
	/**
	 * Execute runnable in a background thread with progress dialog 
	 * 
	 * @param context
	 * @param message message of progress dialog
	 * @param runnable runnable executed in the background thread
	 * @param onCompleteRunnable running operation which will be executed after runnable completes
	 */
	@Deprecated
	public static void uiExecuteBackgroundWithProgressDialog(final Context context, final String message, final Runnable runnable, final Runnable onCompleteRunnable)
	{
		// The dialog is indeterminate and not cancelable, so it stays until runnable returns; an
		// exception in runnable leaves it open.
		final ProgressDialog progressDialog = ProgressDialog.show(context, null, message, true, false);
		
		new Thread()
		{
			public void run()
			{
				runnable.run();
				// Dismissal and the completion callback are posted back to the dialog's view
				// thread; onCompleteRunnable may be null.
				progressDialog.getWindow().getDecorView().post(new Runnable()
				{
					public void run()
					{
						progressDialog.dismiss();
				        if (onCompleteRunnable != null) onCompleteRunnable.run();
					}
				});
			}
		}.start();
	}
}
