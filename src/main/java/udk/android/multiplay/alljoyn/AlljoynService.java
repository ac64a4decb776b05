/*
 * Provides the multiplayer service over AllJoyn, running every bus operation on one HandlerThread.
 * Each public request method posts a message carrying a Returnable and blocks the caller until the
 * handler marks it done: message 1 connects to a channel, 2 disconnects and 3 sends bytes to a
 * joined node. The handler thread sets the connected flag, the node name and the channel name, and
 * it reads and clears the joined map under the map's own lock. Calls that peers make on
 * /CommService arrive at AlljoynCommObject and go straight to the MPListener.
 */
package udk.android.multiplay.alljoyn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.alljoyn.DaemonInit;
import org.alljoyn.bus.annotation.BusMethod;

import udk.android.multiplay.MPListener;
import udk.android.multiplay.MPService;
import udk.android.util.LogUtil;
import udk.android.util.RandomUtil;
import udk.android.util.ThreadUtil;
import udk.android.util.enc.HexStringUtil;

@SuppressLint("NewApi")
public class AlljoynService implements MPService {

	static {
		System.loadLibrary("alljoyn_java");
	}

	/**
	 * Peers keyed by node name; the handler reads and clears it while synchronized on the map
	 * itself.
	 */
	private Map<String, AlljoynNode> joined;

	private Context context;

	private AlljoynCommObject commService;

	private String nodeName;

	private String channelName;

	private boolean connected;

	private MPListener listener;

	private Handler busHandler;

	/**
	 * The handler thread starts here and runs until dispose quits its looper.
	 */
	public AlljoynService(Context context) {
		final HandlerThread handlerThread = new HandlerThread("AlljoynBusHandlerThread");
		handlerThread.start();
		this.busHandler = new BusHandler(handlerThread.getLooper());

		this.commService = new AlljoynCommObject();
		this.context = context;
		this.joined = new HashMap<String, AlljoynNode>();
		this.connected = false;
	}

	@Override
	public void dispose() {
		// The disconnect is queued before the looper quits, so the handler still runs message 2
		// and tears down the bus first.
		requestDisconnect();

		if (this.busHandler != null) {
			Looper looper = this.busHandler.getLooper();
			looper.quit();
			this.busHandler = null;
		}
	}

	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	public String getUserId() {
		return this.nodeName;
	}

	@Override
	public void setListener(MPListener listener) {
		this.listener = listener;
	}

	/**
	 * 열려있는 커넥션이 있는지 여부
	 */
	public boolean isAvailConnection(String userId) {
		return (this.isConnected() && this.joined.get(userId) != null);
	}

	/**
	 * 네트워크가 열려있는지 여부
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * 네트워크에 접속 요청
	 */
	public boolean requestConnect(String key) {
		// Returns false without touching the bus unless Wi-Fi is connected; the key becomes the
		// channel passed to connectBus.
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = (NetworkInfo) connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (!wifiNetworkInfo.isConnected()) {
			return false;
		}

		Returnable<Boolean> returnable = new Returnable<Boolean>();
		returnable.param = key;
		Message msg = this.busHandler.obtainMessage(1, returnable);
		if (!this.busHandler.sendMessage(msg)) {
			return false;
		}

		// Waits in one-second slices, rechecking done each time, until the handler stores
		// connectBus's result and notifies.
		synchronized (returnable) {
			while (true) {
				if (returnable.done) {
					return returnable.rtn;
				} else {
					ThreadUtil.waitQuietly(returnable, 1000);
				}
			}
		}
	}

	/**
	 * 다른 기기로 부터 데이터를 요청
	 */
	public byte[] requestDataToUser(String userId, byte[] data) throws IOException {
		Returnable<byte[]> returnable = new Returnable<byte[]>();

		Object[] param = { userId, data };
		returnable.param = param;

		Message msg = this.busHandler.obtainMessage(3, returnable);
		// If the message can't be queued, the caller gets null, the same as a peer answering null.
		if (!this.busHandler.sendMessage(msg)) {
			return null;
		}

		synchronized (returnable) {
			while (true) {
				if (returnable.done) {
					break;
				} else {
					ThreadUtil.waitQuietly(returnable, 1000);
				}
			}
		}

		// Any Throwable from requestFromNode, such as "invalid connection" for a user not in
		// joined, reaches the caller wrapped in an IOException.
		if (returnable.error != null) {
			throw new IOException(returnable.error);
		}
		return returnable.rtn;
	}

	/**
	 * 네트워크 연결 해제 요청
	 */
	public void requestDisconnect() {
		Returnable<Boolean> returnable = new Returnable<Boolean>();
		Message msg = this.busHandler.obtainMessage(2, returnable);
		if (!this.busHandler.sendMessage(msg)) {
			return;
		}

		synchronized (returnable) {
			while (true) {
				if (returnable.done) {
					break;
				} else {
					ThreadUtil.waitQuietly(returnable, 1000);
				}
			}
		}
	}

	class BusHandler extends Handler {

		private BusAttachment busAttachment;

		public BusHandler(Looper looper) {
			super(looper);
		}

		/**
		 * 네트워크 연결 해제
		 */
		private void disconnectBus() {
			// Returns at once when not connected, so a second disconnect, for example dispose
			// after requestDisconnect, does nothing.
			if (!isConnected()) {
				return;
			}

			// Sessions are left before the bus object is unregistered and the bus disconnected.
			synchronized (joined) {
				for (String name : joined.keySet()) {
					this.busAttachment.leaveSession(joined.get(name).getSessionId());
				}
				joined.clear();
			}

			this.busAttachment.unregisterBusObject(commService);

			this.busAttachment.disconnect();

			connected = false;

			if (listener != null) {
				// The callback runs on a new thread so the handler thread is not held while the
				// listener works.
				Thread disconnectThread = new Thread() {
					@Override
					public void run() {
						listener.onDisconnected();
					}
				};
				disconnectThread.start();
			}
		}

		/**
		 * 네트워크 연결
		 */
		private boolean connectBus(String channel) {
			// Returns false while already connected; changing channel needs a disconnect first.
			if (isConnected()) {
				return false;
			}

			// Cleared up front so values from an earlier session don't survive a failed attempt.
			nodeName = null;
			channelName = null;

			synchronized (joined) {
				joined.clear();
			}

			if (!DaemonInit.PrepareDaemon(context.getApplicationContext())) {
				return false;
			}

			this.busAttachment = new BusAttachment("udk.comm", BusAttachment.RemoteMessage.Receive);
			this.busAttachment.registerBusListener(new BusListener() {
			});

			if (this.busAttachment.registerBusObject(commService, "/CommService") != Status.OK) {
				return false;
			}

			if (this.busAttachment.connect() != Status.OK) {
				return false;
			}

			Mutable.ShortValue contactPort = new Mutable.ShortValue((short) 42);
			SessionOpts sessionOpts = new SessionOpts();
			sessionOpts.traffic = SessionOpts.TRAFFIC_MESSAGES;
			sessionOpts.isMultipoint = false;
			sessionOpts.proximity = SessionOpts.PROXIMITY_ANY;
			sessionOpts.transports = (short) -129;

			Status status = this.busAttachment.bindSessionPort(contactPort, sessionOpts, new SessionPortListener() {
			});
			if (status != Status.OK) {
				return false;
			}

			// Three random letters followed by the int hash of a random UUID, which can be
			// negative, giving names like "abc-1234567".
			nodeName = RandomUtil.getRandomAlphabetString(3) + UUID.randomUUID().toString().hashCode();

			try {
				// Peers using the same key get the same lowercased hash, so they share this
				// channel prefix.
				channelName = "udk.comm.CommService" + ".c" + HexStringUtil.hashWithMD5(channel, "UTF-8").toLowerCase();
			} catch (Exception e) {
				LogUtil.e(e);
				return false;
			}
			// The advertised name is the channel prefix plus this node's name, so
			// findAdvertisedName(channelName) below discovers every peer advertising under the
			// same key.
			String advertisedName = channelName + "." + nodeName;

			status = this.busAttachment.requestName(advertisedName, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_REPLACE_EXISTING
					| BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE);
			if (status != Status.OK) {
				return false;
			}

			status = this.busAttachment.advertiseName(advertisedName, (short) -129);
			if (status != Status.OK) {
				// The name requested above is released when advertising fails.
				this.busAttachment.releaseName(advertisedName);
				return false;
			}

			status = this.busAttachment.findAdvertisedName(channelName);
			if (status != Status.OK) {
				return false;
			}

			// Set only after every bus step has returned OK.
			connected = true;
			return true;
		}

		/**
		 * 노드에게 데이터 요청
		 */
		private byte[] requestFromNode(String nodeName, byte[] data) throws Exception {
			AlljoynNode node = null;
			synchronized (joined) {
				node = joined.get(nodeName);
			}

			if (node == null) {
				throw new Exception("invalid connection");
			}

			// Our own node name is sent as the origin that the peer's listener sees.
			return node.getCommInterface().request(getUserId(), data);
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Each case stores its result, sets done, then notifies while holding the Returnable's
			// lock to wake the blocked caller.
			switch (msg.what) {
			case 1:
				Returnable<Boolean> returnable = (Returnable<Boolean>) msg.obj;
				returnable.rtn = connectBus((String) returnable.param);
				returnable.done = true;
				synchronized (returnable) {
					returnable.notify();
				}

				break;
			case 2:
				Returnable<Boolean> returnable2 = (Returnable<Boolean>) msg.obj;
				disconnectBus();
				returnable2.done = true;
				synchronized (returnable2) {
					returnable2.notify();
				}
				break;
			case 3:
				Returnable<byte[]> returnable3 = (Returnable<byte[]>) msg.obj;
				// param is the { userId, data } array built by requestDataToUser.
				String origin = (String) ((Object[]) returnable3.param)[0];
				byte[] data = (byte[]) ((Object[]) returnable3.param)[1];

				try {
					returnable3.rtn = requestFromNode(origin, data);
				} catch (Throwable e) {
					returnable3.error = e;
				}

				returnable3.done = true;
				synchronized (returnable3) {
					returnable3.notify();
				}
				break;
			}
		}
	}

	class AlljoynCommObject implements BusObject, CommInterface {

		@Override
		@BusMethod
		public byte[] request(String origin, byte[] data) throws BusException {
			if (listener != null) {
				return listener.onDataRequested(origin, data);
			}
			return null;
		}
	}

}
