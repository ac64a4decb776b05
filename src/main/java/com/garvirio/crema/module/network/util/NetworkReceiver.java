/*
 * Forwards each received broadcast to an optional listener as one flag that says whether
 * NetworkUtil finds a connected network; the intent itself is not read.
 */
package com.garvirio.crema.module.network.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver {
	public interface ChangeNetworkStatusListener {
		void OnNetworkStatusChanged(boolean enable);
	}

	private ChangeNetworkStatusListener _changeNetworkStatusListener = null;

	public NetworkReceiver(Context context) {

	}

	public void setChangeNetworkStatusListener(ChangeNetworkStatusListener listener)
	{
		_changeNetworkStatusListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener set, the broadcast is dropped rather than queued.
		if(_changeNetworkStatusListener == null)
			return;
		_changeNetworkStatusListener.OnNetworkStatusChanged(NetworkUtil.isNetworkStat(context));
	}
}
