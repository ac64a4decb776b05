/*
 * Writes debug log lines through LogUtil.d, each one prefixed with logPrefix.
 */
package udk.android.multiplay.nojoin;

import udk.android.util.LogUtil;

final class NojoinLog {
	
	private static String logPrefix = "";
	
	public static void log(Object obj){
		LogUtil.d(logPrefix + obj);
	}
	
}
