/*
 * Runs script-engine work on one dedicated thread and answers the engine's requests for page,
 * dialog, form and logging operations. Each public dispatch method wraps a native call in a
 * Runnable and queues it through requestJob, and run takes jobs one at a time in arrival order, so
 * queued native calls run one after another. dispatchEventAppInited must come first, because
 * requestJob drops every job while inited is false. The callback methods look up the active
 * document in the app context, and the alert callbacks block their calling thread until the user
 * answers a dialog posted to the UI thread.
 */
package udk.android.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.LinkedList;

import udk.android.code.KeepName;
import udk.android.jni.NativeLibraryService;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormService;
import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.State;
import udk.android.util.StateObject;

@KeepName
public class JavaScriptService extends Thread {



    static {
        // Runs when the class is first used, which is before any instance exists to invoke its
        // native methods.
        NativeLibraryService.initEzpdfJs();
    }

    /**
     * Source of the UI context, the UI thread, active documents and form services; AlertRunnable
     * also reads it directly.
     */
    ReaderAppContext rac;

    /**
     * Gates requestJob; it is set true before the init job is queued so that job is accepted, then
     * replaced by the native init result.
     */
    private boolean inited;

    /**
     * FIFO of pending jobs; it is also the monitor that requestJob notifies and run waits on.
     */
    private LinkedList<Runnable> execReqs;
    private long threadSleepTerm;
    /**
     * Cleared by requestEnd, but run still drains the queued jobs before it exits.
     */
    private boolean continueLoop;

    private native boolean nativeNotifyAppInited(String script);
    private native void nativeNotifyAppDestroyed();
    private native void nativeNotifyDocumentOpened(String docUid);
    private native void nativeNotifyDocumentClosed(String docUid);
    private native void nativeExecuteScriptWithCurrentDocument(String script);
    private native void nativeNotifyFieldScriptExcute(String docUid, String listener, String docField, String script);

    protected JavaScriptService(ReaderAppContext context) {
        this.rac = context;
        execReqs = new LinkedList<Runnable>();
    }

    /**
     * Silently drops the job when it is null, when init has not happened or failed, or when
     * scripting is disabled by configuration, but always notifies so a waiting run loop rechecks
     * its exit condition.
     */
    private void requestJob(Runnable job) {
        synchronized(execReqs) {
            if(job != null && inited && LibConfiguration.USE_JAVASCRIPT) {
                execReqs.addLast(job);
            }

            execReqs.notify();
        }
    }

    /**
     * Stops the loop once the queue is empty: the null job adds nothing and only wakes the thread.
     */
    public void requestEnd() {
        continueLoop = false;
        requestJob(null);
    }

    @Override
    public void run() {
        LogUtil.d("## JS THREAD START");

        // With Long.MAX_VALUE as the timeout, an idle wait lasts until a notify arrives.
        threadSleepTerm = Long.MAX_VALUE;
        continueLoop = true;

        while (execReqs.size() > 0 || continueLoop) {
            Runnable job = null;
            synchronized(execReqs) {
                if(!execReqs.isEmpty()) {
                    // The job is taken under the queue lock but run after releasing it, so a
                    // requestJob call from another thread does not wait for the current job.
                    job = execReqs.removeFirst();
                } else {
                    try {
                        execReqs.wait(threadSleepTerm);
                    } catch (Exception e) {
                        LogUtil.d(e);
                    }
                }
            }
            if(job != null) {
                job.run();
            }
        }

        LogUtil.d("## JS THREAD END");
    }

    /**
     * Must be called before any other dispatch; the flag is set here so this job itself passes the
     * check in requestJob.
     */
    public void dispatchEventAppInited() {
        inited = true;
        requestJob(new Runnable() {
            public final void run() {
                LogUtil.d("## JS DISPATCH EVENT - APP INITED");

                try {
                    // The bootstrap script is read from the classpath as UTF-8 and handed to the
                    // engine; a false result or any exception leaves inited false, after which
                    // requestJob refuses all further jobs.
                    InputStream is = getClass().getResource("/udk/android/reader/ezpdf.js").openStream();
                    String script = IOUtil.readStringFromInputStream(is, "UTF-8");

                    inited = nativeNotifyAppInited(script);
                } catch (Exception e) {
                    inited = false;
                    LogUtil.e(e);
                }
            }
        });
    }

    public void dispatchEventAppDestroyed() {
        requestJob(new Runnable() {
            public final void run() {
                LogUtil.d("## JS DISPATCH EVENT - APP DESTROYED");
                nativeNotifyAppDestroyed();
            }
        });
    }

    public void dispatchEventDocumentOpened(final PDF doc) {
        requestJob(new Runnable() {
            public final void run() {
                LogUtil.d("## JS DISPATCH EVENT - DOCUMENT OPENED : #" + doc.getUnsafeUidForOpenTime() + "#");

                // Registers the document's uid with the engine first, then runs each
                // document-level script in list order; no scripts run when the list is not
                // assigned.
                nativeNotifyDocumentOpened(doc.getUnsafeUidForOpenTime());
                String [] list = doc.getDocumentJavaScriptList();
                if(AssignChecker.isAssigned(list)) {
                    for(String script : list) {
                        nativeExecuteScriptWithCurrentDocument(script);
                    }
                }
            }
        });
    }

    public void dispatchEventDocumentClosed(final PDF doc) {
        requestJob(new Runnable() {
            public final void run() {
                LogUtil.d("## JS DISPATCH EVENT - DOCUMENT CLOSED : #" + doc.getUnsafeUidForOpenTime() + "#");
                nativeNotifyDocumentClosed(doc.getUnsafeUidForOpenTime());
            }
        });
    }

    public void dispatchEventFieldUserInteraction(final String key, final String interaction, final String script) {
        requestJob(new Runnable() {
            public final void run() {
                // The key fills both the document and the listener arguments, and the interaction
                // string goes in the field slot.
                nativeNotifyFieldScriptExcute(key, key, interaction, script);
            }
        });
    }

    public void dispatchEventCalculate(final String key, final String listener, final String script) {
        requestJob(new Runnable() {
            public final void run() {
                // Same native entry as field interaction, with the fixed literal "C" in the slot
                // that carries the interaction string there.
                nativeNotifyFieldScriptExcute(key, listener, "C", script);
            }
        });
    }

    public void executeScriptWithCurrentDocuemnt(final String script) {
        requestJob(new Runnable() {
            public final void run() {
                nativeExecuteScriptWithCurrentDocument(script);
            }
        });
    }

    @KeepName
    int callbackGetCurPage(String docUid) {
        return rac.getActiveDoc(docUid).getPage();
    }

    @KeepName
    int callbackGetNumPages(String docUid) {
        return rac.getActiveDoc(docUid).getPageCount();
    }

    @KeepName
    boolean callbackSetCurPage(String docUid, int page) {
        // A page that fails isValidPage is refused with false, and the document stays on its
        // current page.
        PDF doc = rac.getActiveDoc(docUid);
        if(doc.isValidPage(page)) {
            doc.updatePage(page);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dialog types and button return codes shared with AlertRunnable, which uses the same numbers
     * as literals.
     */
    private static final int ALERT_TYPE_OK = 0;
    private static final int ALERT_TYPE_OKCANCEL = 1;
    private static final int ALERT_TYPE_YESNO = 2;
    private static final int ALERT_TYPE_YESNOCANCEL = 3;
    private static final int ALERT_RETURN_OK = 1;
    private static final int ALERT_RETURN_CANCEL = 2;
    private static final int ALERT_RETURN_NO = 3;
    private static final int ALERT_RETURN_YES = 4;

    /**
     * Types outside the dialog range; they forward the message text to the viewer instead of
     * showing a dialog.
     */
    private static final int ALERT_TYPE_CUSTOM_MESSAGE_TO_EXTERNAL_APP = 10;
    private static final int ALERT_TYPE_CUSTOM_MESSAGE_TO_INTERNAL_APP = 11;

    @KeepName
    public int callbackAlert(String message, int modal, int type, String docUid) {

        // for custom message.
        if(type == ALERT_TYPE_CUSTOM_MESSAGE_TO_EXTERNAL_APP || type == ALERT_TYPE_CUSTOM_MESSAGE_TO_INTERNAL_APP) {
            // No dialog is shown: with no active document for docUid the call answers 3 (no),
            // otherwise it forwards the text and answers 4 (yes).
            PDF doc = rac.getActiveDoc(docUid);
            if(doc == null) {
                return ALERT_RETURN_NO;
            }

            if (type == ALERT_TYPE_CUSTOM_MESSAGE_TO_EXTERNAL_APP) {
                doc.getViewer().jsMessageCallbackExternal(message);
            } else if (type == ALERT_TYPE_CUSTOM_MESSAGE_TO_INTERNAL_APP) {
                doc.getViewer().jsMessageCallbackInternal(message);
            }

            return ALERT_RETURN_YES;
        }


        // Defaults to 1 (OK); AlertRunnable overwrites it before it sets done.
        StateObject<Integer> returnValue = new StateObject<Integer>(ALERT_RETURN_OK);
        StateObject<Boolean> done = new StateObject<Boolean>(false);

        rac.runOnUIThread(new AlertRunnable(this, message, type, returnValue, done, docUid));

        // Blocks the calling thread, polling every 100 ms, until a dialog button or a cancel sets
        // done; for example, a Yes/No/Cancel prompt answered with No returns 3.
        while(!done.value) {
            try {
                Thread.sleep(100L);
            } catch(Exception e) {
                LogUtil.e(e);
            }
        }

        return returnValue.value;
    }

    @KeepName
    public void callbackAlert(String message) {
        final String msg = message;

        // booleanState stays true while the dialog is open; either the confirm button or a cancel
        // clears it and releases the wait below.
        final udk.android.util.State s = new udk.android.util.State();
        s.booleanState = true;

        rac.runOnUIThread(new Runnable() {
            public final void run() {
                AlertDialog dlg = new AlertDialog.Builder(rac.getUIContext())
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(Message.CONFIRM, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                s.booleanState = false;
                            }
                    }).create();

                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface arg) {
                        s.booleanState = false;
                    }
                });

                dlg.show();
            }
        });

        // for menual synchronized.
        while(s.booleanState) {
            try {
                // Sleeps 100 ms between checks of the flag that the UI thread clears.
                Thread.sleep(100L);
            } catch(Exception e) {
                LogUtil.e(e);
            }
        }
    }

    private TextView consoleResult;

    /**
     * Opens a debug console with a script editor, an Execute button that queues the text through
     * executeScriptWithCurrentDocuemnt, and a scrolling result view that callbackDebuglog appends
     * to while the dialog is open.
     */
    public void uiStartConsole(Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText editor = new EditText(context);
        editor.setText("ezpdfjs.debuglog(\n\n);");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 0;
        ll.addView(editor, lp);

        Button startButton = new Button(context);
        startButton.setText("Execute");

        startButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                executeScriptWithCurrentDocuemnt(editor.getText().toString());
            }
        });
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 0;
        ll.addView(startButton, lp);

        ScrollView sv = new ScrollView(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // The editor and the button keep their natural height with weight 0, while the scroll view
        // has weight 1 and so fills the rest of the dialog.
        lp.weight = 1;
        ll.addView(sv, lp);

        this.consoleResult = new TextView(context);
        sv.addView(this.consoleResult);

        AlertDialog dlgConsole = new AlertDialog.Builder(context)
            .setView(ll)
            .create();
        dlgConsole.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
                // Clearing the field sends later logs back to LogUtil.
                consoleResult = null;
            }
        });

        dlgConsole.show();
    }

    @KeepName
    public void callbackDebuglog(final String message) {
        // Reads the field once so the null check and the post use the same view.
        final TextView result = consoleResult;
        if(result == null) {
            LogUtil.d("## JSDEBUG : " + message);
        } else {
            result.post(new Runnable() {
                public final void run() {
                    // This uses the local copy, so it stays valid even if the console was cancelled
                    // after posting.
                    result.append(message + '\n');
                }
            });
        }
    }

    @KeepName
    public FormService callbackGetFormService(String docUid) {
        // Looks up the active document for docUid and returns the app context's form service for
        // it.
        return rac.getFormService(rac.getActiveDoc(docUid));
    }
}
