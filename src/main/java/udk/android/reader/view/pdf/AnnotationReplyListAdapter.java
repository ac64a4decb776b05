/*
 * Feeds a list with an annotation's top-level replies, building fresh row views on every getView
 * call. Each row shows the reply's author in bold and its text, nested replies as a ReplyTreeView,
 * and wraps both in a CommentView. Tapping a row's text hands the reply to the annotation
 * service's reply handler together with a callback. That callback re-queries all replies on the
 * list's UI queue and invalidates the adapter, so nested trees and top-level rows reload through
 * the same path.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.reader.view.CommentView;

public class AnnotationReplyListAdapter extends BaseAdapter {
	
	/*****************************************************************
	 * constructor (PUBLIC)
	 ****************************************************************/
	
	public AnnotationReplyListAdapter(PDF pdf, Annotation annotation, List<Reply> replies) {
		this.pdf = pdf;
		this.annotation = annotation;
		// A null list triggers an immediate lookup, so getCount and getItem never see a null
		// field.
		this.replies = (replies != null) ? replies : pdf.getAnnotationService().instantLookupAnnotationReplies(annotation);
	}
	
	
	/*****************************************************************
	 * property
	 ****************************************************************/
	
	private Annotation annotation;
	private List<Reply> replies;
	private PDF pdf;
	
	
	/*****************************************************************
	 * action (PRIVATE)
	 ****************************************************************/
	
	final void reloadReplies(final View view) {
		// The lookup and the invalidation are posted to the given view's queue, so they run on
		// that view's UI thread rather than inside the caller's callback.
		view.post( new Runnable() {
			@Override
			public void run() {
				replies = pdf.getAnnotationService().instantLookupAnnotationReplies(annotation);
				// Invalidation rather than a change notice makes the list treat its current data
				// as no longer valid.
				notifyDataSetInvalidated();
			}
		});
	}
	
	
	/*****************************************************************
	 * overridden : BaseAdapter
	 ****************************************************************/
	
	@Override
	public int getCount() {
		return replies.size();
	}
	
	
	@Override
	public Reply getItem(int position) {
		return replies.get(position);
	}
	
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public boolean isEnabled(int position) {
		// Rows are not selectable or clickable as list items; taps are handled by the click
		// listener on each row's text block instead.
		return false;
	}
	
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// convertView is never reused, so each call builds a whole new row with its nested tree.
		final Context context = parent.getContext();
		
		final Reply reply = getItem(position);
		boolean isMyReplyOfConsignedAnnotation = false;
		{
			String annotationAuthor = annotation.getAuthor();
			String replyAuthor = reply.getAuthor();
			// True only when both authors are non-null and equal, for example annotation "A" and
			// reply "A"; a null author on either side gives false.
			isMyReplyOfConsignedAnnotation = (annotationAuthor != null && replyAuthor != null && annotationAuthor.equals(replyAuthor));
		}
		
		// 10 dip indents nested replies and 20 dip separates items, converted to whole pixels.
		int indentationMargin = (int) LibConfiguration.dip2pixel(10.0f);
		int itemMargin = (int) LibConfiguration.dip2pixel(20.0f);
		
		// root contents view
		LinearLayout contentsView = new LinearLayout(context);
		contentsView.setOrientation(LinearLayout.VERTICAL);
		
		// user
		TextView userView = new TextView(context);
		userView.setText(reply.getAuthor());
		userView.setTextColor(LibConfiguration.COLOR_32_TEXT_IN_LIGHT);
		userView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		contentsView.addView(userView);
		
		// contents text
		TextView contentsTextView = new TextView(context);
		contentsTextView.setText(reply.getContents());
		contentsTextView.setTextColor(LibConfiguration.COLOR_32_TEXT_IN_LIGHT);
		contentsView.addView(contentsTextView);
		
		// reload callee
		final Runnable reloadCallee = new Runnable() {
			@Override
			public void run() {
				reloadReplies(parent);
			}
		};
		
		// under replies
		ReplyTreeView replyTreeView = null;
		// Replies without children pass a null tree to CommentView.
		if (reply.hasReplies())
			replyTreeView = new ReplyTreeView(context, pdf, reply.getReplies(), reloadCallee);
		
		// comment view
		CommentView itemView = new CommentView(
				context, 
				contentsView, 
				replyTreeView, 
				isMyReplyOfConsignedAnnotation, 
				indentationMargin, 
				itemMargin);
		
		contentsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pdf.getAnnotationService().uiHandleReply(context, reply, reloadCallee);
			}
		});
		
		return itemView;
	}
	
}
