/*
 * Holds the process-wide reader state as a lazily built singleton: app and UI contexts, a UI
 * handler, the list of open PDF documents and an optional JavaScriptService. start fills this
 * state and, once per start/end cycle, launches the script service. end clears the state and stops
 * the service. The report methods are kept by name for native callers. Each report goes to a
 * registered listener if there is one. Otherwise it is filtered by the log level, then logged, or
 * shown on screen once a UI context exists.
 */
package udk.android.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.jni.NativeLibraryService;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormService;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;
import udk.android.widget.Alerter;

@KeepName
public class ReaderAppContext
{
	
	
	
	
	/**
	 * Created on first use by getInstance; never reset.
	 */
	private static ReaderAppContext instance;
	
	
	
	
	private Context context;
	
	private Handler uiHandler;
	/**
	 * Set by start only when its context is an Activity, or set by setUIContext; while it is null,
	 * reports are logged instead of shown.
	 */
	private Context uiContext;
	
	private boolean started;
	
	/**
	 * Guarded by locking on the list itself in documentOpen and documentClose.
	 */
	private List<PDF> opened;
	
	private JavaScriptService jss;

	
	
	
	/**
	 * Also serves as the lock for the whole batching state below; holds at most 3 messages, while
	 * errMsgCount counts every report since the last flush.
	 */
	private List<String> errMsgBuffer;
	private int errMsgCount;
	/**
	 * Non-null while a flush is pending, so each batch gets exactly one thread.
	 */
	private Thread errAlertThread;
	/**
	 * Example: 5 reports within 500 ms leave 3 messages buffered and a count of 5, so one notice
	 * shows the 3 messages joined by blank lines plus "and 2 more exceptions".
	 */
	private void alertError (final Context ctx, String msg)
	{
		synchronized (errMsgBuffer)
		{
			errMsgCount++;
			
			if (errMsgBuffer.size() < 3)
			{
				errMsgBuffer.add(msg);
			}
			
			if (errAlertThread == null)
			{
				errAlertThread = new Thread()
				{
					@Override
					public final void run ()
					{
						// Sleeps outside the lock so that reports arriving during the wait join
						// this batch.
						ThreadUtil.sleepQuietly(500);
						
						synchronized (errMsgBuffer)
						{
							String message = null;
							
							if (errMsgBuffer.size() > 0)
							{
								message = errMsgBuffer.get(0);
							}
							
							if (errMsgBuffer.size() > 1)
							{
								for (int i=1; i<errMsgBuffer.size(); i++)
								{
									message += "<br><br>" + errMsgBuffer.get(i);
								}
							}
							
							if (errMsgBuffer.size() < errMsgCount)
							{
								message += "<br><br>and <font color='yellow'>" + (errMsgCount - errMsgBuffer.size()) + "</font> more exceptions";
							}
							
							if (AssignChecker.isAssigned(message))
							{
								Alerter.shortNotice(ctx, Html.fromHtml(message));
							}
							
							// Resetting under the lock means the next report starts a fresh thread
							// and batch.
							errMsgCount = 0;
							errMsgBuffer.clear();
							errAlertThread = null;
						}
					}
				};
				
				errAlertThread.start();
			}
		}
	}
	
	
	
	
	private PDFErrorLisener pdfErrorListener;
	
	
	
	
	private ReaderAppContext ()
	{
		errMsgBuffer = new ArrayList<String>();
		errMsgCount = 0;
		
		opened = new ArrayList<PDF>();
	}
	
	@KeepName
	public static ReaderAppContext getInstance ()
	{
		if (instance == null)
		{
			synchronized (ReaderAppContext.class)
			{
				if (instance == null)
				{
					instance = new ReaderAppContext();
				}
			}
		}
		
		return instance;
	}
	
	
	
	
	/**
	 * The closed event is dispatched while the document is still listed; documentOpen lists first
	 * and then dispatches, so in both cases the document is present during dispatch.
	 */
	public void documentClose (PDF inst)
	{
		if (jss != null)
		{
			jss.dispatchEventDocumentClosed(inst);
		}
		
		
		
		
		synchronized (opened)
		{
			opened.remove(inst);
		}
	}
	
	public void documentOpen (PDF inst)
	{
		synchronized (opened)
		{
			opened.add(inst);
		}
		
		if (jss != null)
		{
			jss.dispatchEventDocumentOpened(inst);
		}
	}
	
	/**
	 * Does nothing unless started. It waits for the script service to finish before dropping it,
	 * and a failed join is only logged.
	 */
	public synchronized void end ()
	{
		if (started == false)
		{
			return;
		}
		
		started = false;
		
		
		
		
		uiHandler = null;
		
		context = null;
		
		uiContext = null;
		
		if (jss != null)
		{
			jss.dispatchEventAppDestroyed();
			jss.requestEnd();
			try
			{
				jss.join();
			}
			catch (Exception e)
			{
				LogUtil.e(e);
			}
			
			jss = null;
		}
	}
	
	/**
	 * Linear search returning the first match; a null uid always yields null.
	 */
	public PDF getActiveDoc (String uid)
	{
		if (AssignChecker.isAssigned(opened) == false)
		{
			return null;
		}
		
		for (PDF d : opened)
		{
			if (uid != null && uid.equals(d.getUnsafeUidForOpenTime()))
			{
				return d;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the live list itself; callers that iterate should lock on it as documentOpen and
	 * documentClose do.
	 */
	public List<PDF> getActiveDocs ()
	{
		return opened;
	}
	
	public Context getContext ()
	{
		return context;
	}
	
	public FormService getFormService (PDF pdf)
	{
		return pdf.getFormService();
	}
	
	public JavaScriptService getJavaScriptService ()
	{
		return jss;
	}
	
	public Context getUIContext ()
	{
		return uiContext;
	}
	
	
	
	
	public static interface PDFErrorLisener
	{
		public void onFatal (String sender, int code, String message);
		public void onError (String sender, int code, String message);
		public void onWarning (String sender, int code, String message);
	}
	
	
	
	
	/**
	 * Bytes are decoded with the platform default charset.
	 */
	@KeepName
	public void reportError (String sender, int code, byte[] message)
	{
		reportError(sender, code, new String(message));
	}
	
	/**
	 * A listener takes precedence and bypasses both the level filter and the UI. Otherwise the
	 * report is shown only when USER_LOG_LEVEL is at most USER_LOG_LEVEL_ERROR.
	 */
	@KeepName
	public void reportError (String sender, int code, String message)
	{
		if (pdfErrorListener != null)
		{
			pdfErrorListener.onError(sender, code, message);
			
			return;
		}
		
		if (LibConfiguration.USER_LOG_LEVEL > LibConfiguration.USER_LOG_LEVEL_ERROR)
		{
			return;
		}
		
		
		
		
		// Uses HTML markup because alertError renders the batch through Html.fromHtml.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("Problem is reported on this PDF - Error<br><br>");
		buffer.append("Category : " + sender + "<br>");
		buffer.append("Position : " + code + "<br>");
		buffer.append("Message : <font color='yellow'>" + message + "</font>");
		
		if (uiContext == null)
		{
			LogUtil.e(new Exception(buffer.toString()));
		}
		else
		{
			alertError(uiContext, buffer.toString());
		}
	}
	
	@KeepName
	public void reportFatal (String sender, int code, byte[] message)
	{
		reportFatal(sender, code, new String(message));
	}
	
	@KeepName
	public void reportFatal (String sender, int code, String message)
	{
		if (pdfErrorListener != null)
		{
			pdfErrorListener.onFatal(sender, code, message);
			
			return;
		}
		
		if (LibConfiguration.USER_LOG_LEVEL > LibConfiguration.USER_LOG_LEVEL_FATAL)
		{
			return;
		}
		
		
		
		
		final StringBuffer buffer = new StringBuffer();
		// Plain newlines here, since the fatal text goes to a dialog and a notice as plain text.
		buffer.append("Problem is reported on this PDF - Fatal\n\n");
		buffer.append("Category : " + sender + "\n");
		buffer.append("Position : " + code + "\n");
		buffer.append("Message : " + message);
		
		if (uiContext == null)
		{
			LogUtil.e(new Exception(buffer.toString()));
		}
		else
		{
			final StateObject<Boolean> done = new StateObject<Boolean>(false);
			
			ThreadUtil.checkAndRunOnUiThread(new Runnable()
			{
				@Override
				public final void run ()
				{
					try
					{
					Alerter.shortNotice(uiContext, buffer.toString());
					
					// The dialog cannot be cancelled, so only the Ok button, or a failure to show it, sets done.
					new AlertDialog.Builder(uiContext).setMessage(buffer.toString()).setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick (DialogInterface dialog, int which)
						{
							done.value = true;
						}
					}).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public final void onCancel (DialogInterface dialog)
						{
							done.value = true;
						}
					}).show();
					}
					catch (Exception e)
					{
						LogUtil.e(e);
						done.value = true;
					}
				}
			});
			
			// block non-UI callers until the dialog is dismissed
			if (ThreadUtil.isUiThread() == false)
			{
				// Polls every 100 ms. The UI thread is not held, because blocking it would keep
				// the dialog from ever being handled.
				while (done.value == false)
				{
					ThreadUtil.sleepQuietly(100);
				}
			}
		}
	}
	
	@KeepName
	public void reportWarning (String sender, int code, byte[] message)
	{
		reportWarning(sender, code, new String(message));
	}
	
	@KeepName
	public void reportWarning (String sender, int code, String message)
	{
		// Same routing as reportError with the warning threshold; warnings share the error batch.
		if (pdfErrorListener != null)
		{
			pdfErrorListener.onWarning(sender, code, message);
			
			return;
		}
		
		if (LibConfiguration.USER_LOG_LEVEL > LibConfiguration.USER_LOG_LEVEL_WARN)
		{
			return;
		}
		
		
		
		
		final StringBuffer buffer = new StringBuffer();
		buffer.append("Problem is reported on this PDF - Warning<br><br>");
		buffer.append("Category : " + sender + "<br>");
		buffer.append("Position : " + code + "<br>");
		buffer.append("Message : <font color='yellow'>" + message + "</font>");
		
		if (uiContext == null)
		{
			LogUtil.e(new Exception(buffer.toString()));
		}
		else
		{
			alertError(uiContext, buffer.toString());
		}
	}
	
	
	
	
	/**
	 * Needs start to have run and end not yet, since uiHandler is null outside that window.
	 */
	public void runOnUIThread (Runnable runnable)
	{
		uiHandler.post(runnable);
	}
	
	public void setPdfErrorListener (PDFErrorLisener listener)
	{
		pdfErrorListener = listener;
	}
	
	public synchronized void setUIContext (Context uiCtx)
	{
		uiContext = uiCtx;
	}
	
	/**
	 * Context and handler are replaced on every call, even when already started. A non-Activity
	 * context leaves any earlier uiContext in place. The script service is created only when
	 * JavaScript is enabled and native init succeeds; otherwise jss stays null and document events
	 * are skipped.
	 */
	public synchronized void start (Context ctx, Handler uiHan)
	{
		context = ctx;
		if (ctx instanceof Activity)
		{
			uiContext = ctx;
		}
		uiHandler = uiHan;
		
		if (started)
		{
			return;
		}
		
		started = true;
		
		
		
		
		if (LibConfiguration.USE_JAVASCRIPT)
		{
			if (jss == null)
			{
				if (NativeLibraryService.initEzpdfJs())
				{
					jss = new JavaScriptService(this);
					jss.start();
					
					jss.dispatchEventAppInited();
				}
			}
		}
	}
}
