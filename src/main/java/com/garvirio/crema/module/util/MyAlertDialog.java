/*
 * Builds and shows alert dialogs through chains of static overloads. Each shorter form fills in
 * defaults and delegates until it reaches one of two builders, one for a text message and one for
 * a custom view. The resource-id forms resolve their strings first. Every method is static
 * synchronized on the class, so calls from different threads run one at a time. Each returns the
 * plain AlertDialog made by AlertDialog.Builder, not an instance of this class.
 */
package com.garvirio.crema.module.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class MyAlertDialog extends AlertDialog{

	/**
	 * Only forwards the context; the static show methods never create instances of this class.
	 */
	public MyAlertDialog(Context context) {
		super(context);
	}
	
	//=== 다이얼로그를 문자열을 통해 생성
	public static synchronized AlertDialog show(Context context,int aTitleResId, CharSequence message){
		// getString throws Resources.NotFoundException if the id is not a string resource.
		return show(context, context.getResources().getString(aTitleResId), message);
	}
	
	public static synchronized AlertDialog show(Context context, CharSequence aTitle, int aMessageResId) {
        return show(context, aTitle, context.getResources().getString(aMessageResId));
    }
    
    public static synchronized AlertDialog show(Context context, int aTitleResId, int aMessageResId) {
        return show(context, context.getResources().getString(aTitleResId), context.getResources().getString(aMessageResId));
    }
    
	public static synchronized AlertDialog show(Context context, CharSequence aTitle, CharSequence aMessage) {
		// No listeners means the dialog gets no buttons at all, so with cancelable true it can
		// only be closed by cancelling, such as with back.
		return show(context, aTitle, aMessage, null);
	}
	
    public static synchronized AlertDialog show(Context context,CharSequence aTitle, CharSequence aMessage, 
    											OnClickListener okOnClickListener) {
    	return show(context, aTitle, aMessage, okOnClickListener, true);
    }
    
    public static synchronized AlertDialog show(Context context, CharSequence aTitle, CharSequence aMessage,
    											OnClickListener okOnClickListener, boolean cancelable) {

    	// Defaults to no cancel listener here, then no icon in the next step.
    	return show(context, aTitle, aMessage, okOnClickListener, null, cancelable);
    }
    
    public static synchronized AlertDialog show(
            Context context, CharSequence aTitle, CharSequence aMessage,
            OnClickListener okOnClickListener, OnClickListener cancelOnClickListener, boolean cancelable ) 
    {
        return show(context, aTitle, aMessage, okOnClickListener, cancelOnClickListener, null, cancelable);
    }
    
    public static synchronized AlertDialog show(
            Context context, CharSequence aTitle, CharSequence aMessage,
            OnClickListener okOnClickListener, OnClickListener cancelOnClickListener, 
            Integer iconResId,  boolean cancelable )
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        if (iconResId != null) {
            builder.setIcon(iconResId);
        }
        // Null and empty titles are both skipped, whereas the custom-view builder skips only null.
        if(aTitle != null && !aTitle.equals("")){
        	builder.setTitle(aTitle);
        }
        if (aMessage != null) {
            builder.setMessage(aMessage);
        }

        if (okOnClickListener != null) {
        	// OK is the positive button, but Cancel is placed as the neutral button rather than
        	// the negative one; each button is added only when its listener is non-null.
        	builder.setPositiveButton(android.R.string.ok, okOnClickListener);
        }
        if (cancelOnClickListener != null) {
            builder.setNeutralButton(android.R.string.cancel, cancelOnClickListener);
        }
        
        // Creates and displays the dialog in one step and returns it, so the caller can dismiss it
        // later.
        return builder.show();
    }
    
    
    //=== 다이얼로그를 커스텀 뷰를 통해 생성
    public static synchronized AlertDialog show(Context context, View customView) {
        // The custom-view form defaults to no title, no buttons and cancelable.
        return show(context, customView,null, true);
    }
    
    public static synchronized AlertDialog show(Context context, View customView, boolean cancelable) {
        return show(context, customView, null, cancelable);
    }
    
    /**
     * A private step in the custom-view chain that passes no OK listener.
     */
    private static synchronized AlertDialog show(Context context, View customView, CharSequence aTitle, 
    											 boolean cancelable) {
    	return show(context, customView, aTitle, null, cancelable);
    }
    
    public static synchronized AlertDialog show(Context context, View customView, CharSequence aTitle, 
    											OnClickListener okOnClickListener, boolean cancelable) {
    	return show(context, customView, aTitle, okOnClickListener, null, cancelable);
    }

    private static synchronized AlertDialog show(
            Context context, View customView, CharSequence aTitle,
            OnClickListener okOnClickListener, OnClickListener cancelOnClickListener, boolean cancelable) 
    {
        return show(context, customView, aTitle, okOnClickListener, cancelOnClickListener, null, cancelable);
    }
    
    public static synchronized AlertDialog show(
            Context context, View customView, CharSequence aTitle,
            OnClickListener okOnClickListener, OnClickListener cancelOnClickListener, 
            Integer iconResId,  boolean cancelable )
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setCancelable(cancelable);
        if (iconResId != null) {
            builder.setIcon(iconResId);
        }
        // A null view is allowed and leaves the content area empty apart from the title and
        // buttons.
        if (customView != null) {
        	builder.setView(customView);
        }
        if (aTitle != null) {
            builder.setTitle(aTitle);
        }

        if (okOnClickListener != null) {
        	builder.setPositiveButton(android.R.string.ok, okOnClickListener);
        }
        if (cancelOnClickListener != null) {
            builder.setNeutralButton(android.R.string.cancel, cancelOnClickListener);
        }
        
        return builder.show();
    }

}
