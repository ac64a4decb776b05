/*
 * Builds a vertical panel for one annotation: an optional menu row with Confirm and Reply links,
 * an EditText holding the annotation's contents, and a reply list that takes the remaining height.
 * The editor starts in a non-focusable, read-only state unless the contents are empty, and a tap
 * on it switches to editing and raises the soft keyboard. Confirm writes changed text back through
 * the document's annotation service, leaves edit mode and then runs the onClose callback. Reply
 * opens the service's reply UI and reloads the reply list when that UI reports back.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.reader.res.Message;
import udk.android.reader.view.pdf.menu.LinkMovementMethodEx;
import udk.android.util.AssignChecker;
import udk.android.util.SystemUtil;
import udk.android.util.vo.menu.MenuCommand;
import udk.android.util.vo.menu.MenuCommandSpan;

/**
 * This view is used to edit contents of annotation. 
 */
public class AnnotationContentsView extends LinearLayout {
	
	/*****************************************************************
	 * constructor (PUBLIC)
	 ****************************************************************/
	
	public AnnotationContentsView(final Context context, PDF pdf, Annotation annotation, boolean lightBackground, final boolean showMenu) {
		super(context);
		this.pdf = pdf;
		this.annotation = annotation;
		this.showMenu = showMenu;
		this.lightBackground = lightBackground;
		
		// Replies are looked up once here and handed to the adapter, so the adapter does not look
		// them up again.
		List<Reply> replies = pdf.getAnnotationService().instantLookupAnnotationReplies(annotation);
		
		if (lightBackground) this.setBackgroundColor(LibConfiguration.COLOR_32_BACKGROUND_LIGHT);
		// The same 5 dip value is reused below for the menu text's side padding.
		int padding = SystemUtil.dipToPixel(context, 5);
		this.setPadding(padding, padding, padding, padding);
		this.setOrientation(LinearLayout.VERTICAL);
		
		if (showMenu) {
			// create menu container
			LinearLayout menuContainerView = new LinearLayout(context);
			menuContainerView.setGravity(Gravity.CENTER);
			menuContainerView.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 0;
			addView(menuContainerView, layoutParams);
			
			// create dummy 
			View dummyView = new View(context);
			// A 1 pixel high spacer with weight 1 takes all free width in the row, which pushes
			// the weight 0 menu text to the right edge.
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 1);
			layoutParams.weight = 1;
			menuContainerView.addView(dummyView, layoutParams);
			
			// create menu
			menuView = new TextView(context);
			menuView.setMovementMethod(LinkMovementMethodEx.getInstance());
			menuView.setPadding(padding, 0, padding, 0);
			menuView.setTextScaleX(0.8f);
			menuView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LibConfiguration.SIZE_DIP_MAIN_MENU_TEXT);
			menuView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 0;
			menuContainerView.addView(menuView, layoutParams);
		}
		
		// create contents editor
		contentsEditor = new EditText(context);
		
		contentsEditor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		if (lightBackground) {
			// The editor's default background is saved before stopEditing clears it, so
			// startEditing can put it back on light backgrounds.
			originBackground = contentsEditor.getBackground();
		}
		// This call needs menuView to exist already when showMenu is true, because stopEditing
		// ends in refreshMenu, which writes to menuView.
		stopEditing();
		// Null or empty contents open straight into edit mode so the user can type at once.
		if (AssignChecker.isEmpty(annotation.getContents()))
			startEditing();
		// While the editor is not focusable, a tap is the way into edit mode; startEditing ignores
		// taps once it is focusable.
		contentsEditor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startEditing();
			}
		});
		contentsEditor.setHint(Message.PLEASE_INPUT_CONTENTS);
		contentsEditor.setText(annotation.getContents());
		contentsEditor.setGravity(Gravity.TOP);
		if (lightBackground) contentsEditor.setTextColor(LibConfiguration.COLOR_32_TEXT_IN_LIGHT);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0;
		addView(contentsEditor, layoutParams);
		
		// create replies
		replyListView = new AnnotationReplyListView(context, null, new AnnotationReplyListAdapter(pdf, annotation, replies));
		layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The editor and menu use weight 0, so only the reply list grows to fill the leftover
		// height.
		layoutParams.weight = 1;
		addView(replyListView, layoutParams);
		
		refreshMenu();
	}
	
	
	/*****************************************************************
	 * property
	 ****************************************************************/
	
	private PDF pdf;
	private Annotation annotation;
	private boolean showMenu;
	private boolean lightBackground;
	
	private TextView menuView;
	private EditText contentsEditor;
	private Drawable originBackground;
	private AnnotationReplyListView replyListView;
	
	/**
	 * Run after Confirm has saved; it may stay null, in which case Confirm only saves.
	 */
	private Runnable onClose;
	
	
	/*****************************************************************
	 * action (PRIVATE)
	 ****************************************************************/
	
	private void startEditing() {
		// The focusable flag doubles as the editing state, so repeated taps do not request focus
		// or the keyboard again.
		if ( ! contentsEditor.isFocusable()) {
			if (lightBackground) contentsEditor.setBackgroundDrawable(originBackground);
			contentsEditor.setFocusable(true);
			contentsEditor.setFocusableInTouchMode(true);
			contentsEditor.requestFocus();
			// The keyboard is shown 100 ms later through the view's message queue, after
			// requestFocus has been made.
			contentsEditor.postDelayed( new Runnable() {
				@Override
				public void run() {
					SystemUtil.showSoftInput(contentsEditor, null);
				}
			}, 100L);
			refreshMenu();
		}
	}
	
	private void stopEditing() {
		// With no background on a light theme, the idle editor reads as plain text; the keyboard
		// is hidden as well.
		if (lightBackground) contentsEditor.setBackgroundDrawable(null);
		contentsEditor.setFocusable(false);
		contentsEditor.setFocusableInTouchMode(false);
		SystemUtil.hideSoftInput(contentsEditor, null);
		refreshMenu();
	}
	
	
	/*****************************************************************
	 * logic (PRIVATE)
	 ****************************************************************/
	
	private void refreshMenu() {
		// Without a menu, menuView was never created, so returning here also keeps it from being
		// touched.
		if ( ! showMenu) return;
		
		List<MenuCommand> menuCommands = new ArrayList<MenuCommand>();
		
		// onClose is read when Confirm is tapped, not when the menu is built, so it uses whatever
		// callback is set at that moment.
		menuCommands.add(new MenuCommand(Message.CONFIRM, new Runnable() {
			@Override
			public void run() {
				createUpdateContentsAction().run();
				if (onClose != null)
					onClose.run();
			}
		}));
		
		menuCommands.add(new MenuCommand(Message.REPLY, createReplyAction()));
		
		CharSequence menuText = MenuCommandSpan.build(
				menuCommands, 
				"  .  ", 
				LibConfiguration.COLOR_32_MENU_DEACTIVATED, 
				LibConfiguration.COLOR_32_MENU_ACTIVATED);
		menuView.setText(menuText, TextView.BufferType.SPANNABLE);
	}
	
	private Runnable createUpdateContentsAction() {
		return new Runnable() {
			@Override
			public void run() {
				AnnotationService annotationService = pdf.getAnnotationService();
				
				String contents = contentsEditor.getText().toString();
				// Null contents count as an empty string, so an untouched empty editor is not
				// saved; for example null contents and editor text "" compare equal and nothing is
				// written.
				String originContents = AssignChecker.isEmpty(annotation.getContents()) ? "" : annotation.getContents();
				
				if ( ! contents.equals(originContents)) {
					// Inside this branch the third argument always evaluates to true: the text
					// differs from originContents, and that equals the raw contents unless they
					// are null, which a string never equals.
					annotationService.updateAnnotationContents(annotation, contents, ! contents.equals(annotation.getContents()), true);
				}
				// Edit mode ends whether or not anything was written.
				stopEditing();
			}
		};
	}
	
	private Runnable createReplyAction() {
		return new Runnable() {
			@Override
			public void run() {
				// The callback reloads the reply list once the service's reply UI reports back;
				// stopEditing runs as soon as uiAddReply returns.
				pdf.getAnnotationService().uiAddReply(getContext(), annotation, new Runnable() {
					@Override
					public void run() {
						replyListView.updateData();
					}
				});
				stopEditing();
			}
		};
	}
	
	
	/*****************************************************************
	 * method (PUBLIC)
	 ****************************************************************/
	
	public Runnable getOnClose() {
		return onClose;
	}
	
	/**
	 * Runs the same action as the Reply menu link, so callers can open the reply flow without a
	 * tap.
	 */
	public void reply() {
		Runnable action = createReplyAction();
		action.run();
	}
	
	/*****************************************************************
	 * listener (PUBLIC)
	 ****************************************************************/
	
	public void setOnClose(Runnable onClose) {
		this.onClose = onClose;
		// The menu rebuild is posted to the view's queue instead of running right away.
		post(new Runnable() {
			@Override
			public void run() {
				refreshMenu();
			}
		});
	}
	
	/*****************************************************************
	 * util (PUBLIC)
	 ****************************************************************/
	
	/** Update contents of annotation. */
	public void updateContents() {
		// Same save path as Confirm, but onClose is not run.
		Runnable action = createUpdateContentsAction();
		action.run();
	}
	
}
