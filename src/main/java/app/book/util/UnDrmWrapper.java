/*
 * Holds one UnDrmHelper per wrapper, bound to the given context, and forwards getEncInfo strings
 * to it.
 */
package app.book.util;

import android.content.Context;

import com.lanbevia.UnDrmHelper;

public class UnDrmWrapper {
	UnDrmHelper helper = null;

	public UnDrmWrapper(Context ctx) {
		if(helper == null) {
			helper = new UnDrmHelper();
			helper.setContext(ctx);
		}
	}
	
	public String getEncInfo(String data) {
		return helper.GetEncInfo(data);
	}
}
