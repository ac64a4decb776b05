/*
 * Groups a worker thread with its data buffer and its done, running and ready flags; the fields
 * are package-visible and not volatile.
 */
package udk.android.multiplay.nojoin;

final class WorkerState {
	
	Thread thread;
	byte[] data;
	boolean done;
	boolean running;
	boolean ready;
	
}
