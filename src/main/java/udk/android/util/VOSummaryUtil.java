/*
 * Builds multi-line debug text for an object, a map or an array: a "## ... SUMMARY" header, then
 * one "# name = value" line per getter result, map entry or array element.
 */
package udk.android.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class VOSummaryUtil {

	public static String getSummaryStr(Object vo) throws Exception {

		Map summaryMap = new HashMap();

		StringBuffer sb = new StringBuffer();

		Method[] methods = vo.getClass().getMethods();

		sb.append("## " + vo.getClass().getName() + " SUMMARY\n");

		for (int i = 0; i < methods.length; i++) {
			Method targetMethod = methods[i];
			// Any public method whose name contains get anywhere, not only as a prefix, is invoked
			// with no arguments; failures are swallowed and null results are left out.
			if (targetMethod.getName().indexOf("get") >= 0
					&& !targetMethod.getName().equals("getClass")) {
				Object returnVal = null;
				try {
					returnVal = targetMethod.invoke(vo, null);
				} catch (Exception e) {
				}
				if (returnVal != null) {
					String returnStr = returnVal.toString();
					String className = returnVal.getClass().getName();
					String methodName = targetMethod.getName();
					// The property name drops the first three characters and lowercases the next
					// one, so getUserName yields userName.
					String propName = methodName.substring(3, 4).toLowerCase()
							+ methodName.substring(4, methodName.length());
					sb.append("# " + propName + "[" + className + "]"
							+ " = " + returnStr + "\n");
				}
			}
		}

		return sb.toString();

	}

	public static String getSummaryStr(Map map) {

		StringBuffer sb = new StringBuffer();

		sb.append("## " + map.getClass().getName() + " SUMMARY\n");

		Object[] keys = map.keySet().toArray();

		for (int i = 0; i < keys.length; i++) {
			sb.append("# ");
			sb.append(keys[i].toString());
			sb.append(" = ");
			Object returnVal = map.get(keys[i]);
			// A null map value still prints its key, with nothing after the equals sign.
			if (returnVal != null) {
				sb.append(returnVal.toString());
			}
			sb.append("\n");
		}

		return sb.toString();

	}

	public static String getSummaryStr(Object[] objArr) throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("");

		sb.append("## OBJECT ARRAY SUMMARY START ####################\n");

		sb.append("");

		for (int i = 0; i < objArr.length; i++) {

			// Elements have the static type Object, so each one goes through the reflective
			// overload even when it is a Map or an array.
			sb.append(getSummaryStr(objArr[i]));

		}

		sb.append("");

		sb.append("## OBJECT ARRAY SUMMARY END ######################\n");

		sb.append("");

		return sb.toString();

	}

    public static String getSummaryStr(String[] stringArr) {

        StringBuffer sb = new StringBuffer();

        sb.append("## " + stringArr.getClass().getName() + " SUMMARY\n");

        for (int i = 0; i < stringArr.length; i++) {

            sb.append("# " + i + " = " + stringArr[i] + "\n");

        }

        return sb.toString();

    }

}
