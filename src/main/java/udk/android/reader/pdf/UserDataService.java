package udk.android.reader.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.res.Message;
import udk.android.util.ActivityUtil;
import udk.android.util.AndroidFileUtil;
import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.State;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;
import udk.android.util.xml.XMLManager;
import udk.android.widget.FileDialog;

/**
 * export/import FDF, XFDF, Forms and Annotations service
 * though {@link Context} is argument, {@link Context} is not saved
 */
public class UserDataService implements PDFListener {

	/**
	 * PDF set during construction (this {@link UserDataService} is created by PDF) 
	 */
	private PDF document;
	
	/**
	 * XFDF holder
	 * reset to null when PDF opened
	 */
	private XMLManager xfdfManager;

	/**
	 * constructor
	 * 
	 * @param document
	 */
	UserDataService(PDF document) {
		// Registering as a listener lets onOpen drop the cached xfdfManager whenever this PDF
		// opens a document, so XFDF state never carries over between documents.
		this.document = document;
		document.addListener(this);
	}

	/*****************************************************************************************************************************************************
	 * 
	 * data producer
	 * 
	 *****************************************************************************************************************************************************/

	/**
	 * export FDF
	 * @param form export form field data
	 * @param annotation export annotations
	 * @return fdf data
	 * @throws Exception
	 */
	public byte[] exportFDF(Context context, boolean form, boolean annotation) throws Exception {
		// Every byte-array FDF export writes to the same fixed temp file, so two exports running
		// at once would overwrite each other's output.
		String tempFDFPath = LibConfiguration.getMediaTempDir(context) + File.separator + "export.fdf";
		AndroidFileUtil.sync(tempFDFPath);
		this.exportToFDF(form, annotation, tempFDFPath);
		// Reads back whatever file exportToFDF left at the path; nothing here checks whether that
		// export succeeded.
		return IOUtil.readBytesFromFile(tempFDFPath);
	}

	/**
	 * export disconnected annotations handler
	 * 
	 * @param pageIndexes pick annotations in pageIndex
	 * @param destPath FDF file full path
	 * @return flag
	 */
	public boolean exportPageAnnotationsToFDF(int[] pageIndexes, String destPath) {
		return this.document.exportPageAnnotationsToFDF(pageIndexes, destPath);
	}

	/**
	 * export disconnected annotations
	 * 
	 * @param pageIndexes pick annotations in pageIndex
	 * @return exported data
	 * @throws Exception
	 */
	public byte[] exportPageAnnotationsToFDF(Context context, int[] pageIndexes) throws Exception {
		// Shares the "export.fdf" temp name with exportFDF, so these two exports must not run
		// concurrently.
		String tempFDFPath = LibConfiguration.getMediaTempDir(context) + File.separator + "export.fdf";
		AndroidFileUtil.sync(tempFDFPath);
		boolean result = this.exportPageAnnotationsToFDF(pageIndexes, tempFDFPath);
		// The document export reports failure through its return value, which is turned into an
		// exception here so callers never receive stale temp-file bytes.
		if (result == false) {
			throw new Exception("failure");
		}
		return IOUtil.readBytesFromFile(tempFDFPath);
	}

	/**
	 * export FDF
	 * @param form export form field data
	 * @param annotation export annotations
	 * @param destPath FDF file full path
	 */
	public void exportToFDF(boolean form, boolean annotation, String destPath) {
		this.document.exportToFDF(form, annotation, destPath);
	}

	/**
	 * export XFDF - reuse xfdfManager
	 * @param writer
	 * @param annotations pick annotations
	 * @throws Exception
	 */
	public void exportToXFDF(Writer writer, List<Annotation> annotations) throws Exception {
		// Below API level 8 this returns without writing anything, and the caller cannot tell that
		// from an empty export.
		if (Build.VERSION.SDK_INT < 8) {
			return;
		}

		// The manager is created lazily and then reused, so annotations written by an earlier
		// export or import stay in the same DOM that is serialized here.
		if (xfdfManager == null) {
			xfdfManager = this.newXFDF();
		}
		this.document.getAnnotationService().exportToXFDF(xfdfManager, annotations);

		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		DOMSource domSource = new DOMSource(xfdfManager.getDocument());
		StreamResult streamResult = new StreamResult(writer);
		// The Transformer is built with no output properties, so the writer's own charset decides
		// the encoding on disk, not the UTF-8 declared in newXFDF.
		transformer.transform(domSource, streamResult);
		writer.flush();
	}

	/**
	 * export XFDF - reuse xfdfManager
	 * 
	 * @param writer writer
	 * @param form export form data tag
	 * @param annotation export annotation data tag
	 * @throws Exception
	 */
	public void exportToXFDF(Writer writer, boolean form, boolean annotation) throws Exception {
		// Null filters mean no restriction: all pages, all annotation subtypes, all field types
		// and all annotation types.
		this.exportToXFDF(writer, form, annotation, null, null, null, null);
	}

	/**
	 * export XFDF
	 * 
	 * @param writer
	 * @param form
	 * @param annotation
	 * @param pageIndexes
	 * @param pickAnnotationSubtypes all when null
	 * @param pickFormFieldTypes all when null
	 * @throws Exception
	 */
	public void exportToXFDF(Writer writer, boolean form, boolean annotation, int[] pageIndexes, String[] pickAnnotationSubtypes, Class<?>[] pickFormFieldTypes) throws Exception {
		this.exportToXFDF(writer, form, annotation, pageIndexes, pickAnnotationSubtypes, pickFormFieldTypes, null);
	}

	/**
	 * export XFDF
	 * 
	 * @param writer
	 * @param form
	 * @param annotation
	 * @param pageIndexes
	 * @param pickAnnotationSubtypes all when null
	 * @param pickFormFieldTypes all when null
	 * @param pickAnnotationTypes all when null
	 * @throws Exception
	 */
	public void exportToXFDF(Writer writer, boolean form, boolean annotation, int[] pageIndexes, String[] pickAnnotationSubtypes, Class<?>[] pickFormFieldTypes, String[] pickAnnotationTypes) throws Exception {
		// Same API level 8 gate as the other XFDF methods; when it triggers, the writer is neither
		// written to nor flushed.
		if (Build.VERSION.SDK_INT < 8) {
			return;
		}

		if (xfdfManager == null) {
			xfdfManager = this.newXFDF();
		}

		// Annotations are written before form fields, so a document that has both gives XFDF with
		// its annotations filled in first.
		if (annotation) {
			this.document.getAnnotationService().exportToXFDF(xfdfManager, pageIndexes, pickAnnotationSubtypes, pickAnnotationTypes);
		}
		if (form) {
			// Form data is added only when the form service reports fields, so requesting form
			// data from a document with no form leaves the fields element empty.
			if (this.document.getFormService().hasFormFields()) {
				this.document.getFormService().exportToXFDF(xfdfManager, pickFormFieldTypes, pageIndexes);
			}
		}

		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		DOMSource domSource = new DOMSource(xfdfManager.getDocument());
		StreamResult streamResult = new StreamResult(writer);
		transformer.transform(domSource, streamResult);
		writer.flush();
	}

	/**
	 * export form field data
	 * @param fieldName
	 * @return xfdf data
	 * @throws Exception
	 */
	public String getFormFieldDataToXfdf(String fieldName) throws Exception {
		// Builds a fresh manager instead of xfdfManager, so one field's export neither reads nor
		// changes the shared cached XFDF.
		XMLManager xfdf = this.newXFDF();
		StringWriter writer = new StringWriter();
		this.document.getFormService().getFormFieldDataToXfdf(xfdf, fieldName);

		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		DOMSource domSource = new DOMSource(xfdf.getDocument());
		StreamResult streamResult = new StreamResult(writer);
		transformer.transform(domSource, streamResult);
		writer.flush();

		return writer.toString();
	}

	/*****************************************************************************************************************************************************
	 * 
	 * data consumer
	 * 
	 *****************************************************************************************************************************************************/

	/**
	 * import FDF
	 * @param form import form field data
	 * @param annotation import annotations
	 * @param sourcePath FDF file full path
	 */
	public void importFDF(boolean form, boolean annotation, String sourcePath) {
		this.document.importFromFDF(form, annotation, sourcePath);
		
		// reload form fields after form import, otherwise clear cached annotations
		if (form) {
			this.document.getFormService().reloadAcroForm(true);
		} else {
			this.document.getAnnotationService().clearCachedAnnotations(true);
		}
	}

	/**
	 * FDF import
	 * @param form import form field data
	 * @param annotation import annotations
	 * @param srcData FDF data
	 * @throws Exception
	 */
	public void importFDF(Context context, boolean form, boolean annotation, byte[] srcData) throws Exception {
		// Each byte-array import overwrites the same fixed temp file, so two imports running at
		// once can read each other's data.
		String tempFDFPath = LibConfiguration.getMediaTempDir(context) + File.separator + "import.fdf";
		// The data must be on disk before the native import reads the path; the sync call comes
		// after the write so the file is flushed first.
		IOUtil.writeBytesToFile(new File(tempFDFPath), srcData);
		AndroidFileUtil.sync(tempFDFPath);
		this.importFDF(form, annotation, tempFDFPath);
	}

	/**
	 * import XFDF - save reference in xfdfManager
	 * @param stream xfdf stream
	 * @throws Exception
	 */
	public void importFromXFDF(InputStream stream) throws Exception {
		if (Build.VERSION.SDK_INT < 8) {
			return;
		}

		// The parsed input replaces the cached manager, so later exports that reuse it start from
		// the imported content.
		xfdfManager = new XMLManager(stream);

		this.document.getAnnotationService().importFromXFDF(xfdfManager);
		// Annotations are imported before form fields, the same order the exports use.
		this.document.getFormService().importFromXFDF(xfdfManager);
	}

	/**
	 * import XFDF - save reference in xfdfManager
	 * @param xfdfData xfdf data
	 * @param encoding xfdf data charset
	 */
	public void importFromXFDF(String xfdfData, String encoding) throws Exception {
		if (Build.VERSION.SDK_INT < 8) {
			return;
		}

		// encoding names the charset used to read xfdfData into the XML document.
		xfdfManager = new XMLManager(xfdfData, encoding);

		this.document.getAnnotationService().importFromXFDF(xfdfManager);
		this.document.getFormService().importFromXFDF(xfdfManager);
	}

	/**
	 * import XFDF - save reference in xfdfManager
	 * @param xfdf xfdf document
	 * @throws Exception
	 */
	public void importFromXFDF(XMLManager xfdf) throws Exception {
		if (Build.VERSION.SDK_INT < 8) {
			return;
		}

		// The caller's instance is kept by reference, so later exports add their nodes to that
		// same object.
		xfdfManager = xfdf;

		this.document.getAnnotationService().importFromXFDF(xfdf);
		this.document.getFormService().importFromXFDF(xfdf);
	}

	/**
	 * import XFDF - save reference in xfdfManager
	 * @param xfdfData xfdf data
	 * @throws Exception
	 */
	public void importFromXFDF(byte[] xfdfData) throws Exception {
		if (Build.VERSION.SDK_INT < 8) {
			return;
		}

		// Parsed from raw bytes, so the XML declaration inside the data decides the charset.
		xfdfManager = new XMLManager(xfdfData);

		this.document.getAnnotationService().importFromXFDF(xfdfManager);
		this.document.getFormService().importFromXFDF(xfdfManager);
	}

	/*****************************************************************************************************************************************************
	 * 
	 * utils
	 * 
	 *****************************************************************************************************************************************************/

	/**
	 * @return NEW instance of XMLManager
	 * @throws Exception
	 */
	public XMLManager newXFDF() throws Exception {
		// Without a file path the href is empty. Otherwise only the file name is kept, so the XFDF
		// names no directory.
		String fileName = AssignChecker.isAssigned(this.document.getFilePath()) ? new File(this.document.getFilePath()).getName() : "";
		// escape the file name for use in an XML attribute
		fileName = fileName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\">");
		xml.append("<annots/>");
		xml.append("<fields/>");
		xml.append("<f href=\"" + fileName + "\"/>");
		// The trailer IDs are inserted without escaping; only the file name goes through the
		// entity replacement above.
		xml.append("<ids original=\"" + this.document.lookupOriginalDocumentIDInTrailer() + "\" modified=\"" + this.document.lookupModifiedDocumentIDInTrailer() + "\"/>");
		xml.append("</xfdf>");
		return new XMLManager(xml.toString(), "UTF-8");
	}

	/*****************************************************************************************************************************************************
	 * 
	 * implements
	 * 
	 ******************************************************************************************************************************************************/

	public void onClose(PDFEvent event) {
	}

	public void onMemoryLack(PDFEvent event) {
	}

	public void onOpen(PDFEvent event) {
		// Opening a document discards cached XFDF so the next export builds a fresh skeleton with
		// this document's name and IDs.
		xfdfManager = null;
	}

	public void onPDFReady(PDFEvent event) {
	}

	public void onStatusChanged(PDFEvent event) {
	}

	public void onStatusChanging(PDFEvent event) {
	}

	/*****************************************************************************************************************************************************
	 * 
	 * ui handlers
	 * 
	 *****************************************************************************************************************************************************/

	/**
	 * @param context
	 * @param annotations
	 * @param instantSearch
	 * @param searchCandidates annotation candidates when instantSearch is true
	 * @param subtypeParams searchParam1 when instantSearch is true
	 * @param searchText searchParam2 when instantSearch is true
	 */
	public void uiExportAnnotations(final Context context, final boolean instantSearch, final List<Annotation> annotations, final List<Annotation> searchCandidates, final List<Class<? extends Annotation>> subtypeParams, final String searchText) {
		// Without instant search the caller's list is exported as given, and the search arguments
		// are ignored.
		if (!instantSearch) {
			this.uiExportAnnotations(context, annotations);
			return;
		}

		// Filled on the background thread and read only by the completion runnable, which runs
		// after the work has finished.
		final List<Annotation> pvtAnnotations = new ArrayList<Annotation>();
		ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, Message.PROCESSING, new Runnable() {

			public void run() {
				// The search is padded to at least 100 ms. For example, a 30 ms search sleeps a
				// further 70 ms, so the progress dialog does not just flicker.
				long start = System.currentTimeMillis();
				pvtAnnotations.addAll(UserDataService.this.document.getAnnotationService().instantGetAnnotations(searchCandidates, subtypeParams, searchText));
				long end = System.currentTimeMillis();
				long gap = end - start;
				if (gap < 100) {
					try {
						Thread.sleep(100 - gap);
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
			}
		}, new Runnable() {

			public void run() {
				UserDataService.this.uiExportAnnotations(context, pvtAnnotations);
			}
		});
	}

	/**
	 * export FDF/XFDF/plain text popup menu
	 * 
	 * @param context
	 * @param pickAnnotations
	 */
	public void uiExportAnnotations(final Context context, final List<Annotation> pickAnnotations) {

		String saveXFDFLabel = "XFDF - " + Message.SAVE_AS_FILE;
		String sendXFDFLabel = "XFDF - " + Message.SEND_TO;
		String saveFDFLabel = "FDF - " + Message.SAVE_AS_FILE;
		String sendFDFLabel = "FDF - " + Message.SEND_TO;
		String saveTextLabel = "PlainText - " + Message.SAVE_AS_FILE;
		String sendTextLabel = "PlainText - " + Message.SEND_TO;
		final String[] items = new String[] { saveXFDFLabel, sendXFDFLabel, saveFDFLabel, sendFDFLabel, saveTextLabel, sendTextLabel };

		// Choices are matched by label text rather than index, so reordering items does not change
		// which action each label triggers.
		new AlertDialog.Builder(context).setTitle(Message.EXPORT).setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (items[which].equals(saveXFDFLabel)) {
					UserDataService.this.uiExportSaveXFDF(context, pickAnnotations);
				} else if (items[which].equals(sendXFDFLabel)) {
					UserDataService.this.uiExportSendXFDF(context, pickAnnotations);
				} else if (items[which].equals(saveFDFLabel)) {
					UserDataService.this.uiExportSaveFDF(context, pickAnnotations);
				} else if (items[which].equals(sendFDFLabel)) {
					UserDataService.this.uiExportSendFDF(context, pickAnnotations);
				} else if (items[which].equals(saveTextLabel)) {
					UserDataService.this.uiExportSavePlainText(context, pickAnnotations);
				} else if (items[which].equals(sendTextLabel)) {
					UserDataService.this.uiExportSendPlainText(context, pickAnnotations);
				}
			}
		}).show();
	}

	/**
	 * export FDF popup menu
	 * 
	 * @param context
	 * @param form export form data(when true)
	 * @param annotation export annotation data(when true)
	 */
	public void uiExportFDF(final Context context, final boolean form, final boolean annotation) {
		final String[] items = new String[] { Message.SAVE_AS_FILE, Message.SEND_TO };
		new AlertDialog.Builder(context).setTitle(Message.EXPORT).setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (items[which].equals(Message.SAVE_AS_FILE)) {
					UserDataService.this.uiExportSaveFDF(context, form, annotation);
				} else if (items[which].equals(Message.SEND_TO)) {
					UserDataService.this.uiExportSendFDF(context, form, annotation);
				}
			}
		}).show();
	}

	/**
	 * export fdf ui handler - pick target file path
	 * @param context
	 * @param pickAnnotations annotation pick option
	 */
	public void uiExportSaveFDF(final Context context, final List<Annotation> pickAnnotations) {
		String parentDir = this.document.getFilePath();
		String targetPath = null;
		if (AssignChecker.isAssigned(parentDir)) {
			if (parentDir.toLowerCase().endsWith(".pdf")) {
				// The extension is replaced case-insensitively, so "Book.PDF" becomes "Book.fdf";
				// a path without ".pdf" gets ".fdf" appended.
				targetPath = parentDir.replaceAll("(?i)\\.pdf$", ".fdf");
			} else {
				targetPath = parentDir + ".fdf";
			}
		} else {
			// With no file path the default goes in the book directory, named by the UID returned
			// for this open.
			targetPath = LibConfiguration.getBookDir(context) + File.separator + this.document.getUnsafeUidForOpenTime() + ".fdf";
		}

		final FileDialog dialog = new FileDialog(context, new File(targetPath), null, new String[] { "fdf" }, false, true, true);
		dialog.setTitle(Message.EXPORT);
		dialog.setButton(Message.CONFIRM, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog_, int which) {
				UserDataService.this.uiExportSaveFDF(context, pickAnnotations, dialog.getPath(), null);
			}
		});
		dialog.show();
	}

	/**
	 * export fdf ui handler - specify target file path & onComplete handler
	 * 
	 * @param context
	 * @param pickAnnotations annotation pick option
	 * @param targetPath
	 * @param onComplete can be null
	 */
	public void uiExportSaveFDF(final Context context, final List<Annotation> pickAnnotations, final String targetPath, final Runnable onComplete) {
		// Starts as false so the completion handler stays skipped if the background export throws
		// before assigning a result.
		final State state = new State();
		state.booleanState = false;

		ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, Message.PROCESSING, new Runnable() {

			public void run() {
				state.booleanState = UserDataService.this.document.exportToFDF(pickAnnotations, targetPath);
			}
		}, new Runnable() {

			public void run() {
				// onComplete runs only when the export reports success, unlike the form/annotation
				// overload, which always runs it.
				if (state.booleanState) {
					if (onComplete != null) {
						onComplete.run();
					}
				}
			}
		});
	}

	/**
	 * export fdf ui handler - pick target file path
	 * @param context
	 * @param form target form field data
	 * @param annotation target annotation data
	 */
	public void uiExportSaveFDF(final Context context, final boolean form, final boolean annotation) {
		String parentDir = this.document.getFilePath();
		String targetPath = null;
		if (AssignChecker.isAssigned(parentDir)) {
			if (parentDir.toLowerCase().endsWith(".pdf")) {
				targetPath = parentDir.replaceAll("(?i)\\.pdf$", ".fdf");
			} else {
				targetPath = parentDir + ".fdf";
			}
		} else {
			targetPath = LibConfiguration.getBookDir(context) + File.separator + this.document.getUnsafeUidForOpenTime() + ".fdf";
		}

		final FileDialog dialog = new FileDialog(context, new File(targetPath), null, new String[] { "fdf" }, false, true, true);
		dialog.setTitle(Message.EXPORT);
		dialog.setButton(Message.CONFIRM, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog_, int which) {
				UserDataService.this.uiExportSaveFDF(context, form, annotation, dialog.getPath(), null);
			}
		});
		dialog.show();
	}

	/**
	 * export fdf ui handler - specify target file path & onComplete handler
	 * 
	 * @param context
	 * @param form target form field data
	 * @param annotation target annotation data
	 * @param targetPath
	 * @param onComplete can be null
	 */
	public void uiExportSaveFDF(final Context context, final boolean form, final boolean annotation, final String targetPath, final Runnable onComplete) {
		// onComplete runs without any success check, because exportToFDF returns nothing.
		ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, Message.PROCESSING, new Runnable() {

			public void run() {
				UserDataService.this.exportToFDF(form, annotation, targetPath);
			}
		}, onComplete);
	}

	/**
	 * export plain text ui handler - pick target file path
	 * @param context
	 * @param pickAnnotations annotation pick option
	 */
	public void uiExportSavePlainText(final Context context, final List<Annotation> pickAnnotations) {
		String parentDir = this.document.getFilePath();
		String targetPath = null;
		if (AssignChecker.isAssigned(parentDir)) {
			if (parentDir.toLowerCase().endsWith(".pdf")) {
				targetPath = parentDir.replaceAll("(?i)\\.pdf$", ".txt");
			} else {
				targetPath = parentDir + ".txt";
			}
		} else {
			targetPath = LibConfiguration.getBookDir(context) + File.separator + this.document.getUnsafeUidForOpenTime() + ".txt";
		}

		final FileDialog dialog = new FileDialog(context, new File(targetPath), null, new String[] { "txt" }, false, true, true);
		dialog.setTitle(Message.EXPORT);
		dialog.setButton(Message.CONFIRM, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog_, int which) {
				UserDataService.this.uiExportSavePlainText(context, pickAnnotations, dialog.getPath(), null);
			}
		});
		dialog.show();
	}

	/**
	 * export plain text ui handler - specify target file path & onComplete handler
	 * 
	 * @param context
	 * @param pickAnnotations annotation pick option
	 * @param targetPath
	 * @param onComplete can be null
	 */
	public void uiExportSavePlainText(final Context context, final List<Annotation> pickAnnotations, final String targetPath, final Runnable onComplete) {
		ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, Message.PROCESSING, new Runnable() {

			public void run() {
				// writer is never assigned here, so the close in finally does nothing; the file is
				// written by IOUtil.
				Writer writer = null;
				try {
					String text = UserDataService.this.document.getAnnotationService().exportToPlainText(pickAnnotations);
					IOUtil.writeStringToFile(targetPath, text, null);
				} catch (Throwable e) {
					LogUtil.e(e);
				} finally {
					CloseUtil.close(writer);
				}
			}
		}, onComplete);
	}

	/**
	 * export xfdf ui handler - pick target file path
	 * 
	 * @param context
	 * @param pickAnnotations annotation pick option
	 */
	public void uiExportSaveXFDF(final Context context, final List<Annotation> pickAnnotations) {
		String parentDir = this.document.getFilePath();
		String targetPath = null;
		if (AssignChecker.isAssigned(parentDir)) {
			if (parentDir.toLowerCase().endsWith(".pdf")) {
				targetPath = parentDir.replaceAll("(?i)\\.pdf$", ".xfdf");
			} else {
				targetPath = parentDir + ".xfdf";
			}
		} else {
			targetPath = LibConfiguration.getBookDir(context) + File.separator + this.document.getUnsafeUidForOpenTime() + ".xfdf";
		}

		final FileDialog dialog = new FileDialog(context, new File(targetPath), null, new String[] { "xfdf" }, false, true, true);
		dialog.setTitle(Message.EXPORT);
		dialog.setButton(Message.CONFIRM, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog_, int which) {
				UserDataService.this.uiExportSaveXFDF(context, pickAnnotations, dialog.getPath(), null);
			}
		});
		dialog.show();
	}

	/**
	 * export xfdf ui handler - specify target file path & onComplete handler
	 * 
	 * @param context
	 * @param pickAnnotations annotation pick option
	 * @param targetPath
	 * @param onComplete can be null
	 */
	public void uiExportSaveXFDF(final Context context, final List<Annotation> pickAnnotations, final String targetPath, final Runnable onComplete) {
		ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, Message.PROCESSING, new Runnable() {

			public void run() {
				Writer writer = null;
				try {
					// The FileWriter uses the platform default charset.
					writer = new FileWriter(targetPath);
					UserDataService.this.exportToXFDF(writer, pickAnnotations);
				} catch (Throwable e) {
					LogUtil.e(e);
				} finally {
					CloseUtil.close(writer);
				}
			}
		}, onComplete);
	}

	/**
	 * export xfdf ui handler - pick target file path
	 * @param context
	 * @param form target form field data
	 * @param annotation target annotation data
	 */
	public void uiExportSaveXFDF(final Context context, final boolean form, final boolean annotation) {
		String parentDir = this.document.getFilePath();
		String targetPath = null;
		if (AssignChecker.isAssigned(parentDir)) {
			if (parentDir.toLowerCase().endsWith(".pdf")) {
				targetPath = parentDir.replaceAll("(?i)\\.pdf$", ".xfdf");
			} else {
				targetPath = parentDir + ".xfdf";
			}
		} else {
			targetPath = LibConfiguration.getBookDir(context) + File.separator + this.document.getUnsafeUidForOpenTime() + ".xfdf";
		}

		final FileDialog dialog = new FileDialog(context, new File(targetPath), null, new String[] { "xfdf" }, false, true, true);
		dialog.setTitle(Message.EXPORT);
		dialog.setButton(Message.CONFIRM, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog_, int which) {
				UserDataService.this.uiExportSaveXFDF(context, form, annotation, dialog.getPath(), null);
			}
		});
		dialog.show();
	}

	/**
	 * export xfdf ui handler - specify target file path & onComplete handler
	 * 
	 * @param context
	 * @param form target form field data
	 * @param annotation target annotation data
	 * @param targetPath
	 * @param onComplete can be null
	 */
	public void uiExportSaveXFDF(final Context context, final boolean form, final boolean annotation, final String targetPath, final Runnable onComplete) {
		ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, Message.PROCESSING, new Runnable() {

			public void run() {
				Writer writer = null;
				try {
					writer = new FileWriter(targetPath);
					UserDataService.this.exportToXFDF(writer, form, annotation);
				} catch (Throwable e) {
					LogUtil.e(e);
				} finally {
					CloseUtil.close(writer);
				}
			}
		}, onComplete);
	}

	/**
	 * export fdf ui handler - send to intent
	 * @param context
	 * @param pickAnnotations annotation pick option
	 */
	public void uiExportSendFDF(final Context context, final List<Annotation> pickAnnotations) {
		String parentDir = this.document.getFilePath();
		String targetName = null;
		if (AssignChecker.isAssigned(parentDir)) {
			if (parentDir.toLowerCase().endsWith(".pdf")) {
				targetName = new File(parentDir.replaceAll("(?i)\\.pdf$", ".fdf")).getName();
			} else {
				targetName = new File(parentDir + ".fdf").getName();
			}
		} else {
			targetName = this.document.getUnsafeUidForOpenTime() + ".fdf";
		}
		// Send exports go to the media temp directory under the document-derived name, and the
		// file is shared once the export completes.
		final String targetPath = LibConfiguration.getMediaTempDir(context) + File.separator + targetName;

		// The file is shared only if the FDF export reports success.
		this.uiExportSaveFDF(context, pickAnnotations, targetPath, new Runnable() {

			public void run() {
				ActivityUtil.sendBinaryFile(context, new File(targetPath));
			}
		});
	}

	/**
	 * export fdf ui handler - send to intent
	 * @param context
	 * @param form target form field data
	 * @param annotation target annotation data
	 */
	public void uiExportSendFDF(final Context context, final boolean form, final boolean annotation) {
		String parentDir = this.document.getFilePath();
		String targetName = null;
		if (AssignChecker.isAssigned(parentDir)) {
			if (parentDir.toLowerCase().endsWith(".pdf")) {
				targetName = new File(parentDir.replaceAll("(?i)\\.pdf$", ".fdf")).getName();
			} else {
				targetName = new File(parentDir + ".fdf").getName();
			}
		} else {
			targetName = this.document.getUnsafeUidForOpenTime() + ".fdf";
		}
		final String targetPath = LibConfiguration.getMediaTempDir(context) + File.separator + targetName;

		this.uiExportSaveFDF(context, form, annotation, targetPath, new Runnable() {

			public void run() {
				ActivityUtil.sendBinaryFile(context, new File(targetPath));
			}
		});
	}

	/**
	 * export plain text ui handler - send to intent
	 * 
	 * @param context
	 * @param pickAnnotations annotation pick option
	 */
	public void uiExportSendPlainText(final Context context, final List<Annotation> pickAnnotations) {
		// Carries the text from the background runnable to the completion runnable. It stays null
		// if the export throws.
		final StateObject<String> _text = new StateObject<String>();
		ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, Message.PROCESSING, new Runnable() {

			public void run() {
				_text.value = UserDataService.this.document.getAnnotationService().exportToPlainText(pickAnnotations);
			}
		}, new Runnable() {

			public void run() {
				ActivityUtil.sendPlainText(context, _text.value);
			}
		});
	}

	/**
	 * export xfdf ui handler - send to intent
	 * 
	 * @param context
	 * @param pickAnnotations annotation pick option
	 */
	public void uiExportSendXFDF(final Context context, final List<Annotation> pickAnnotations) {
		String parentDir = this.document.getFilePath();
		String targetName = null;
		if (AssignChecker.isAssigned(parentDir)) {
			if (parentDir.toLowerCase().endsWith(".pdf")) {
				targetName = new File(parentDir.replaceAll("(?i)\\.pdf$", ".xfdf")).getName();
			} else {
				targetName = new File(parentDir + ".xfdf").getName();
			}
		} else {
			targetName = this.document.getUnsafeUidForOpenTime() + ".xfdf";
		}
		final String targetPath = LibConfiguration.getMediaTempDir(context) + File.separator + targetName;

		// Sharing runs even when the XFDF write failed, because errors inside the save are only
		// logged.
		this.uiExportSaveXFDF(context, pickAnnotations, targetPath, new Runnable() {

			public void run() {
				ActivityUtil.sendBinaryFile(context, new File(targetPath));
			}
		});
	}

	/**
	 * export xfdf ui handler - send to intent
	 * 
	 * @param context
	 * @param form target form field data
	 * @param annotation target annotation data
	 */
	public void uiExportSendXFDF(final Context context, final boolean form, final boolean annotation) {
		String parentDir = this.document.getFilePath();
		String targetName = null;
		if (AssignChecker.isAssigned(parentDir)) {
			if (parentDir.toLowerCase().endsWith(".pdf")) {
				targetName = new File(parentDir.replaceAll("(?i)\\.pdf$", ".xfdf")).getName();
			} else {
				targetName = new File(parentDir + ".xfdf").getName();
			}
		} else {
			targetName = this.document.getUnsafeUidForOpenTime() + ".xfdf";
		}
		final String targetPath = LibConfiguration.getMediaTempDir(context) + File.separator + targetName;

		this.uiExportSaveXFDF(context, form, annotation, targetPath, new Runnable() {

			public void run() {
				ActivityUtil.sendBinaryFile(context, new File(targetPath));
			}
		});
	}

	/**
	 * export popup menu (form,annotation)
	 * 
	 * @param context
	 */
	public void uiExportStandardUserData(Context context) {
		final List<String> list = new ArrayList<String>();
		// Only features enabled in LibConfiguration are offered; with neither enabled no dialog
		// appears.
		if (LibConfiguration.USE_FORM) {
			list.add(Message.FORMFIELD);
		}
		if (LibConfiguration.USE_ANNOTATION) {
			list.add(Message.ANNOTATION);
		}
		if (AssignChecker.isEmpty(list)) {
			return;
		}

		// Every option starts checked; this array is shared with ExportOptionsListener, which
		// reads the final choices from it.
		final boolean[] check = new boolean[list.size()];
		for (int i = 0; i < check.length; i++) {
			check[i] = true;
		}

		String[] items = list.toArray(new String[0]);
		new AlertDialog.Builder(context).setTitle(Message.EXPORT).setMultiChoiceItems(items, check, new DialogInterface.OnMultiChoiceClickListener() {

			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				check[which] = isChecked;
			}
		}).setPositiveButton(Message.CONFIRM, new ExportOptionsListener(this, check, list, context)).show();
	}

	/**
	 * export XFDF popup menu
	 * 
	 * @param context
	 * @param form export form data(when true)
	 * @param annotation export annotation data(when true)
	 */
	public void uiExportXFDF(final Context context, final boolean form, final boolean annotation) {
		final String[] items = new String[] { Message.SAVE_AS_FILE, Message.SEND_TO };
		new AlertDialog.Builder(context).setTitle(Message.EXPORT).setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (items[which].equals(Message.SAVE_AS_FILE)) {
					UserDataService.this.uiExportSaveXFDF(context, form, annotation);
				} else if (items[which].equals(Message.SEND_TO)) {
					UserDataService.this.uiExportSendXFDF(context, form, annotation);
				}
			}
		}).show();
	}

	/**
	 * @param context
	 * @param sourcePath
	 */
	public void uiImportFDF(Context context, String sourcePath) {
		// The FDF import applies both form data and annotations, so a form reload follows it (see
		// importFDF).
		this.importFDF(true, true, sourcePath);
	}

	/**
	 * import handler
	 * @param context
	 */
	public void uiImportStandardUserData(final Context context) {
		String filePath = this.document.getFilePath();
		// Browsing starts in the PDF's folder, or the book directory when the document has no file
		// path.
		File parentDir = AssignChecker.isAssigned(filePath) ? new File(filePath).getParentFile() : LibConfiguration.getBookDir(context);
		final FileDialog dialog = new FileDialog(context, new File(parentDir.getAbsolutePath()), null, new String[] { "xfdf", "fdf" }, false, false, true);
		dialog.setTitle(Message.IMPORT);
		dialog.setButton(Message.CONFIRM, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog_, int which) {
				String path = dialog.getPath();
				File file = new File(path);
				// Nonexistent paths and directories are ignored silently, with no message shown.
				if (!file.exists() || file.isDirectory()) {
					return;
				}
				// The extension check ignores case; any other extension does nothing.
				if (path.toLowerCase().endsWith(".fdf")) {
					UserDataService.this.uiImportFDF(context, dialog.getPath());
				} else if (path.toLowerCase().endsWith(".xfdf")) {
					UserDataService.this.uiImportXFDF(context, dialog.getPath(), null);
				}
			}
		});
		dialog.show();
	}

	/**
	 * import XFDF ui handler - pick src file path
	 * 
	 * @param context
	 */
	public void uiImportXFDF(final Context context) {
		String filePath = this.document.getFilePath();
		File parentDir = AssignChecker.isAssigned(filePath) ? new File(filePath).getParentFile() : LibConfiguration.getBookDir(context);
		final FileDialog dialog = new FileDialog(context, new File(parentDir.getAbsolutePath()), null, new String[] { "xfdf" }, false, false, true);
		dialog.setTitle(Message.IMPORT);
		dialog.setPositiveButton(Message.CONFIRM, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog_, int which) {
				String path = dialog.getPath();
				File file = new File(path);
				if (!file.exists() || file.isDirectory()) {
					return;
				}
				UserDataService.this.uiImportXFDF(context, dialog.getPath(), null);
			}
		});
		dialog.show();
	}

	/**
	 * import XFDF ui handler - specify src file path & onComplete handler
	 * 
	 * @param context
	 * @param sourcePath specified source file path
	 * @param onComplete can be null
	 */
	public void uiImportXFDF(final Context context, final String sourcePath, final Runnable onComplete) {
		ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, Message.PROCESSING, new Runnable() {

			public void run() {
				InputStream is = null;
				try {
					is = new FileInputStream(sourcePath);
					UserDataService.this.importFromXFDF(is);
				} catch (Throwable e) {
					// Import failures are logged at debug level only, and onComplete still runs.
					LogUtil.d(e);
				} finally {
					CloseUtil.close(is);
				}
			}
		}, onComplete);
	}
}
