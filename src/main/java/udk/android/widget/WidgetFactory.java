/*
 * Static helpers that show two kinds of dialog. uiAbortablePrompt shows a single-line text prompt
 * and reports the outcome through the callback: onSuccess with the text, or onAbort. uiPopupMenu
 * shows the titles of MenuCommand objects and runs the action matched by the chosen title, using
 * PopupMenu on API 11 and above and a list AlertDialog below that. With a positive timeout, a
 * daemon thread sleeps and then posts the dismiss to the anchor's UI thread.
 */
package udk.android.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import udk.android.util.AbortableProcessCallback;
import udk.android.util.AssignChecker;
import udk.android.util.StateObject;
import udk.android.util.SystemUtil;
import udk.android.util.ThreadUtil;
import udk.android.util.vo.menu.MenuCommand;

public class WidgetFactory {

	/**
	 * Null input type, IME options or text leave the EditText's defaults untouched. The OK button
	 * and the editor action lead to onSuccess; the cancel button and a back or outside cancel lead
	 * to onAbort(null).
	 */
	public static void uiAbortablePrompt(final Context context, final Integer textInputType, final Integer textInputImeOptions, final String text,
			final AbortableProcessCallback<String, Throwable, Throwable> callback, final String promptTitle, final String okButtonTitle, final String cancelButtonTitle) {

		final EditText editText = new EditText(context);
		if (textInputType != null) {
			editText.setInputType(textInputType);
		}
		if (textInputImeOptions != null) {
			editText.setImeOptions(textInputImeOptions);
		}
		editText.setSingleLine();
		if (text != null) {
			editText.setText(text);
		}
		editText.setSelectAllOnFocus(true);

		if (SystemUtil.needWhiteBackgroundForTheme(context)) {
			editText.setBackgroundColor(0xffffffff);
		}

		// Unassigned button titles fall back to the platform's OK and Cancel strings.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(promptTitle).setView(editText)
				.setPositiveButton(!AssignChecker.isAssigned(okButtonTitle) ? context.getString(android.R.string.ok) : okButtonTitle, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSuccess(editText.getText().toString());
					}
				}).setNegativeButton(!AssignChecker.isAssigned(cancelButtonTitle) ? context.getString(android.R.string.cancel) : cancelButtonTitle, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAbort(null);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onAbort(null);
					}
				}).create();

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter sends a DOWN and then an UP; the DOWN is consumed without
				// acting, so the text is submitted once. An IME action with no key event submits
				// at once.
				if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
					return true;
				}

				// The editor action bypasses the button listeners, so the dialog is closed here.
				// dismiss does not fire the cancel listener, so onAbort is not also called.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				callback.onSuccess(editText.getText().toString());
				return true;
			}
		});

		dialog.show();

		// Waits 100 ms after show so the dialog's EditText is in place before the soft keyboard is
		// requested.
		editText.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}

	@SuppressLint("NewApi")
	public static void uiPopupMenu(View anchor, final List<MenuCommand> menuCommands) {
		uiPopupMenu(anchor, menuCommands, 0);
	}

	@SuppressLint("NewApi")
	public static void uiPopupMenu(final View anchor, final List<MenuCommand> menuCommands, final long autoDismissTimeout) {
		Context context = anchor.getContext();

		// Actions are keyed by title, so with duplicate titles the last command's action wins for
		// all of them.
		final Map<String, Runnable> actions = new HashMap<>();
		for (MenuCommand mc : menuCommands) {
			actions.put(mc.getTitle(), mc.getAction());
		}

		if (Build.VERSION.SDK_INT >= 11) {
			final PopupMenu popupMenu = new PopupMenu(context, anchor);
			for (MenuCommand mc : menuCommands) {
				popupMenu.getMenu().add(mc.getTitle());
			}

			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					actions.get(item.getTitle()).run();
					return true;
				}
			});

			// Set by the dismiss listener, whether the user or the timer closed the menu, and read
			// by the timer thread so it skips a dismiss once the menu is already gone.
			final StateObject<Boolean> dismissed = new StateObject<>(false);
			popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu menu) {
					dismissed.value = true;
				}
			});
			popupMenu.show();

			// A timeout of zero or less leaves the menu open until the user closes it.
			if (autoDismissTimeout > 0) {
				Thread autoDismiss = new Thread() {
					@Override
					public void run() {
						ThreadUtil.sleepQuietly(autoDismissTimeout);
						if (!dismissed.value) {
							anchor.post(new Runnable() {
								@Override
								public void run() {
									popupMenu.dismiss();
								}
							});
						}
					}
				};
				// As a daemon, the timer thread does not keep the process alive while it sleeps.
				autoDismiss.setDaemon(true);
				autoDismiss.start();
			}

		} else {
			// The list is built from the map's keys, so items follow HashMap iteration order
			// rather than the order of menuCommands, and duplicate titles appear once.
			final CharSequence[] titles = actions.keySet().toArray(new CharSequence[0]);
			final AlertDialog dialog = new AlertDialog.Builder(context).setItems(titles, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					actions.get(titles[which]).run();
				}
			}).show();

			if (autoDismissTimeout > 0) {
				Thread autoDismiss = new Thread() {
					@Override
					public void run() {
						ThreadUtil.sleepQuietly(autoDismissTimeout);
						// isShowing is checked on the timer thread, but the dismiss itself is
						// posted to run on the UI thread.
						if (dialog.isShowing()) {
							anchor.post(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
								}
							});
						}
					}
				};
				autoDismiss.setDaemon(true);
				autoDismiss.start();
			}
		}
	}
}
