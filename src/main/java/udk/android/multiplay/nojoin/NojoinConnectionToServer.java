/*
 * Opens the client side of a connection. The constructor connects, then sends the client uid as
 * UTF-8 bytes and the build time as an eight-byte long, which is the handshake
 * NojoinConnectionFromClient reads. sendCommand then writes each header and its optional payload,
 * and disposeEnd closes the socket and tells the listener. The stored uid, build time, address and
 * port describe the server.
 */
package udk.android.multiplay.nojoin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;

public class NojoinConnectionToServer {

	private Socket socket;

	private DataOutputStream output;

	private ConnectionStateListener listener;

	private String uid;

	private long buildTime;

	private InetAddress address;
	
	private int port;
	
	private boolean closed;

	NojoinConnectionToServer(String serverUid, long serverBuildTime, InetAddress serverAddress, int serverPort, String clientUid,
			long clientBuildTime, ConnectionStateListener listener) throws Exception {
		this.uid = serverUid;
		this.buildTime = serverBuildTime;
		this.listener = listener;
		this.address = serverAddress;
		this.port = serverPort;
		this.socket = new Socket(serverAddress, serverPort);
		this.output = new DataOutputStream(this.socket.getOutputStream());
		this.output.write(clientUid.getBytes("UTF-8"));
		this.output.flush();
		this.output.writeLong(clientBuildTime);
		this.output.flush();
	}

	private void write(byte[] datas) throws IOException{
		output.write(datas);
		output.flush();
	}
	
	final void sendCommand(NojoinCommand command, byte[] sendBytes) throws IOException {
		// Locking on the socket keeps one caller's header and payload together when several
		// threads send at once. Any failure is logged and rethrown as an IOException.
		synchronized (socket) {
			try {
				this.write(NojoinCommand.serialize(command));
				if (AssignChecker.isAssigned(sendBytes)){
					this.write(sendBytes);
				}
			} catch (final Exception e) {
				LogUtil.e(e);
				throw new IOException(e);
			}
		}
	}

	public void disposeEnd() {
		// Returns early once the connection is closed, so onClose fires only on the first call.
		if (this.closed)
			return;
		this.closed = true;
		try {
			this.socket.close();
		} catch (final Exception e) {
			LogUtil.e(e);
		}

		this.listener.onClose(this);
	}

	public InetAddress getAddress() {
		return address;
	}

	public long getBuildTime() {
		return buildTime;
	}

	public String getUid() {
		return uid;
	}

	public boolean isAvailConnection() {
		return !this.closed && !this.socket.isClosed() && this.socket.isBound();
	}

	public static interface ConnectionStateListener {

		void onClose(NojoinConnectionToServer conn);
	}
	
}
