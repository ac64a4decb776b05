/*
 * Thread that tells the ChordService listener a node left the channel, passing that node's id.
 */
package udk.android.multiplay.chord;

final class UserLeftThread extends Thread {

	final String userId;

	final ChordService chordService;

	UserLeftThread(ChordService chordService, String userId) {
		this.chordService = chordService;
		this.userId = userId;
	}

	public final void run() {
		this.chordService.listener.onUserLeft(this.userId);
	}
}
