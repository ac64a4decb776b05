/*
 * Serves one accepted client socket on its own thread. The constructor blocks until it has read
 * the handshake that NojoinConnectionToServer writes: a 32-byte uid and an eight-byte build time.
 * run then reads 39-byte NojoinCommand headers with their payloads and passes each pair to the
 * listener. It keeps doing so until an exception ends the loop and disposes the connection.
 */
package udk.android.multiplay.nojoin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import udk.android.util.LogUtil;
import udk.android.util.StateObject;

/**
 * 클라이언트에서 접근한 수신대기 중인 소켓
 */
final class NojoinConnectionFromClient extends Thread {

	private Socket socket;

	private DataInputStream input;

	private String uid;

	private long buildTime;

	private boolean closed;

	public NojoinConnectionFromClient(Socket socket, ConnectionStateListener listener) throws Exception {
		this.socket = socket;
		this.listener = listener;

		input = new DataInputStream(socket.getInputStream());
		byte uidBytes[] = new byte[32];
		input.readFully(uidBytes);

		uid = new String(uidBytes, "");
		buildTime = input.readLong();
		
		NojoinLog.log(""+buildTime);
	}

	public final boolean isAvailConnection(){
		return !this.closed && !this.socket.isClosed() && this.socket.isBound();
	}
	
	public final String getUid() {
		return uid;
	}

	public final long getBuildTime() {
		return buildTime;
	}

	public final void dispose() {
		// A repeat call returns here, so the socket is closed and onClose fires only on the first
		// call.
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

	private ConnectionStateListener listener;

	@Override
	public final void run() {
		try {
			// This buffer is reused on every pass, and parse copies what it needs out of it into
			// the command.
			final byte[] commandBytes = new byte[2 + NojoinCommand.TO_LEN + 1 + 4];
			while (!this.closed) {
				byte[] sendBytes = null;
				// A fresh holder on each pass keeps each delivery thread's command separate from
				// the next one.
				final StateObject<NojoinCommand> holder = new StateObject<NojoinCommand>(null);

				try{
					input.readFully(commandBytes);
					holder.value = NojoinCommand.parse(commandBytes);
				}catch(final NojoinUnvalidCommandException e){
					LogUtil.e("", e);
				}

				if(holder.value != null){
					try{
						int length = holder.value.getLength();
	
						try{
							// The payload stays null when the length is zero or negative.
							if (length > 0)
								sendBytes = new byte[length];
						}catch(final OutOfMemoryError e){
							// a length this side cannot hold: close the connection
							throw new IOException(e);
						}
						if (length > 0)
							input.readFully(sendBytes);
	
						final byte[] fsendBytes = sendBytes;
						// Each command is handed over on a new thread so that a slow listener does
						// not stall reading. As a result, deliveries may overlap or run out of
						// order.
						new Thread(){
							@Override
							public final void run() {
								NojoinConnectionFromClient.this.listener.onReceive(holder.value, fsendBytes);
							}
						}.start();
					
					}catch(final NojoinUnvalidCommandException e){
						LogUtil.e("", e);
					}
				}
			}
		} catch (final Exception e) {
			LogUtil.e(e);
			this.dispose();
		}
	}

	public static interface ConnectionStateListener {

		void onClose(NojoinConnectionFromClient conn);

		void onReceive(NojoinCommand command, byte[] sendBytes);
	}
}
