/*
 * Runs the ChordService listener's onDisconnected callback on its own thread.
 */
package udk.android.multiplay.chord;

final class DisconnectThread extends Thread {

	final ChordService service;

	DisconnectThread(ChordService service) {
		this.service = service;
	}

	public final void run() {
		this.service.listener.onDisconnected();
	}
}
