/*
 * Shows a script alert as an Android dialog and reports the pressed button through two shared
 * holders. The caller gives a dialog type (0 OK, 1 OK/Cancel, 2 Yes/No, 3 Yes/No/Cancel), posts
 * this to the UI thread and polls done. Each handler writes a return code (1 OK, 2 cancel, 3 no, 4
 * yes) into returnValue before it sets done, so the code is already in place once done reads true.
 */
package udk.android.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;

import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.StateObject;

final class  AlertRunnable implements Runnable {

    final JavaScriptService service;
    final String message;
    final int type;
    final StateObject returnValue;
    final StateObject done;
    final String docUid;

    AlertRunnable(JavaScriptService service, String message, int type, StateObject returnValue, StateObject done, String docUid) {
        this.service = service;
        this.message = message;
        this.type = type;
        this.returnValue = returnValue;
        this.done = done;
        this.docUid = docUid;
    }

    public final void run() {
        // The positive button is labeled confirm for types 0 and 1 and yes for types 2 and 3.
        AlertDialog dlg = new AlertDialog.Builder(service.rac.getUIContext())
            .setMessage(message)
            .setPositiveButton((type == 0) || (type == 1) ? Message.CONFIRM : Message.YES, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    // Positive returns 1 (OK) for OK and OK/Cancel and 4 (YES) otherwise.
                    returnValue.value = (type == 0) || (type == 1) ? 1 : 4;
                    done.value = true;
                }
            }).create();

        // Cancelling with the back key yields 2, the same code as the Cancel button.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
                returnValue.value = 2;
                done.value = true;
            }
        });

        if(AssignChecker.isAssigned(docUid)) {
            dlg.setTitle(docUid);
        }

        if((type == 2) || (type == 3)) {
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, Message.NO, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    returnValue.value = 3;
                    done.value = true;
                }
            });
        }
        if((type == 1) || (type == 3)) {
            dlg.setCancelable(true);
            dlg.setButton(DialogInterface.BUTTON_NEUTRAL, Message.CANCEL, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    returnValue.value = 2;
                    done.value = true;
                }
            });
        } else {
            // Types 0 and 2 cannot be dismissed this way, so only a button closes them.
            dlg.setCancelable(false);
        }

        dlg.show();
    }

}
