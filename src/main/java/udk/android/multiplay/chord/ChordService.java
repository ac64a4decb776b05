/*
 * Provides the multiplayer service over ChordManager. requestConnect starts the manager on the
 * first interface type that starts, and once the network connects it joins the named channel,
 * using the IP address as this node's id. A request goes out as "p.c.req" data, and the caller
 * blocks on the shared ChordRequestState until onDataReceived gets a matching "p.c.res" from the
 * same node. Any other data from a peer is treated as a request and answered by the listener on a
 * new thread. Events run on the main looper or on a private HandlerThread; if that thread dies
 * with an exception, the service tears down and rebuilds itself through initialize.
 */
package udk.android.multiplay.chord;

import android.content.Context;
import android.os.HandlerThread;

import com.samsung.chord.ChordManager;
import com.samsung.chord.IChordChannel;
import com.samsung.chord.IChordChannelListener;
import com.samsung.chord.IChordManagerListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import udk.android.multiplay.MPListener;
import udk.android.multiplay.MPService;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

public class ChordService implements IChordChannelListener, MPService {

    private IChordChannel channel;

    /**
     * Holds one pending request at a time; its monitor guards both the response slot and callers
     * waiting their turn.
     */
    private ChordRequestState requestState;

    private HandlerThread handlerThread;

    private ChordManager chordManager;

    private String nodeId;

    /**
     * Package-private so the helper threads can call the listener.
     */
    MPListener listener;

    public ChordService(Context context, File tempDir, boolean useMainLooper) {
    	this.initialize(context, tempDir, useMainLooper);
    }

    private void initialize(final Context context, final File tempDir, final boolean useMainLooper) {
    	this.chordManager = ChordManager.getInstance(context);
        if (!tempDir.exists()) {
        	tempDir.mkdirs();
        }
        this.chordManager.setTempDirectory(tempDir.getAbsolutePath());

        if (useMainLooper) {
        	this.chordManager.setHandleEventLooper(context.getMainLooper());
        } else {
            // If the looper throws, the listener hears of a disconnect, the channel is dropped,
            // the manager is stopped and closed, and initialize runs again with the same
            // arguments, making a new thread and a new request state.
            this.handlerThread = new HandlerThread("ChordThread") {
                public final void run() {
                    try {
                        super.run();
                    } catch (Throwable e) {
                        LogUtil.e(e);

                        if (listener != null) {
                            new DisconnectThread(ChordService.this).start();
                        }
                        channel = null;
                        chordManager.stop();
                        dispose();

                        initialize(context, tempDir, useMainLooper);
                    }
                }
            };
            this.handlerThread.start();
            this.chordManager.setHandleEventLooper(this.handlerThread.getLooper());
        }

        this.requestState = new ChordRequestState();
    }

    public void dispose() {
    	if (this.chordManager != null) {
    		this.chordManager.close();
    		this.chordManager = null;
    	}

        // Quitting the looper makes super.run() return normally, so this path does not trigger the
        // rebuild in the catch block.
        if (this.handlerThread != null) {
            this.handlerThread.getLooper().quit();
            this.handlerThread = null;
        }
    }

    protected void finalize() throws Throwable {
    	this.dispose();
    	super.finalize();
    }

    public boolean isAvailConnection(String userId) {
        return (this.isConnected() && this.channel.getJoinedNodeList().contains(userId));
    }

    public boolean isConnected() {
        return (this.chordManager != null && AssignChecker.isAssigned(this.chordManager.getJoinedChannelList()));
    }

    public void onDataReceived(String from, String channelName, String type, final byte[][] data) {
        // Ignores data this node sent itself and data on any channel but the joined one.
        if (from.equals(this.nodeId) || !channelName.equals(this.channel.getName())) {
        	return;
        }

        boolean responsed = false;
        synchronized (this.requestState) {
            // Data counts as a response only while a request is pending and only when it comes
            // from the node that request went to; the first array is stored and the waiting
            // requester is woken.
            if ("p.c.res".equals(type)
                    && !this.requestState.isEmpty()
                    && from.equals(this.requestState.getRequestTo())) {
                responsed = true;
                this.requestState.setResponse(data[0]);
                this.requestState.notify();
            }
        }

        // Anything else is a request: the listener's answer is sent back as "p.c.res" from a
        // separate thread, so this callback is not blocked.
        if (!responsed && this.listener != null) {
            new Thread() {
                public final void run() {
                    byte[] rtn = null;
                    rtn = listener.onDataRequested(from, data[0]);

                    final byte[][] dataList = { rtn };
                    // Keeps retrying, with a short pause, until the response is sent or the peer leaves.
                    while (!channel.sendData(from, "p.c.res", dataList) && isAvailConnection(from)) {
                        ThreadUtil.sleepQuietly(100);
                    }
                }
            }.start();
        }
    }

    public void onFileChunkReceived(String userId, String channelName, String type, String key, String name, String localName, long chunk, long total) {}

    public void onFileChunkSent(String userId, String channelName, String type, String key, String name, String localName, long chunk, long total, long chunks) {}

    public void onFileFailed(String userId, String channelName, String type, String key, String name, int reason) {}

    public void onFileReceived(String userId, String channelName, String type, String key, String name, String localName, long total, String localPath) {}

    public void onFileSent(String userId, String channelName, String type, String key, String name, String localName) {}

    public void onFileWillReceive(String userId, String channelName, String type, String key, String name, String localName, long total) {}

    public void onMultiFilesChunkReceived(String userId, String channelName, String type, String key, int index, String name, long chunk, long total) {}

    public void onMultiFilesChunkSent(String userId, String channelName, String type, String key, int index, String name, long chunk, long total, long chunks) {}

    public void onMultiFilesFailed(String userId, String channelName, String type, String key, int index, int reason) {}

    public void onMultiFilesFinished(String userId, String channelName, String key, int count) {}

    public void onMultiFilesReceived(String userId, String channelName, String type, String key, int index, String name, long total, String localPath) {}

    public void onMultiFilesSent(String userId, String channelName, String type, String key, int index, String name) {}

    public void onMultiFilesWillReceive(String userId, String channelName, String type, String key, int index, String name, long total) {}

    public void onNodeJoined(final String userId, String channelName) {
        if (this.listener != null) {
            new UserJoinedThread(this, userId).start();
        }
    }

    public void onNodeLeft(final String userId, String channelName) {
        if (this.listener != null) {
            new UserLeftThread(this, userId).start();
        }
    }

    public void setListener(MPListener listener) {
    	this.listener = listener;
	}

	public boolean requestConnect(final String channelName) {
        List<Integer> types = chordManager.getAvailableInterfaceTypes();
        if (AssignChecker.isEmpty(types)) {
            return false;
        }

        // Types are tried in list order, and a zero result from start counts as success. The
        // channel is joined later, in onNetworkConnected, so channel can still be null right after
        // this returns true.
        for (int type : types) {
            if (this.chordManager.start(type, new IChordManagerListener() {
                public void onNetworkDisconnected() {
                }
                public void onNetworkConnected(String ipAddress) {
                    nodeId = ipAddress;
                    channel = chordManager.joinChannel(channelName, ipAddress, ChordService.this);
                }
            }) == 0) {
                return true;
            }
        }

        return false;
    }

    public byte[] requestDataToUser(String userId, byte[] data) throws IOException {
        synchronized (this.requestState) {
            // While another request is pending, this one waits in one-second slices, waking other
            // waiters first, and fails if the peer has left.
            while (!this.requestState.isEmpty()) {
                this.requestState.notify();
                ThreadUtil.waitQuietly(this.requestState, 1000);
                if (!this.isAvailConnection(userId)) {
                    throw new IOException("invalid connection");
                }
            }

            final byte[][] dataList = { data };
            // If the send fails, null is returned and nothing is registered, so the state stays
            // free.
            if (!this.channel.sendData(userId, "p.c.req", dataList)) {
                return null;
            }

            this.requestState.registRequest(userId, data);
            // Waits until onDataReceived stores the response. If the peer leaves, the state is
            // cleared and waiters are woken so the next request can go ahead.
            while (!this.requestState.isResponsed()) {
                this.requestState.notify();
                ThreadUtil.waitQuietly(this.requestState, 1000);
                if (!this.isAvailConnection(userId)) {
                    this.requestState.clear();
                    this.requestState.notify();
                    throw new IOException("invaild connection");
                }
            }

            byte[] rtn = this.requestState.getResponse();
            // Clearing and notifying releases a queued requestDataToUser waiting in the first
            // loop.
            this.requestState.clear();
            this.requestState.notify();

            return rtn;
        }
    }

    public void requestDisconnect() {
        if (this.channel != null) {
        	// Leaves the joined channel, if any, before stopping the manager.
        	this.chordManager.leaveChannel(this.channel.getName());
        }
        this.chordManager.stop();
    }

}
