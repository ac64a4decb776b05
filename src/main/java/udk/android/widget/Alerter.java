/*
 * Shows short toast notices and a password prompt. Every toast is handed to
 * ThreadUtil.checkAndRunOnUiThread rather than shown directly. The prompt places a masked EditText
 * in an AlertDialog. It reports the typed text to a CancelableProcessCallback from either the OK
 * button or the keyboard's Done action, and reports cancellation through onCancel. Messages holds
 * the title and button text, which are read each time a prompt is built.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import udk.android.util.CancelableProcessCallback;
import udk.android.util.SystemUtil;
import udk.android.util.ThreadUtil;

/**
 * 다양한 경고창을 표시해주는 클래스
 */
public class Alerter {
    /**
     * 메시지 리소스 값
     */
    public static class Messages {
        /**
         * These fields are not final, so assigning new text changes every prompt built after the
         * assignment.
         */
        public static String OK = "Ok";
        public static String PASSWORD = "Password";
    }

    /**
     * 약한 경고창 띄우기
     * @param localizedResourceId 문자열 리소스
     */
    public static void shortNotice(Context context, int localizedResourceId) {
        // The resource is resolved on the calling thread, before the toast is queued.
        shortNotice(context, context.getString(localizedResourceId));
    }

    /**
     * 약한 경고창 띄우기
     * @param msg 표시할 문자열
     */
    public static void shortNotice(final Context context, final CharSequence msg) {
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 약한 경고창 띄우기
     * @param form 문자열 형식
     * @param args 형식 인자
     */
    public static void shortNotice(final Context context, final String form, final Object... args) {
        // String.format runs inside the runnable, so a bad format string fails where the runnable
        // runs, not in the caller.
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, String.format(form, args), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 문서 비밀번호 입력 창
     * @param actionHandler 입력 콜백
     */
    public static void uiPromptForPassword(final Context context, boolean flagCancelable,
                                           final CancelableProcessCallback<String, Throwable> actionHandler) {
        final EditText passwordField = new EditText(context);
        passwordField.setSingleLine();
        if (SystemUtil.needWhiteBackgroundForTheme(context))
            passwordField.setBackgroundColor(Color.WHITE);
        // The password input type plus the transformation method masks the characters.
        // IME_ACTION_DONE gives the keyboard the Done key handled by the editor listener below.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The dialog is created before the editor listener is attached, so that listener can
        // dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(Messages.PASSWORD)
                .setView(passwordField)
                .setCancelable(flagCancelable)
                .setPositiveButton(Messages.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text may be an empty string; it is passed on without any check.
                        actionHandler.onSuccess(passwordField.getText().toString());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // This runs only on a real cancel, for example back while the dialog is
                    // cancelable. The dismiss() in the Done path does not trigger it, so the
                    // callback gets either onSuccess or onCancel from each path.
                    public void onCancel(DialogInterface dialogInterface) {
                        actionHandler.onCancel();
                    }
                })
                .create();
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is acted on, but returning true consumes every editor action. The
                // dialog is dismissed first, then the text is reported.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    actionHandler.onSuccess(passwordField.getText().toString());
                }
                return true;
            }
            
        });
        dialog.show();

        // The soft keyboard is requested 100 ms after show(), once the dialog has had time to
        // attach the field; it is requested implicitly.
        passwordField.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }    
}
