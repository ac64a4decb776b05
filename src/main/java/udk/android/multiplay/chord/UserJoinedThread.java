/*
 * Thread that tells the ChordService listener a node joined, passing that node's id.
 */
package udk.android.multiplay.chord;

final class UserJoinedThread extends Thread {

	final String userId;

	final ChordService service;

	UserJoinedThread(ChordService service, String userId) {
		this.service = service;
		this.userId = userId;
	}

	public final void run() {
		this.service.listener.onUserJoined(this.userId);
	}
}
