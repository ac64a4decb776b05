/*
 * Tracks native calls that have started but not finished, grouped by a native pointer value, and
 * logs them. onNativeCallStart records the call name and start time under a fresh index and
 * returns that index, and onNativeCallEnd with the same pointer and index removes the record and
 * logs the elapsed milliseconds. describeRemainCall lists the names still open for a pointer, and
 * finalizeMonitor drops a pointer's records. Every access to the tracking maps is synchronized on
 * map.
 */
package udk.android.reader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import udk.android.code.KeepName;
import udk.android.reader.env.LibLog;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;

@KeepName
public class NativeObserver {
    static final class CallRecord {
        long startTime;
        String callName;
    }

    /**
     * Pointers in the order they were first tracked, used to evict the oldest.
     */
    private LinkedList<Long> list = new LinkedList<Long>();
    private Map<Long, Map<Long, CallRecord>> map = new HashMap<Long, Map<Long, CallRecord>>();

    /**
     * Shared call counter; the first index handed out is Integer.MIN_VALUE + 1.
     */
    private int idx = Integer.MIN_VALUE;

    public void finalizeMonitor(long nativePtr) {
        try {
            synchronized(map) {
                Map<Long, CallRecord> item = map.remove(nativePtr);
                LibLog.infoNative("finalized : " + item);
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    @KeepName
    public long onNativeCallStart(long nativePtr, String callName) {
        long callIdx = 0;

        try {
            synchronized(map) {
                // Before a pointer is added, more than 10 tracked pointers triggers eviction of
                // the oldest along with its records, so the list holds at most 11 after this call.
                if(list.size() > 10) {
                    map.remove(list.removeFirst());
                }

                Map<Long, CallRecord> item = map.get(nativePtr);
                if(item == null) {
                    item = new HashMap<Long, CallRecord>();
                    map.put(nativePtr, item);
                    list.addLast(nativePtr);
                }

                long stime = System.currentTimeMillis();

                // After Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE instead of
                // overflowing.
                if(idx < Integer.MAX_VALUE) {
                    idx += 1;
                } else {
                    idx = Integer.MIN_VALUE;
                }

                callIdx = idx;

                CallRecord cr = new CallRecord();
                cr.startTime = stime;
                cr.callName = callName;

                item.put(callIdx, cr);

                LibLog.infoNative("NS : " + callName + " as " + nativePtr + ", " + callIdx);
            }
        } catch (Throwable e) {
            LogUtil.e(e);
            // Any failure while recording returns 0.
            return 0L;
        }

        return callIdx;
    }

    @KeepName
    public void onNativeCallEnd(long nativePtr, long callPtr) {
        try {
            synchronized(map) {
                Map<Long, CallRecord> item = map.get(nativePtr);
                CallRecord cr = item.remove(callPtr);
                LibLog.infoNative("NE : " + cr.callName + " DONE : " + (System.currentTimeMillis() - cr.startTime));
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    public String describeRemainCall(long nativePtr) {

        String result = "";

        try {
            synchronized(map) {
                Map<Long, CallRecord> item = map.get(nativePtr);
                if(! AssignChecker.isEmpty(item)) {
                    for(CallRecord cr : item.values()) {
                        // Each name is followed by ";", as in "open;draw;"; the result is empty
                        // when no call is open, and the order follows the HashMap.
                        result += cr.callName + ";";
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }

        return result;
    }
}
