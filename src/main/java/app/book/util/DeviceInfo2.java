package app.book.util;

import android.content.Context;
import android.os.Build;

/**
 * DeviceInfo 기기의 정보를 가져와 돌려주는 함수를 가져온다.
 */
public class DeviceInfo2 {

	public static Context context;
	/**
	 * 엡의 버전을 리턴 해준다.
	 * @return 버전 코드 (String 리턴)
	 */
	public static String getDeviceSerial() {
		return BookUtils.getAppVersion(context);
	}

	public static void setContext(Context ctx){
		context = ctx;
	}

	/**
	 * 디바이스의 모델명을 알려준다.
	 * @return Build.MODEL 값
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 디바이스의 OS 버전을 알려준다.
	 * 
	 * @return SDK 버전 번호
	 */
	public static String getSdkVersion() {
		return Build.VERSION.SDK_INT+"";
	}
	
	
	/**
	 * Returns the package name, and context must be set first.
	 */
	public static String getPackageVersion() {
		return BookUtils.getPackageName(context);
	}

}
