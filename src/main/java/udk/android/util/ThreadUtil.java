package udk.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import udk.android.code.KeepName;

/**
 * 쓰레드 컨트롤 관련 유틸리티 클래스
 */
@KeepName
public class ThreadUtil {
    
    private static CustomProgress customProgress;
    
    public static interface CustomProgress {
        
        void onStart();
        
        void onEnd();
        
    }
    
    /**
     * View가 Display가 되고 나서 지정된 Runnable을 실행하는 쓰레드를 동작시킔다.
     */
    public static void asyncUiExecuteAfterViewLayouted(final View view, final Runnable onViewDisplayedListener) {

        Thread thread = new Thread() {
            
            public final void run() {
                

                while (true) {
                    
                    // View가 display된 상태
                    if (view.getWidth() > 0 && view.getHeight() > 0) {
                        break;
                    }
                    
                    ThreadUtil.sleepQuietly(100);
                    
                }
                
                view.post(onViewDisplayedListener);

            }
            
        };
        thread.setDaemon(true);
        thread.start();
    

    }
    
    public static void backgroundExecuteWithProgressDialog(final Context context, final String message, final Runnable action, final Runnable onEnd) {
        
        checkAndRunOnUiThread(new Runnable() {
            
            public void run() {
                
                uiBackgroundExecuteWithProgressDialog(context, message, action, onEnd);
                
            }
            
        });
        
    }
    
    /**
     * 해당 코드가 Main Thread에서 동작하고 있는 지 확인하고 Main Thread일 경우 백그라운드 쓰레드를 만들어 주는 함수
     * 
     * @param runnable 처리할 로직
     */
    public static void checkAndRunOnBackgroundThread(Runnable runnable) {
        if(Looper.getMainLooper() != Looper.myLooper()) {
            runnable.run();
        } else {
            (new Thread(runnable)).start();
        }
    }
    
    /**
     * 해당 코드가 Main Thread에서 동작하고 있는 지 확인하고 Main Thread일 경우 백그라운드 쓰레드를 만들어 주는 함수
     * 
     * @param runnable 처리할 로직
     */
    public static void checkAndRunOnBackgroundThreadWithJoin(Runnable runnable) {
        if(isUiThread()) {
            Thread thread = new Thread(runnable);
            thread.start();
            joinQuietly(thread);
        } else {
            runnable.run();
        }
    }
    
    /**
     * 해당 코드가 Main Thread에서 동작하고 있는 지 확인하고 Main Thread가 아닐경우 Main Thread에서 동작할 수 있도록 처리한다
     * @param runnable 처리할 로직
     */
    public static void checkAndRunOnUiThread(Runnable runnable) {

        Looper uiThreadLooper = Looper.getMainLooper();

        if(uiThreadLooper == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(uiThreadLooper).post(runnable);
        }
        
    }

    public static Map<Thread, StackTraceElement[]> getAllRunningThreadStackTrace() {
        return Thread.getAllStackTraces();
    }

    public static List<Thread> getAllRunningThreads() {
        ThreadGroup parent;
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        while ((parent = group.getParent()) != null) {
            group = parent;
        }
        int count = group.activeCount();
        Thread[] threads;
        for (;; count *= 2) {
            threads = new Thread[count];
            int enumed = group.enumerate(threads, true);
            if (enumed == threads.length) {
                continue;
            }
            break;
        }
        List result = new ArrayList();
        for (int j = 0; j < threads.length; j++) {
            if (threads[j] != null) {
                result.add(threads[j]);
            }
        }
        
        return result;
    }
    
    /**
     * 해당 코드가 Main Thread에서 동작하고 있는지 아닌지 여부를 확인한다
     * 
     * @return boolean true:Main Thread / false:Background Thread
     */
    @KeepName
    public static boolean isUiThread() {
        Looper uiThreadLooper = Looper.getMainLooper();
        return uiThreadLooper == Looper.myLooper();
    }
    
    /**
     * Exception 처리가 필요 없는 {@link Thread#join()}을 수행한다.
     * 
     * @param thread Join을 수행할 Thread
     */
    public static void joinQuietly(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            LogUtil.e(e);
        }
    }
    
    /**
     * 사용할 커스텀 ProgressDialog를 지정한다.
     * @param customProgress 커스텀 프로그레스 Listener
     */
    public static void setCustomProgress(CustomProgress customProgress) {
        ThreadUtil.customProgress = customProgress;
    }

    /**
     * Exception 처리가 필요 없는 {@link Thread#sleep(long)}을 수행한다.
     * 
     * @param millis sleep 시간
     */
    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            LogUtil.e(e);
        }
    }

    public static void uiBackgroundExecuteWithProgressDialog(final Context context, final String message, final Runnable action, final Runnable onEnd) {
        
        if (customProgress == null) {
            // 기본 ProgressDialog
            
            final ProgressDialog progressDialog = ProgressDialog.show(context, null, message, true, false);
            
            new Thread() {
                
                public final void run() {
                    
                    action.run();
                    
                    checkAndRunOnUiThread(new Runnable() {
                        
                        public void run() {
                            progressDialog.dismiss();
                            if(onEnd != null) {
                                onEnd.run();
                            }
                        }
                        
                    });
                    
                }
                
            }.start();
            
        } else {
            
            customProgress.onStart();
            
            new Thread() {
                
                public final void run() {
                    
                    action.run();
                    
                    checkAndRunOnUiThread(new Runnable() {
                        
                        public void run() {
                            customProgress.onEnd();
                            if(onEnd != null) {
                                onEnd.run();
                            }
                        }
                        
                    });
                    
                }
                
            }.start();
            
        }
        
        
        
    }
    
    /**
     * Exception 처리가 필요 없는 {@link Object#wait(long)}을 수행한다.
     * 
     * @param lock for waiting or notifying
     * @param millis thread이 waiting 되는 time
     */
    public static void waitQuietly(Object lock, long millis) {
    	try {
    		lock.wait(millis);
		} catch (InterruptedException e) {
			LogUtil.e(e);
		}
    }
    
}
