/*
 * Feeds an external pen device into a view as synthetic touch events. initStart loads a device
 * interface class by reflection, opens it and starts a daemon polling thread. That thread reads
 * 48-byte buffers, decodes each 6-byte packet into coordinates and a down, move or up event, and
 * injects the event into the stored view. dispose closes the device and clears running so the loop
 * ends. The deviceClass, view, running, penDown and lastDownTime fields are shared between the
 * caller's thread and the polling thread.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.LogUtil;
import udk.android.util.ViewUtil;

public class INoteSupporter {
	private static INoteSupporter instance;
	private INoteSupporter() {
	}
	
	/**
	 * Singleton 패턴으로 인스턴스화된 객체(SingleObject)<br>
	 * SingleObject를 통한 INoteSupporter 클래스 사용시 사용 후 {@link #dispose()} 메소드 호출이 필요함.<br>
	 * @return 생성된 SingleObject
	 */
	public static INoteSupporter getInstance() {
		if (instance == null) instance = new INoteSupporter();
		return instance;
	}
	
	
	/**
	 * INote 사용 자원 해제.
	 */
	public void dispose() {
		// Without a prior successful initStart, or after an earlier dispose, view is null and there
		// is nothing to release.
		if (view == null) return;
		Toast.makeText(view.getContext(), "End INote", Toast.LENGTH_SHORT).show();
		
		if (!LibConfiguration.SUPPORT_INOTE) return;
		
		// The device methods are static, so they are invoked with a null receiver; if closing
		// fails the error is only logged and the state below is still cleared.
		try {
			// STOP 		
			deviceClass.getMethod("closeDeviceNative").invoke(null);
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		
		view = null;
		// Clearing running makes the polling loop exit at its next condition check.
		running = false;
	}


	/**
	 * Device 시작하고, polling Thread 시작..
	 * @param root
	 */
	public void initStart(View root) {
		Toast.makeText(root.getContext(), "Start INote", Toast.LENGTH_SHORT).show();
		
		if (!LibConfiguration.SUPPORT_INOTE) return;
		
		try {
			// If loading or opening fails, view and running stay unset, so no thread starts and a
			// later dispose does nothing.
			deviceClass = Class.forName("com.usb.inote.inoteInterface");
			int devHandle = (Integer)deviceClass.getMethod("openDeviceNative").invoke(null);
		} catch (Throwable t) {
			LogUtil.e(t);
			return;
		}
		
		view = root;
		running = true;
		// Reuses a polling thread that is still alive, so calling initStart twice does not start a
		// second reader.
		if (pollingThread == null || !pollingThread.isAlive()) {
			pollingThread = new InputPollingThread();
			pollingThread.setDaemon(true);
			pollingThread.start();
		}
	}
	
	
	
	private Class<?> deviceClass;
	private View view;
	private InputPollingThread pollingThread;
	
	private long lastDownTime;
	private boolean running;
	private boolean penDown;
	
	private final class InputPollingThread extends Thread {
	
		@Override
		public final void run() {
			
			try {
				while (running) {
					
					
					// Room for eight packets of six bytes each.
					byte[] inputBuffer = new byte[6 * 8];
					
					int readReadynessStatus = (Integer) deviceClass.getMethod("isDeviceReadyNative").invoke(null);
					// A status of -1 ends the thread, 0 polls again at once with no delay, and a
					// positive status reads one buffer.
					if (readReadynessStatus == -1) {
						LogUtil.d("## INOTE READY ERROR");
						return;
					} else if (readReadynessStatus == 0) {
						LogUtil.d("## INOTE NOT READY");
						continue;
					} else if (readReadynessStatus > 0) {
						
						// A negative read result leaves the loop, so the thread ends.
						if ((Integer) deviceClass.getMethod("readDataNative", new Class[] { byte[].class }).invoke(null, new Object[] { inputBuffer }) < 0) {
							LogUtil.d("## INOTE READ ERROR");
							break;
						} 
						
						byte[] xBytes = new byte[2];
						byte[] yBytes = new byte[2];
						
						// each packet is 6 bytes: type, state, x (2 bytes), y (2 bytes)
						for (int i = 0; i < inputBuffer.length; i+= 6) {
							// Skips packets whose type byte has bit 0x40 clear.
							if (getPacketType(inputBuffer[i]) < 0) continue;
							
							xBytes[0] = inputBuffer[(i + 2)]; xBytes[1] = inputBuffer[(i + 3)];
							
							// x is read as a signed little-endian 16-bit value: a low byte of 0x80
							// and a high byte of 0xF3 give 0xF380, which is -3200.
							int x = (short)(xBytes[0] & 0xFF | (xBytes[1] & 0xFF) << 8);
							yBytes[0] = inputBuffer[(i + 4)]; yBytes[1] = inputBuffer[(i + 5)];
							
							// The top bit of the high byte is masked off, so y is never negative.
							int y = (short)(yBytes[0] & 0xFF | (yBytes[1] & 0x7F) << 8);
							
							// An out-of-range packet stops processing of the rest of this buffer,
							// not just of this packet.
							if (x < -3200 || x > 3200) break;
							if (y < 1200 || y > 10700) break;
							
							// Maps x from -3200..3200 to 0..853 and y from 1200..10700 to 0..1266;
							// for example x = 0 gives 12800/30 = 426.
							x = (short)((3200 + x) * 4 / 30);
							y = (short)((y - 1200) * 4 / 30);
							
							MotionEvent event = null;
							// Bit 0 of the state byte set means the pen is touching: the first
							// such packet yields DOWN and later ones yield MOVE.
							if (getPacketType(inputBuffer[i]) >= 0 && (inputBuffer[(i + 1)] & 0x1) == 1) {
								// MOVE and UP events reuse the down time saved when the stroke
								// started.
								if (penDown) event = MotionEvent.obtain(lastDownTime, System.currentTimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
								else {
									lastDownTime = System.currentTimeMillis();
									event = MotionEvent.obtain(lastDownTime, System.currentTimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
								}
								penDown = true;
							} else {
								// UP is produced only after a down, so repeated lifted packets
								// produce no events.
								if (penDown) {
									event = MotionEvent.obtain(lastDownTime, System.currentTimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
								}
								penDown = false;
							}
							if (event != null) {
								
								ViewUtil.uiSimulateMotionEvent(view, event);
							}
						}
					} 
				}
			} catch (Throwable t) {
				LogUtil.e(t);
			}
		}
	}
	
	/**
	 * Returns 0 for any byte with bit 0x40 set (for example 0x41 gives 0) and -1 when that bit is
	 * clear.
	 */
	private static int getPacketType(byte typeByte) {
		int i = typeByte & 0xFF;
		if ((i & 0x40) == 64) return 0;
		if ((i & 0x41) == 65) return 1;
		if ((i & 0x42) == 66) return 2;
		
		return -1;
	}
	
}
