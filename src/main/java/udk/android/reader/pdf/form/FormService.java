/*
 * Mediates between callers and the form fields of one PDF. It keeps the field tree read from the
 * PDF, optionally passed through a FormLookupFilter, and resolves fields by their dotted titles.
 * Value, flag, item and image changes are delegated to the PDF object, which returns the widget
 * annotations it touched; these are then broadcast through the annotation service. Value changes
 * are also reported to FormListeners and can trigger JavaScript calculate dispatch and a
 * background save. Field data can be exported to and imported from XFDF and a plain XML tree whose
 * element names follow field titles. The service listens to the PDF, so closing the document drops
 * the form tree, the cached calculation order and the XML document.
 */
package udk.android.reader.pdf.form;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import udk.android.code.KeepName;
import udk.android.reader.JavaScriptService;
import udk.android.reader.ReaderAppContext;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFError;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFException;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationEvent;
import udk.android.reader.pdf.annotation.ButtonWidgetAnnotation;
import udk.android.reader.pdf.annotation.CheckWidgetAnnotation;
import udk.android.reader.pdf.annotation.ComboWidgetAnnotation;
import udk.android.reader.pdf.annotation.PushButtonWidgetAnnotation;
import udk.android.reader.pdf.annotation.RadioWidgetAnnotation;
import udk.android.reader.pdf.annotation.TextWidgetAnnotation;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.util.AssignChecker;
import udk.android.util.BitmapUtil;
import udk.android.util.DrawUtil;
import udk.android.util.KeyValuePair;
import udk.android.util.LogUtil;
import udk.android.util.RegexUtil;
import udk.android.util.xml.XMLManager;

@KeepName
public class FormService implements PDFListener {

	private PDF pdf;
	/**
	 * Root of the field tree. It is null until lookupAcroForm or clearAcroForm runs, and null
	 * again after onClose. That is why most lookups below return false or null, or do nothing,
	 * while it is unset.
	 */
	private AcroForm acroForm;
	/**
	 * Applied to the freshly read tree in lookupAcroForm; while null the tree is used exactly as
	 * the PDF returns it.
	 */
	private FormLookupFilter formLookupFilter;
	/**
	 * Created lazily by addListener. While it is null, the update paths skip both the
	 * value-changed events and the calculate dispatch nested inside them.
	 */
	private List<FormListener> listeners;
	/**
	 * Filled on first use by getCalcurationOrder and reset on close, so each opened document reads
	 * its own order; each pair's key and value are handed to dispatchEventCalculate.
	 */
	private List<KeyValuePair<String, String>> calcurationOrder;
	/**
	 * Holds "page#refNo" of the push-button widget waiting for an image.
	 * registNowWorkingImageField sets it, getClearNowWorkingImageField consumes it, and onOpen
	 * clears it.
	 */
	private String nowWorkingImageFieldTag;
	/**
	 * XML document from the last import. exportFormDataToXML writes into it when it exists, so an
	 * export after an import reuses the imported element structure; otherwise a new document is
	 * created.
	 */
	private XMLManager xmlData;
	
	/**
	 * Registering as a PDF listener ties this service's state to the document's open and close
	 * events.
	 */
	public FormService(PDF pdf) {
		this.pdf = pdf;
		pdf.addListener(this);
	}

	public void addListener(FormListener listener) {
		// A listener already in the list is not added again, so each one receives each event once.
		if (listeners == null) listeners = new ArrayList<FormListener>();
		if (!listeners.contains(listener)) listeners.add(listener);
	}
	
	public void removeListener(FormListener listener) {
		if (listeners != null) listeners.remove(listener);
	}

	public void fireActionFormSubmit(FormEvent event) {
		if (listeners == null) return;
		for (FormListener l : listeners) l.onActionFormSubmit(event);
	}

	public void fireActionFormReset(FormEvent event) {
		if (listeners == null) return;
		for (FormListener l : listeners) l.onActionFormReset(event);
	}
	
	public void fireFieldValueUpdated(FormEvent event) {
		if (listeners == null) return;
		for (FormListener l : listeners) l.onFieldValueUpdated(event);
	}
	
	public void setFormLookupFilter(FormLookupFilter formLookupFilter) {
		this.formLookupFilter = formLookupFilter;
	}
	
	public FormLookupFilter getFormLookupFilter() {
		return formLookupFilter;
	}
	
	/**
	 * Reads the tree from the PDF on every call and replaces the previous tree, so FormField
	 * objects obtained earlier no longer belong to the current tree.
	 */
	public void lookupAcroForm() {
		AcroForm acroForm = pdf.getAcroFormTree();
		if (formLookupFilter != null) acroForm = formLookupFilter.filter(acroForm);
		this.acroForm = acroForm;
		LogUtil.d("## FORM SERVICE - AcroForm LOOKUPED");
	}
	
	/**
	 * Cached annotations were built against the old tree, so they are cleared after the new
	 * lookup; the flag is passed straight through to the annotation service.
	 */
	public void reloadAcroForm(boolean clear) {
		lookupAcroForm();
		pdf.getAnnotationService().clearCachedAnnotations(clear);
	}
	
	public void clearAcroForm() {
		// Uses an empty AcroForm rather than null, so the null-guarded methods still run their
		// bodies but find no fields.
		this.acroForm = new AcroForm(pdf);
		pdf.getAnnotationService().clearCachedAnnotations(true);
	}
	
	/**
	 * Only the first widget decides visibility, and a field without widgets counts as hidden.
	 */
	public boolean isHidden(String fieldName) {
		if (acroForm == null) return false;
		FormField ff = acroForm.findByTitle(fieldName);
		List<Annotation> anns = pdf.getFieldAnnotations(ff);
		if (anns.isEmpty()) return true;
		else return !anns.get(0).isVisible();
	}

	@KeepName
	public boolean isReadOnly(String fieldName) {
		if (acroForm == null) return false;
		FormField ff = acroForm.findByTitle(fieldName);
		return ff == null ? false : ff.isReadOnly();
	}

	/**
	 * Only text fields carry the password flag; a missing field or any other type reports false.
	 */
	public boolean isPassword(String fieldName) {
		if (acroForm == null) return false;
		FormField ff = acroForm.findByTitle(fieldName);
		if (ff == null) return false;
		if (!(ff instanceof TextField)) return false;
		else return ((TextField)ff).isPassword();
	}

	@KeepName
	public boolean isRequired(String fieldName) {
		if (acroForm == null) return false;
		FormField ff = acroForm.findByTitle(fieldName);
		return ff == null ? false : ff.isRequired();
	}
	
	@KeepName
	public String getValue(String fieldName) {
		FormField f = getField(fieldName);
		return f == null ? null : f.getValue();
	}
	
	/**
	 * Deselects any selected annotation before changing flags. Edits from all found fields are
	 * gathered so one invalidation event covers every affected widget; unknown names are skipped.
	 */
	@KeepName
	public void setHidden(String[] fieldNames, boolean hidden) {
		if (acroForm == null) return;
		
		if (pdf.getAnnotationService().isSelected())
			pdf.getAnnotationService().deselect();
		
		List<Annotation> edits = new ArrayList<Annotation>();
		for (String fieldName : fieldNames) {
			FormField ff = acroForm.findByTitle(fieldName);
			if (ff == null) continue;
			List<Annotation> _edits = pdf.updateFieldFlagHidden(ff, hidden, false);
			if (_edits != null) edits.addAll(_edits);
		}
		
		if (AssignChecker.isAssigned(edits)) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = edits;
			pdf.getAnnotationService().firePredrawnAnnotationBitmapInvalidated(event);
		}
	}

	@KeepName
	public void setReadOnly(String fieldName, boolean readOnly) {
		setReadOnly(new String[] {fieldName}, readOnly);
	}
	/**
	 * Same gathering as setHidden, but the predrawn bitmaps are invalidated only when
	 * DONT_HIGHLIGHT_READ_ONLY_FIELD is set.
	 */
	public void setReadOnly(String[] fieldNames, boolean readOnly) {
		if (acroForm == null) return;
		
		if (pdf.getAnnotationService().isSelected())
			pdf.getAnnotationService().deselect();
		
		List<Annotation> edits = new ArrayList<Annotation>();
		for (String fieldName : fieldNames) {
			FormField ff = acroForm.findByTitle(fieldName);
			if (ff == null) continue;
			List<Annotation> _edits = pdf.updateFieldFlagReadOnly(ff, readOnly);
			if (_edits != null) edits.addAll(_edits);
		}
		
		if (LibConfiguration.DONT_HIGHLIGHT_READ_ONLY_FIELD) {
			if (AssignChecker.isAssigned(edits)) {
				AnnotationEvent event = new AnnotationEvent();
				event.currents = edits;
				pdf.getAnnotationService().firePredrawnAnnotationBitmapInvalidated(event);
			}
		}
	}

	@KeepName
	public void setRequired(String fieldName, boolean required) {
		setRequired(new String[] {fieldName}, required);
	}
	/**
	 * Unlike setHidden and setReadOnly, this does not deselect the current annotation before
	 * changing the flag.
	 */
	public void setRequired(String[] fieldNames, boolean required) {
		if (acroForm == null) return;
		
		List<Annotation> edits = new ArrayList<Annotation>();
		for (String fieldName : fieldNames) {
			FormField ff = acroForm.findByTitle(fieldName);
			if (ff == null) continue;
			List<Annotation> _edits = pdf.updateFieldFlagRequired(ff, required);
			if (_edits != null) edits.addAll(_edits);
		}
		
		if (AssignChecker.isAssigned(edits)) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = edits;
			pdf.getAnnotationService().firePredrawnAnnotationBitmapInvalidated(event);
		}
	}
	
	public void setPassword(String[] fieldNames, boolean isPassword) {
		if (acroForm == null) return;
		
		List<Annotation> edits = new ArrayList<Annotation>();
		for (String fieldName : fieldNames) {
			FormField ff = acroForm.findByTitle(fieldName);
			// Names that resolve to non-text fields are skipped, so mixed name lists only change
			// the text fields among them.
			if ((ff == null) || !(ff instanceof TextField)) continue;
			List<Annotation> _edits = pdf.updateFieldFlagPassword((TextField)ff, isPassword);
			if (_edits != null) edits.addAll(_edits);
		}
		
		if (AssignChecker.isAssigned(edits)) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = edits;
			pdf.getAnnotationService().firePredrawnAnnotationBitmapInvalidated(event);
		}
	}
	
	/**
	 * Walks the whole flattened field list instead of one title lookup, so a single name can match
	 * several fields. With acceptPartial the comparison uses each field's title without its
	 * parents, otherwise the full dotted title. Each matched widget gets the colour, and one
	 * invalidation event is fired for all of them.
	 */
	public void setHighlightArgb(String[] fieldNames, int argb, boolean acceptPartial) {
		if (acroForm == null) return;
		
		List<Annotation> edits = new ArrayList<Annotation>();
		
		List<FormField> ffs = acroForm.getList(true);
		if (AssignChecker.isAssigned(ffs)) {
			for (FormField ff : ffs) {
				String foundName = acceptPartial ? ff.getTitleExceptParents() : ff.getTitle();
				if (!AssignChecker.inSilently(foundName, fieldNames, true)) continue;
				
				List<Annotation> anns = getFieldAnnotations(ff);
				if (!AssignChecker.isAssigned(anns)) continue;
				for (Annotation ann : anns) {
					ann.setHighlightColor(argb);
				}
				edits.addAll(anns);
			}
		}
		
		if (AssignChecker.isAssigned(edits)) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = edits;
			pdf.getAnnotationService().firePredrawnAnnotationBitmapInvalidated(event);
		}
	}
	/**
	 * Passes 0xFF as the alpha to DrawUtil.applyAlpha, so the given colour is applied at full
	 * opacity.
	 */
	public void setHighlightRgb(String[] fieldNames, int rgb, boolean acceptPartial) {
		setHighlightArgb(fieldNames, DrawUtil.applyAlpha(rgb, 0xFF), acceptPartial);
	}

	public boolean isSignedSignField(String fieldName) {
		if (acroForm == null) return false;
		FormField ff = acroForm.findByTitle(fieldName);
		return (ff != null && ff instanceof SignField && pdf.isSigned((SignField)ff));
	}
	
	public boolean isUnsignedSignField(String fieldName) {
		if (acroForm == null) return false;
		return isUnsignedSignField(acroForm.findByTitle(fieldName));
	}
	
	/**
	 * A null field or a non-signature field is reported as not unsigned, just as isSignedSignField
	 * reports it as not signed.
	 */
	public boolean isUnsignedSignField(FormField ff) {
		return (ff != null && ff instanceof SignField && !pdf.isSigned((SignField)ff)); // only unsigned fields
	}
	
	@KeepName
	public int[] getChoiceFieldSelection(String fieldName) {
		FormField ff = getField(fieldName);
		if (ff == null || !(ff instanceof ChoiceField)) return null;
		return pdf.getSelection((ChoiceField)ff);
	}
	
	@KeepName
	public String getChoiceFieldOptionString(String fieldName, int forWhat) {
		FormField ff = getField(fieldName);
		if (ff == null || !(ff instanceof ChoiceField)) return null;
		List<FormFieldOption> opts = ((ChoiceField)ff).getOptions();
		return (forWhat < 0 || forWhat >= opts.size()) ? null : opts.get(forWhat).getString();
	}
	
	@KeepName
	public String getChoiceFieldOptionValue(String fieldName, int forWhat) {
		FormField ff = getField(fieldName);
		if (ff == null || !(ff instanceof ChoiceField)) return null;
		List<FormFieldOption> opts = ((ChoiceField)ff).getOptions();
		return (forWhat < 0 || forWhat >= opts.size()) ? null : opts.get(forWhat).getValue();
	}
	
	@KeepName
	public void setChoiceFieldSelection(String fieldName, int[] selection) {
		FormField ff = getField(fieldName);
		if (ff == null || !(ff instanceof ChoiceField)) return;
		setSelection((ChoiceField)ff, selection);
	}
	
	@KeepName
	public int getNumFields() {
		return pdf.fieldGetNumFields();
	}

	@KeepName
	public String getFieldTitle(int forWhat) {
		return pdf.fieldGetTitle(forWhat);
	}

	/**
	 * With USE_FORMFIELD_SAME_TITLE, looks up the title repeatedly, passing the excepts list, and
	 * collects the annotations changed by each match; the loop ends only when the lookup returns
	 * null. Otherwise only the first field with the title is set. Listener events are fired per
	 * field (victim is true), and one appearance event follows.
	 */
	@KeepName
	public void setValue(String fieldName, String value) {
		if (acroForm == null) return;
		
		List<Annotation> annotations;
		
		if (LibConfiguration.USE_FORMFIELD_SAME_TITLE) {
			
			annotations = new ArrayList<Annotation>();
			ArrayList<FormField> excepts = new ArrayList<FormField>();
			while (true) {
				FormField ff = acroForm.findByTitle(fieldName, excepts);
				if (ff == null) break;
				List<Annotation> as = setValue(ff, value, true);
				if (AssignChecker.isAssigned(as)) {
					annotations.addAll(as);
				}
			}
			
		} else {
			
			FormField ff = acroForm.findByTitle(fieldName);
			if (ff == null) return;
			annotations = setValue(ff, value, true);
		}

		// The appearance event is skipped when the document is not open or nothing changed.
		if (pdf.isOpened() && AssignChecker.isAssigned(annotations)) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = annotations;
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		}
	}
	
	/**
	 * Takes the null-safe value before and after the PDF update, so listeners and calculation run
	 * only on a real change. The appearance event depends only on the returned annotations, not on
	 * whether the value changed.
	 */
	public void update(TextWidgetAnnotation current) {
		FormField ff = current.getField();
		String oldValue = ff.getNullSafeValue();
		AnnotationEvent event = new AnnotationEvent();
		event.currents = pdf.updateTextField(current);
		if (listeners != null && !ff.getNullSafeValue().equals(oldValue)) {
			FormEvent formEvent = new FormEvent();
			formEvent.current = ff;
			fireFieldValueUpdated(formEvent);
			if (LibConfiguration.USE_JAVASCRIPT)
				threatCalculate(ff);
		}
		if (AssignChecker.isAssigned(event.currents))
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY)
			save();
	}
	
	/**
	 * Shows each option's display string as a dialog item. Tapping an item applies that option's
	 * export value, but only if it differs from the field's current value. A combo without options
	 * shows no dialog.
	 */
	public void choice(ComboWidgetAnnotation ann, Context ctx) {
		final ComboField ff = (ComboField)ann.getField();
		final List<FormFieldOption> opts = ff.getOptions();
		if (AssignChecker.isEmpty(opts)) return;
		
		String[] items = new String[opts.size()];
		for (int i = 0; i < items.length; i++) items[i] = opts.get(i).getString();
		
		AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
		ab.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				String newOne = opts.get(which).getValue();
				if (!newOne.equals(ff.getValue()))
					update(ff, which, newOne);
			}
		});
		ab.show();
	}
	
	/**
	 * Looks up the export value by index; an index outside the options list makes List.get throw.
	 */
	public void update(ComboField current, int selected) {
		String value = current.getOptions().get(selected).getValue();
		update(current, selected, value);
	}
	/**
	 * Unlike the text and button paths, registered listeners are notified and calculation runs
	 * without comparing old and new values.
	 */
	public void update(ComboField current, int selected, String value) {
		AnnotationEvent event = new AnnotationEvent();
		event.currents = pdf.updateChoiceField(current, selected, value); 
		if (listeners != null) {
			FormEvent formEvent = new FormEvent();
			formEvent.current = current;
			fireFieldValueUpdated(formEvent);
			if (LibConfiguration.USE_JAVASCRIPT)
				threatCalculate(current);
		}
		if (AssignChecker.isAssigned(event.currents))
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY)
			save();
	}
	
	/**
	 * With FORM_PUSH_PRE_AFFECT, the widget state read just before the push is handed to
	 * pushPreAffect, which updates sibling widgets in memory before the PDF applies the push.
	 * Push-button widgets skip the immediate save, while check and radio widgets trigger it.
	 */
	public void push(ButtonWidgetAnnotation current) {
		FormField ff = current.getField();
		String oldValue = ff.getNullSafeValue();
		AnnotationEvent event = new AnnotationEvent();
		if (LibConfiguration.FORM_PUSH_PRE_AFFECT)
			pushPreAffect(current, current.getState());
		event.currents = pdf.updateButtonFieldPush(current);
		if (listeners != null && !ff.getNullSafeValue().equals(oldValue)) {
			FormEvent formEvent = new FormEvent();
			formEvent.current = ff;
			fireFieldValueUpdated(formEvent);
			if (LibConfiguration.USE_JAVASCRIPT)
				threatCalculate(ff);
		}
		if (AssignChecker.isAssigned(event.currents))
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
			if (!(current instanceof PushButtonWidgetAnnotation))
				save();
		}
	}
	
	/**
	 * Only check and radio widgets are handled. Inside the lock the state is compared with the
	 * value the caller read, so a state that changed in between causes no action. Without radio
	 * toggling, an already selected radio widget is left as it is.
	 */
	private void pushPreAffect(ButtonWidgetAnnotation current, int preSelectState) {
		if (!(current instanceof CheckWidgetAnnotation) && !(current instanceof RadioWidgetAnnotation))
			return;
		synchronized (current) {
			if (preSelectState != current.getState()) return;
			
			if (!(LibConfiguration.FORM_RADIOFIELD_TOGGLE_ENABLE) && (current instanceof RadioWidgetAnnotation) && (current.getState() > 0)) return;
			
			List<Annotation> anns = getFieldAnnotations(current.getField());
			if (!AssignChecker.isAssigned(anns)) return;
			
			for (Annotation ann : anns) {
				ButtonWidgetAnnotation bann = (ButtonWidgetAnnotation)ann;
				// Each widget is switched on when it shares the pushed widget's export value,
				// unless toggling is enabled and it is already on. Example with toggling: widgets
				// A (on, "x") and B (off, "y"); pushing B turns A off and B on, and pushing A
				// again turns A off.
				bann.setState(current.getExportValue().equals(bann.getExportValue())
						&& !((LibConfiguration.FORM_RADIOFIELD_TOGGLE_ENABLE) && (bann.getState() > 0)) ? 1 : 0);
			}
			AnnotationEvent event = new AnnotationEvent();
			event.currents = anns;
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		}
	}
	
	public boolean isBtnFieldCommandSetImage(PushButtonWidgetAnnotation ann) {
		return pdf.isBtnFieldCommandSetImage(ann);
	}
	
	/**
	 * Only the first widget's image is written; returns false when the field or its widgets are
	 * missing.
	 */
	public boolean getPushButtonFieldFirstAnnotationImageData(String fieldName, OutputStream outputStream) throws IOException {
		FormField ff = getField(fieldName);
		if (ff == null) return false;
		List<Annotation> anns = getFieldAnnotations(ff);
		if (AssignChecker.isEmpty(anns)) return false;
		return pdf.getAnnotationImageData(anns.get(0), outputStream);
	}
	
	/**
	 * True only when the field has at least one widget and every widget has image data; one widget
	 * without data makes it false.
	 */
	public boolean isPushButtonFieldHasImageData(String fieldName) {
		FormField ff = getField(fieldName);
		if (ff == null) return false;
		List<Annotation> anns = getFieldAnnotations(ff);
		if (AssignChecker.isEmpty(anns)) return false;
		for (Annotation ann : anns) {
			if (!pdf.isAnnotationHasImageData(ann)) return false;
		}
		return true;
	}
	
	public String getExportValue(String fieldName, int forWhat) {
		FormField ff = getField(fieldName);
		if (ff == null) return null;

		Annotation ann = getFieldAnnotation(ff, forWhat);
		if (ann == null || (!(ann instanceof ButtonWidgetAnnotation))) return null;

		return ((ButtonWidgetAnnotation)ann).getExportValue();
	}

	public String getStringAttribute(String fieldName, String name) {
		FormField ff = getField(fieldName);
		return (ff != null) ? getFieldStringValue(ff, name) : null;
	}

	public void setStringAttribute(String fieldName, String name, String value) {
		FormField ff = getField(fieldName);
		if (ff != null) setFieldStringValue(ff, name, value);
	}

	public void setBooleanAttribute(String fieldName, String name, boolean value) {
		FormField ff = getField(fieldName);
		if (ff != null) setFieldBooleanValue(ff, name, value);
	}
	
	public boolean getBooleanAttribute(String fieldName, String name, boolean defaultBooleanValue) {
		FormField ff = getField(fieldName);
		return (ff != null) ? getFieldBooleanValue(ff, name, defaultBooleanValue) : defaultBooleanValue;
	}
	
	public String getFieldTip(String fieldName, int forWhat) {
		FormField ff = getField(fieldName);
		if (ff == null) return null;
		Annotation ann = getFieldAnnotation(ff, forWhat);
		return (ann instanceof FormFieldWidget) ? pdf.getFieldTip((FormFieldWidget)ann) : null;
	}
	
	/**
	 * Exceptions from the PDF are logged and reported as false rather than thrown.
	 */
	public boolean getUserData(String key, OutputStream outputStream) {
		try {
			return pdf.getUserData(key, null, outputStream);
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}
	
	public boolean putUserData(String key, InputStream incoming) {
		try {
			LibLog.infoFormUserData("PUT START - " + pdf.describeRemainNativeCall());
			boolean b = pdf.putUserData(key, null, incoming, true, true);
			LibLog.infoFormUserData("PUT DONE : " + b);
			return b;
		} catch (Exception e) {
			LogUtil.e(e);
			LibLog.infoFormUserData("PUT FAILURE : " + e);
			return false;
		}
	}
	
	/**
	 * getAddData and putAddData share the "AddData" key, so they read and write the same user-data
	 * entry.
	 */
	public boolean getAddData(OutputStream outputStream) {
		return getUserData("AddData", outputStream);
	}
	
	public boolean putAddData(InputStream incoming) {
		return putUserData("AddData", incoming);
	}
	
	@Deprecated
	public void setLegacyDefaultValue(String fieldName, String value) {
		if (acroForm == null) return;
		FormField ff = acroForm.findByTitle(fieldName);
		if (ff == null) return;
		ff.setLegacyDefaultValue(value);
	}
	
	@Deprecated
	public String getLegacyDefaultValue(String fieldName) {
		if (acroForm == null) return null;
		FormField ff = acroForm.findByTitle(fieldName);
		return (ff != null) ? ff.getLegacyDefaultValue() : null;
	}
	
	/**
	 * The regex is only stored here; it is checked during XML export, where a mismatch throws
	 * PDFException and aborts the export.
	 */
	public void setExportValidationRegex(String[] fieldNames, String regex) {
		if (acroForm == null) return;
		for (String name : fieldNames) {
			FormField ff = acroForm.findByTitle(name);
			if (ff == null) continue;
			ff.setExportValidationRegex(regex);
		}
	}
	
	public String getFieldTypeName(String fieldName) {
		FormField ff = acroForm.findByTitle(fieldName);
		if (ff == null) return null;
		return ff.getTypeName();
	}
	
	/**
	 * Returns the first non-empty script for the trigger, checking widgets in the order the PDF
	 * lists them.
	 */
	public String getFieldJavaScript(String fieldName, String trigger) {
		FormField ff = acroForm.findByTitle(fieldName);
		if (ff == null) return null;
		List<Annotation> anns = getFieldAnnotations(ff);
		if (AssignChecker.isEmpty(anns)) return null;
		for (Annotation ann : anns) {
			String s = pdf.getAnnotationJavaScript(ann, trigger);
			if (AssignChecker.isAssigned(s)) return s;
		}
		return null;
	}
	
	/**
	 * Produces one selection per widget, built from its page and page points, so a field with
	 * several widgets yields several rectangles.
	 */
	public List<RectangleSelection> getFieldBounds(String fieldName) {
		FormField ff = acroForm.findByTitle(fieldName);
		if (ff == null) return null;
		List<Annotation> anns = getFieldAnnotations(ff);
		if (AssignChecker.isEmpty(anns)) return null;
		List<RectangleSelection> sels = new ArrayList<RectangleSelection>();
		for (Annotation ann : anns) {
			sels.add(new RectangleSelection(pdf, ann.getPage(), ann.getPgPts()));
		}
		return sels;
	}

	/**
	 * Selects and focuses only when the first widget lies on the page currently shown; otherwise
	 * nothing happens. The focus rectangle uses the current zoom.
	 */
	@KeepName
	public void setFocus(String fieldName) {
		PDF.Viewer v = pdf.getViewer();
		if (v == null) return;
		
		FormField ff = getField(fieldName);
		if (ff == null) return;
		
		Annotation fieldann = getFieldFirstAnnotation(ff);
		if (fieldann != null && fieldann.getPage() == pdf.getPage()) {
			pdf.getAnnotationService().select(fieldann);
			v.directFocusRectInPage(fieldann.area(pdf.getZoom()));
		}
	}
	
	@KeepName
	public void addChoiceFieldItem(String fieldName, String label, String value, int position) {
		FormField ff = getField(fieldName);
		if (ff != null && ff instanceof ChoiceField) addItem((ChoiceField)ff, label, value, position);
	}
	
	@KeepName
	public void removeChoiceFieldItem(String fieldName, int position) {
		FormField ff = getField(fieldName);
		if (ff != null && ff instanceof ChoiceField) removeItem((ChoiceField)ff, position);
	}
	
	@KeepName
	public void setChoiceFieldItems(String fieldName, String[] labels, String[] values) {
		FormField ff = getField(fieldName);
		if (ff != null && ff instanceof ChoiceField) setItems((ChoiceField)ff, labels, values);
	}

	@KeepName
	public void clearChoiceFieldItems(String fieldName) {
		FormField ff = getField(fieldName);
		if (ff != null && ff instanceof ChoiceField) clearItems((ChoiceField)ff);
	}
	
	/**
	 * Returns null rather than an empty array when no signed signature field exists.
	 */
	public String[] getSignedFieldTitles() {
		if (acroForm == null) return null;
		List<String> fields = new ArrayList<String>();
		
		List<FormField> all = acroForm.getList(true);
		for (FormField ff : all) {
			if (!(ff instanceof SignField)) continue;
			if (!pdf.isSigned((SignField)ff)) continue;
			fields.add(ff.getTitle());
		}
		
		return AssignChecker.isAssigned(fields) ? fields.toArray(new String[0]) : null;
	}
	
	public String[] getFieldTitles() {
		if (acroForm == null) return null;
		List<String> fields = new ArrayList<String>();
		
		List<FormField> all = acroForm.getList(true);
		for (FormField ff : all) {
			fields.add(ff.getTitle());
		}
		
		return AssignChecker.isAssigned(fields) ? fields.toArray(new String[0]) : null;
	}
	
	public PDFSignData getSignedFieldData(String name) {
		if (acroForm == null) return null;
		FormField ff = acroForm.findByTitle(name);
		if (ff == null || !(ff instanceof SignField)) return null;
		return pdf.getSignData((SignField)ff);
	}
	
	public String getValidationXML() {
		if (!hasFormFields()) return null;
		return acroForm.toXML();
	}
	
	/**
	 * Clearing means setting each named field to "". The map drops duplicate names, the map-based
	 * setValue skips unknown names, and the returned list holds only the fields found.
	 */
	public List<FormField> clearFormFieldValues(String[] fields, boolean fireEvent) {
		if (acroForm == null) return null;
		Map<String, String> tomanys = new HashMap<String, String>();
		for (String name : fields) tomanys.put(name, "");
		return setValue(tomanys, fireEvent);
	}
	/**
	 * Clears every field in the flattened tree, fires value events, and saves in the background
	 * when SAVE_FORMFIELD_IMMEDIATELY is set.
	 */
	public List<FormField> clearFormFieldValues() {
		if (acroForm == null) return null;
		List<String> exports = new ArrayList<String>();
		List<FormField> ffs = acroForm.getList(true);
		for (FormField ff : ffs) exports.add(ff.getTitle());
		List<FormField> r = clearFormFieldValues(exports.toArray(new String[0]), true);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) save();
		return r;
	}
	/**
	 * The page range is inclusive, and a field qualifies if any of its widgets lies inside it.
	 * Example: with spage 2 and epage 3, a field with widgets on pages 1 and 3 is cleared.
	 */
	public List<FormField> clearFormFieldValues(int spage, int epage) {
		if (acroForm == null) return null;
		List<String> exports = new ArrayList<String>();
		List<FormField> ffs = acroForm.getList(true);
		for (FormField ff : ffs) {
			List<Annotation> anns = getFieldAnnotations(ff);
			boolean shouldExport = false;
			for (Annotation ann : anns) {
				if (ann.getPage() >= spage && ann.getPage() <= epage) {
					shouldExport = true;
					break;
				}
			}
			if (shouldExport) {
				exports.add(ff.getTitle());
			}
		}
		List<FormField> r = clearFormFieldValues(exports.toArray(new String[0]), true);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) save();
		return r;
	}
	
	/**
	 * Checks the form, then the field, then the file, each failing with its own PDFException. The
	 * image is then set on every push-button widget of the field; a field without such a widget
	 * also throws.
	 */
	public void setBtnFieldImage(String fieldName, String targetPath) throws PDFException {
		if (acroForm == null) {
			throw new PDFException("AcroForm is null");
		}
		FormField ff = acroForm.findByTitle(fieldName);
		if (ff == null) {
			throw new PDFException("Target Field is invaild");
		}
		File f = new File(targetPath);
		if (!f.exists()) {
			throw new PDFException("File not exists");
		}

		boolean hasAnns = false;
		List<Annotation> anns = getFieldAnnotations(ff);
		if (AssignChecker.isAssigned(anns)) {
			for (Annotation _ann : anns) {
				if (!(_ann instanceof PushButtonWidgetAnnotation)) continue;
				setBtnFieldImage((PushButtonWidgetAnnotation)_ann, f.getAbsolutePath(), true);
				hasAnns = true;
			}
		}
		if (!hasAnns) {
			throw new PDFException("Target Field has no appearence");
		}
	}
	
	/**
	 * Rejects calls on the main thread by comparing loopers. Validation happens per entry while
	 * iterating, so a bad entry throws after earlier entries have already received their images.
	 * Each widget call fires its own event, and one combined event follows at the end.
	 */
	public void setBtnFieldImage(Map<String, String> imports) throws PDFException {
		
		if (Looper.getMainLooper() == Looper.myLooper()) {
			throw new PDFException("You must do not call this method on UI Thread");
		}
		
		if (acroForm == null) {
			throw new PDFException("AcroForm is null");
		}
		
		List<Annotation> affects = new ArrayList<Annotation>();
		
		Set<String> fieldNames = imports.keySet();
		if (AssignChecker.isEmpty(fieldNames)) {
			throw new PDFException("Empty Request");
		}
		
		for (String fieldName : fieldNames) {
			String targetPath = imports.get(fieldName);
			FormField ff = acroForm.findByTitle(fieldName);
			if (ff == null) {
				throw new PDFException("Target Field is invaild : " + fieldName);
			}
			File f = new File(targetPath);
			if (!f.exists()) {
				throw new PDFException("File not exists");
			}
			boolean hasAnns = false;
			List<Annotation> anns = getFieldAnnotations(ff);
			if (AssignChecker.isAssigned(anns)) {
				for (Annotation _ann : anns) {
					if (!(_ann instanceof PushButtonWidgetAnnotation)) continue;
					hasAnns = true;
					setBtnFieldImage((PushButtonWidgetAnnotation)_ann, f.getAbsolutePath(), false);
					affects.add(_ann);
				}
			}
			if (!hasAnns) throw new PDFException("Target Field has no appearence");
		}
		
		if (AssignChecker.isAssigned(affects)) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = affects;
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		}
	}
	
	/**
	 * Stores the image path on the widget, then requires both the PDF insertion and a follow-up
	 * image-data check to succeed; either failure throws "Insertion Failure".
	 */
	public void setBtnFieldImage(PushButtonWidgetAnnotation target, String targetPath, boolean async) throws PDFException {
		target.setImageIconPath(targetPath);
		if (!pdf.setBtnFieldImage(target)) {
			throw new PDFException("Insertion Failure");
		}
		if (!pdf.isAnnotationHasImageData(target)) {
			throw new PDFException("Insertion Failure");
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = target;
		pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
			save();
		}
	}
	
	/**
	 * Registers only a push-button field whose first widget is a PushButtonWidgetAnnotation with a
	 * set-image command; in any other case the previous tag is left untouched.
	 */
	public void registNowWorkingImageField(String fieldName) {
		
		if (!hasFormFields()) return;
		FormField ff = acroForm.findByTitle(fieldName);
		if (!(ff instanceof PushButtonField)) return;
		
		List<Annotation> anns = pdf.getFieldAnnotations(ff);
		if (AssignChecker.isEmpty(anns)) return;
		if (!(anns.get(0) instanceof PushButtonWidgetAnnotation)) return;
		PushButtonWidgetAnnotation pb = (PushButtonWidgetAnnotation)anns.get(0);
		
		if (!isBtnFieldCommandSetImage(pb)) return;
		registNowWorkingImageField(pb);
	}
	public void registNowWorkingImageField(PushButtonWidgetAnnotation target) {
		// Page and reference number together identify the widget; getClearNowWorkingImageField
		// splits them again at "#".
		this.nowWorkingImageFieldTag = target.getPage() + "#" + target.getRefNo();
	}
	/**
	 * The tag is cleared before any check, so it can be used once even when the page does not
	 * match. Example: tag "3#17" with page 3 looks up reference 17 on page 3, while page 4 returns
	 * null and discards the tag. Parse errors are logged and give null.
	 */
	public PushButtonWidgetAnnotation getClearNowWorkingImageField(int page) {
		String tag = this.nowWorkingImageFieldTag; // page#refno
		this.nowWorkingImageFieldTag = null;
		if (AssignChecker.isEmpty(tag)) return null;
		String[] broke = tag.split("#");
		try {
			int tPage = Integer.parseInt(broke[0]);
			int tRefNo = Integer.parseInt(broke[1]);
			if (tPage != page) return null;
			Annotation ann = pdf.getAnnotationService().findFromLookuped(tPage, tRefNo);
			if (ann == null || !(ann instanceof PushButtonWidgetAnnotation)) return null;
			return (PushButtonWidgetAnnotation)ann;
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}
	
	public void releaseSignData(PDFSignData sign) {
		pdf.releaseSignData(sign);
	}
	
	/**
	 * A tree that exists but has no children counts as having no form fields; the export and
	 * import paths depend on this.
	 */
	public boolean hasFormFields() {
		return (acroForm != null && acroForm.hasChildren());
	}
	
	public FormField getAcroForm() {
		return acroForm;
	}
	
	public FormField findFieldByFieldIndex(int foundFieldIndex) {
		return acroForm.findByFieldIndex(foundFieldIndex);
	}

	public FormField getField(String fieldName) {
		return (acroForm == null) ? null : acroForm.findByTitle(fieldName);
	}
	
	public void exportToXFDF(XMLManager manager, Class<?>[] types) {
		exportToXFDF(manager, types, null);
	}
	
	/**
	 * Replaces the existing "fields" element with a new empty one at the same position, so the
	 * export never merges with earlier contents. Each top-level field is then exported
	 * recursively.
	 */
	public void exportToXFDF(XMLManager manager, Class<?>[] types, int[] pageNumbers) {
		if (!hasFormFields()) return;
		
		Element rte = manager.getFirstElementByTagNameFromRootElement("fields");
		Node p = rte.getParentNode();
		Node ns = rte.getNextSibling();
		p.removeChild(rte);
		Element fsd = manager.getDocument().createElement("fields");
		if (ns != null) p.insertBefore(fsd, ns);
		else p.appendChild(fsd);
		
		List<FormField> fields = acroForm.getChildren();
		for (FormField field : fields) {
			exportToXFDF(manager, field, fsd, types, pageNumbers, false);
		}
	}

	/**
	 * Resets "fields" the same way even when the field is not found. For a dotted name it first
	 * creates wrapper elements for every segment but the last. Example: "a.b.c" creates field
	 * name="a" containing field name="b", and the recursive export adds "c" under it.
	 */
	public void getFormFieldDataToXfdf(XMLManager manager, String fieldName) {
		if (!hasFormFields()) return;
		
		Element rte = manager.getFirstElementByTagNameFromRootElement("fields");
		Node p = rte.getParentNode();
		Node ns = rte.getNextSibling();
		p.removeChild(rte);
		Element fsd = manager.getDocument().createElement("fields");
		if (ns != null) p.insertBefore(fsd, ns);
		else p.appendChild(fsd);
		
		FormField ff = acroForm.findByTitle(fieldName);
		if (!AssignChecker.isAssigned(ff)) return;
		
		String[] parts = fieldName.split("\\.");
		Element parent = fsd;
		Element searched = null;
		for (int i = 0, icnt = parts.length - 1; i < icnt; i++) {
			searched = manager.getDocument().createElement("field");
			searched.setAttribute("name", parts[i]);
			parent.appendChild(searched);
			parent = searched;
		}
		
		exportToXFDF(manager, ff, parent, null, null, false);
	}

	/**
	 * Reuses an existing child element with the same name, so fields sharing a parent end up in
	 * one element. Containers recurse into their children; under a page filter, a container
	 * element left empty is removed. Leaves that are virtual, or whose class is not among the
	 * requested types, are rolled back.
	 */
	private void exportToXFDF(XMLManager document, FormField field, Element parent, Class<?>[] types, int[] pageNumbers, boolean victim) {
		if (!checkPageAccepts(field, pageNumbers)) return;
		
		String name = field.getTitleExceptParents();
		Element targetElement = null;
		
		// the last matching child wins
		Element[] chs = XMLManager.getChildElements(parent);
		if (AssignChecker.isAssigned(chs)) {
			for (Element ch : chs) {
				if (ch.getTagName().equals("field") && ch.getAttribute("name").equals(name)) {
					targetElement = ch;
				}
			}
		}
		if (targetElement == null) {
			targetElement = document.getDocument().createElement("field");
			targetElement.setAttribute("name", name);
			parent.appendChild(targetElement);
		}
		
		if (field.hasChildren()) {
			List<FormField> fields = field.getChildren();
			for (FormField child : fields) {
				exportToXFDF(document, child, targetElement, types, pageNumbers, victim);
			}
			if (pageNumbers != null && pageNumbers.length > 0) {
				chs = XMLManager.getChildElements(targetElement);
				if (AssignChecker.isEmpty(chs)) {
					parent.removeChild(targetElement);
				}
			}
		} else {
			boolean reject = (field instanceof VirtualField)
					|| (AssignChecker.isAssigned(types) && !AssignChecker.in(field.getClass(), types));
			if (reject) {
				exportRollbackFromXFDF(targetElement);
				return;
			}
			Element valueElement = document.getDocument().createElement("value");
			valueElement.setTextContent(field.getValueForXFDF());
			targetElement.appendChild(valueElement);
		}
	}
	
	/**
	 * Walks upward from the rejected element, removing each element that has no child elements. It
	 * stops at "fields" or at the first element that still has children. Example: fields > a > b
	 * with b rejected removes b, then a if it is now empty.
	 */
	private void exportRollbackFromXFDF(Element target) {
		while (true) {
			Element p = XMLManager.getParentElement(target);
			if (p == null || target.getTagName().equals("fields")) break;
			if (XMLManager.getChildElements(target).length > 0) break;
			p.removeChild(target);
			target = p;
		}
	}
	
	/**
	 * Accepts every field when there is no page filter, when the field is virtual, or when its
	 * index is negative. Otherwise the page of its first widget must be among pageNumbers;
	 * binarySearch needs that array sorted ascending. A field with no widget pages passes.
	 */
	private boolean checkPageAccepts(FormField field, int[] pageNumbers) {
		if (!AssignChecker.isAssigned(pageNumbers)
				|| field instanceof VirtualField
				|| field.getIndex() < 0) return true;
		
		List<Integer> pages;
		return !(AssignChecker.isAssigned(pages = pdf.getFieldAnnotationPages(field))
				&& Arrays.binarySearch(pageNumbers, pages.get(0)) < 0);
	}
	
	/**
	 * Each child element of "fields" is matched against the root of the tree. The annotation cache
	 * is cleared when any element was present, even if no field matched, so widgets are rebuilt
	 * with the new values.
	 */
	public void importFromXFDF(XMLManager manager) {
		if (!hasFormFields()) return;
		boolean changed = false;
		Element fe = manager.getFirstElementByTagNameFromRootElement("fields");
		if (fe != null) {
			Element[] fsd = XMLManager.getChildElements(fe);
			if (AssignChecker.isAssigned(fsd)) {
				for (Element element : fsd) {
					importFromXFDF(element, acroForm);
					changed = true;
				}
			}
		}
		
		if (changed) {
			pdf.getAnnotationService().clearCachedAnnotations(true);
		}
	}

	/**
	 * The lookup title joins the parent's title and the element name with a dot, except at the
	 * root. Example: parent "a" and name "b" give "a.b". A leaf takes its "value" or
	 * "value-richtext" text, with missing text treated as "". The value is stored on the field
	 * model and then pushed into the PDF without listener events.
	 */
	private void importFromXFDF(Element element, FormField parent) {
		FormField ff = parent.findByTitle(
				(parent == acroForm ? "" : parent.getTitle() + ".")
				+ element.getAttribute("name"));
		
		if (ff == null) return;

		Element[] fields = XMLManager.getChildElementsByTagName(element, "field");
		if (AssignChecker.isAssigned(fields)) {
			for (Element field : fields) {
				importFromXFDF(field, ff);
			}
		} else {
			Element ve = XMLManager.getFirstChildElementByTagName(element, "value");
			if (ve == null) ve = XMLManager.getFirstChildElementByTagName(element, "value-richtext");
			String value = XMLManager.getTextValue(ve);
			if (AssignChecker.isEmpty(value)) value = "";
			ff.setValue(value);
			if (!(ff instanceof VirtualField))
				setValue(ff, value, false);
		}
	}
	
	public String exportFormDataToXML(PageOverlayBitmapProvider overlayBitmap) {
		return exportFormDataToXML(overlayBitmap, 0, 0);
	}
	/**
	 * Page bounds of 0 turn off page filtering. Element names are encoded for the XML and decoded
	 * again in the returned string.
	 */
	public String exportFormDataToXML(PageOverlayBitmapProvider overlayBitmap, int spage, int epage) {
		try {
			
			StringWriter sWriter = new StringWriter();
			if (!exportFormDataToXML(sWriter, overlayBitmap, spage, epage, true)) return null;
			sWriter.flush();
			
			return XMLManager.decodeAllElementsName(sWriter.toString());
			
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}
	
	public boolean exportUnidocsFormDataToXML(Writer writer, PageOverlayBitmapProvider overlayBitmap) {
		return exportUnidocsFormDataToXML(writer, overlayBitmap, 0, 0);
	}
	/**
	 * Names are written unencoded here, and the writer is flushed even when the export reports
	 * failure.
	 */
	public boolean exportUnidocsFormDataToXML(Writer writer, PageOverlayBitmapProvider overlayBitmap, int spage, int epage) {
		try {
			
			boolean r = exportFormDataToXML(writer, overlayBitmap, spage, epage, false);
			writer.flush();
			return r;
			
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}
	
	public boolean exportUnidocsFormDataToXMLInstantly(Writer writer, PageOverlayBitmapProvider overlayBitmap, int spage, int epage) {
		try {
			
			boolean r = exportFormDataToXMLInstantly(writer, overlayBitmap, spage, epage, false);
			writer.flush();
			return r;
			
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}
	
	/**
	 * The XML root is named after the last top-level field, and that field's children are exported
	 * beneath the root. The shared xmlData document is created only when absent, so repeated
	 * exports write into the same tree and reuse its elements.
	 */
	private boolean exportFormDataToXML(Writer writer, PageOverlayBitmapProvider overlayBitmap, int spage, int epage, boolean encodeElementsName) {
		LibLog.infoFormXML("EXPORT START");
		
		if (!hasFormFields()) {
			LibLog.infoFormXML("EXPORT FAILURE : NO FORM FIELD");
			return false;
		}
		
		try {
			
			FormField rfield = (FormField)acroForm.getChildren().get(acroForm.getChildren().size() - 1);

			if (xmlData == null) {
				if (!hasFormFields()) {
					LibLog.infoFormXML("EXPORT FAILURE : NO FORM FIELD");
					return false;
				}
				String rootname = encodeElementsName ? XMLManager.encodeElementName(rfield.getTitleExceptParents()) : rfield.getTitleExceptParents();
				xmlData = new XMLManager("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + rootname + "></" + rootname + ">", "utf-8");
			}

			exportFormDataToXML(rfield, xmlData.getDocument(), overlayBitmap, spage, epage, encodeElementsName, false);

			Transformer ts = TransformerFactory.newInstance().newTransformer();
			ts.transform(new DOMSource(xmlData.getDocument()), new StreamResult(writer));
			
			LibLog.infoFormXML("EXPORT DONE");
			return true;
			
		} catch (Exception e) {
			
			LogUtil.e(e);
			LibLog.infoFormXML("EXPORT FAILURE : " + e);
			return false;
			
		}
	}
	
	/**
	 * Works like the variant above but always builds a fresh document and passes victim as true,
	 * so under a page range empty containers are dropped from the output.
	 */
	private boolean exportFormDataToXMLInstantly(Writer writer, PageOverlayBitmapProvider overlayBitmap, int spage, int epage, boolean encodeElementsName) {
		if (!hasFormFields()) return false;
		
		try {
			
			FormField rfield = (FormField)acroForm.getChildren().get(acroForm.getChildren().size() - 1);
			String rootname = encodeElementsName ? XMLManager.encodeElementName(rfield.getTitleExceptParents()) : rfield.getTitleExceptParents();
			XMLManager document = new XMLManager("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + rootname + "></" + rootname + ">", "utf-8");
			exportFormDataToXML(rfield, document.getDocument(), overlayBitmap, spage, epage, encodeElementsName, true);

			Transformer ts = TransformerFactory.newInstance().newTransformer();
			ts.transform(new DOMSource(document.getDocument()), new StreamResult(writer));
			
			return true;
			
		} catch (Exception e) {
			
			LogUtil.e(e);
			return false;
			
		}
	}
	
	/**
	 * The totalpage element is added only if the root does not already contain one, so reusing
	 * xmlData does not duplicate it.
	 */
	private void exportFormDataToXML(FormField field, Document xmlDocument, PageOverlayBitmapProvider overlayBitmap, int spage, int epage, boolean encodeElementsName, boolean victim) throws Exception {
		Element root = xmlDocument.getDocumentElement();
		if (LibConfiguration.USE_EXPORT_TOTAL_PAGE) {
			String totalPageName = encodeElementsName ? XMLManager.encodeElementName("totalpage") : "totalpage";
			if (!AssignChecker.isAssigned(XMLManager.getChildElementsByTagName(root, totalPageName))) {
				Element totalPage = xmlDocument.createElement(totalPageName);
				totalPage.setTextContent(Integer.toString(pdf.getPageCount()));
				root.appendChild(totalPage);
			}
		}
		
		sortPageChildren(field);
		for (FormField child : field.getChildren()) {
			exportFormDataToXML(child, xmlDocument, root, overlayBitmap, spage, epage, encodeElementsName, victim);
		}
	}
	
	// endX and endY are exclusive bounds
	private boolean hasPixel(Bitmap bitmap, int startX, int startY, int endX, int endY) {
		if (bitmap == null) {
			return false;
		}
		for (int x = startX; x < endX; x++) {
			for (int y = startY; y < endY; y++) {
				if (bitmap.getPixel(x, y) != 0) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Removes only the first child before appending, and an empty string leaves the element
	 * without a CDATA section.
	 */
	private void appendChildCDATASection(Document doc, Element target, String data) {
		if (target.hasChildNodes()) target.removeChild(target.getFirstChild());
		if (!TextUtils.isEmpty(data)) target.appendChild(doc.createCDATASection(data));
	}
	
	/**
	 * Page filtering applies only when both bounds are positive, and it uses the page of the
	 * field's first widget. Array-style titles are stripped of "[n]", so "item[2]" becomes element
	 * "item" and reuses the third existing "item" under the parent, or creates a new one. Plain
	 * titles reuse the first element of that name.
	 */
	private void exportFormDataToXML(FormField field, Document xmlDocument, Element parent, PageOverlayBitmapProvider overlayBitmap, int spage, int epage, boolean encodeElementsName, boolean victim) throws Exception {
		if (spage > 0 && epage > 0
			&& !(field instanceof VirtualField) && field.getIndex() >= 0) {
			List<Integer> pages = pdf.getFieldAnnotationPages(field);
			if (AssignChecker.isAssigned(pages)) {
				int firstPage = pages.get(0);
				if (firstPage < spage || firstPage > epage) return;
			}
		}
		
		String elementName = field.getTitleExceptParents();
		elementName = elementName.replaceAll("\\[[0-9]+\\]", "");
		boolean parentFieldTitle = !field.getTitleExceptParents().equals(elementName);
		
		if (encodeElementsName) elementName = XMLManager.encodeElementName(elementName);
		
		Element fieldElement = null;
		Element[] arr;
		if (!parentFieldTitle) {
			if (AssignChecker.isAssigned(arr = XMLManager.getChildElementsByTagName(parent, elementName))) fieldElement = arr[0];
		} else {
			// The greedy "^.*\[" removes everything up to the last '[', and "\].*$" removes
			// everything from the next ']'. Example: "item[2]" becomes "2".
			int seq = Integer.parseInt(field.getTitleExceptParents().replaceAll("^.*\\[", "").replaceAll("\\].*$", ""));
			if (AssignChecker.isAssigned(arr = XMLManager.getChildElementsByTagName(parent, elementName)) && arr.length > seq) fieldElement = arr[seq];
		}
		if (fieldElement == null) {
			parent.appendChild(fieldElement = xmlDocument.createElement(elementName));
		}

		List<FormField> children = field.getChildren();
		if (AssignChecker.isAssigned(children)) {
			sortPageChildren(field);
			for (FormField child : children) {
				exportFormDataToXML(child, xmlDocument, fieldElement, overlayBitmap, spage, epage, encodeElementsName, victim);
			}
			// Only instant exports with a page range remove containers whose children were all
			// filtered out.
			if (victim && spage > 0 && epage > 0) {
				Element[] chs = XMLManager.getChildElements(fieldElement);
				if (AssignChecker.isEmpty(chs)) {
					parent.removeChild(fieldElement);
				}
			}
			return;
		}
		
		// Pen fields first export a stored value when the CDATA on/off mode is enabled. Otherwise
		// their content comes from the overlay bitmap of the first widget's page. A missing
		// overlay, widget or bitmap exports an empty value.
		if (field instanceof PenField) {
			
			if (LibConfiguration.USE_EXPORT_CDATA_ONOFF_IMAGE && !TextUtils.isEmpty(field.getValue())) {
				appendChildCDATASection(xmlDocument, fieldElement, field.getValue());
				return;
			}
			
			if (overlayBitmap == null) {
				if (LibConfiguration.USE_EXPORT_CDATA_ONOFF_IMAGE) {
					appendChildCDATASection(xmlDocument, fieldElement, "");
				} else {
					fieldElement.setTextContent("");
				}
				return;
			}
			
			List<Annotation> annotations = getFieldAnnotations(field);
			
			if (AssignChecker.isEmpty(annotations)) {
				if (LibConfiguration.USE_EXPORT_CDATA_ONOFF_IMAGE) {
					appendChildCDATASection(xmlDocument, fieldElement, "");
				} else {
					fieldElement.setTextContent("");
				}
				return;
			}
		
			Annotation firstAnnotation = annotations.get(0);
			
			int annPage = firstAnnotation.getPage();
			Bitmap bitmap = overlayBitmap.getOverlayBitmap(annPage);
			
			if (bitmap == null) {
				if (LibConfiguration.USE_EXPORT_CDATA_ONOFF_IMAGE) {
					appendChildCDATASection(xmlDocument, fieldElement, "");
				} else {
					fieldElement.setTextContent("");
				}
				return;
			}
			
			// Widgets on other pages than the first one are ignored; only widgets on the same page
			// extend the union of areas.
			RectF fieldArea = firstAnnotation.area(1f);
			if (annotations.size() > 1) {
				for (int i = 1; i < annotations.size(); i++) {
					Annotation ann = annotations.get(i);
					if (ann.getPage() == firstAnnotation.getPage()) {
						fieldArea.union(ann.area(1f));
					}
				}
			}
			
			// The page size at zoom 1 and the bitmap size are passed together, so the field area
			// is expressed in the overlay bitmap's pixels before cropping.
			RectF targetRect = DrawUtil.calcurateRectForOutboundsTransform(fieldArea, new PointF(pdf.getPageWidth(annPage, 1f), pdf.getPageHeight(annPage, 1f)), new PointF(bitmap.getWidth(), bitmap.getHeight()));

			bitmap = Bitmap.createBitmap(bitmap, (int)targetRect.left, (int)targetRect.top, (int)targetRect.width(), (int)targetRect.height(), null, false);
			
			if (LibConfiguration.USE_EXPORT_CDATA_ONOFF_IMAGE) {
				
				// On/off mode reduces the drawing to "on" when any pixel in the crop is set, and
				// to an empty value otherwise.
				boolean hasPixel = hasPixel(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
				appendChildCDATASection(xmlDocument, fieldElement, hasPixel ? "on" : "");
				
			} else {
				// JPEG has no alpha channel, so the strokes are first drawn over an opaque white
				// bitmap. The width passed on converts the field width from 72-per-inch page units
				// to a 300-per-inch count; for example 144 becomes 600.
				if (LibConfiguration.PEN_MAX_CONTENTS_LENGTH_BYTE > 0) {
					Bitmap onWhiteBitmap = Bitmap.createBitmap((int)targetRect.width(), (int)targetRect.height(), Bitmap.Config.ARGB_8888);
					Canvas bc = new Canvas(onWhiteBitmap);
					bc.save();
					Paint pb = new Paint();
					pb.setColor(0xFFFFFFFF);
					pb.setStyle(Paint.Style.FILL);
					bc.drawRect(0, 0, targetRect.width(), targetRect.height(), pb);
					Paint p = new Paint();
					p.setAntiAlias(true);
					bc.drawBitmap(bitmap, 0, 0, p);
					bc.restore();
					bitmap.recycle();
					bitmap = onWhiteBitmap;
					if (LibConfiguration.USE_EXPORT_CDATA_IMAGE) {
						fieldElement.appendChild(xmlDocument.createCDATASection(BitmapUtil.getCompressImageDataToBase64JPG(bitmap, LibConfiguration.PEN_MAX_CONTENTS_LENGTH_BYTE, fieldArea.width() * 300f / 72f)));
					} else {
						fieldElement.setTextContent(BitmapUtil.getCompressImageDataToBase64JPG(bitmap, LibConfiguration.PEN_MAX_CONTENTS_LENGTH_BYTE, fieldArea.width() * 300f / 72f));
					}
				} else if (LibConfiguration.USE_EXPORT_CDATA_IMAGE) {
					appendChildCDATASection(xmlDocument, fieldElement, BitmapUtil.compressToBase64PNG(bitmap, 100));
				} else {
					fieldElement.setTextContent(BitmapUtil.compressToBase64PNG(bitmap, 100));
				}
			}
			
			bitmap.recycle();
			return;
			
		} else if (LibConfiguration.FORMDATA_XML_INCLUDE_IMAGE_BUTTON_FIELD_DATA
				&& field instanceof PushButtonField) {
			
			// Exports an image button as Base64 image data. It falls back to the field's XML value
			// when there is no widget, the first widget is not a push button, the button has no
			// set-image command, or no image data is available.
			List<Annotation> annotations = getFieldAnnotations(field);
			if (AssignChecker.isEmpty(annotations)) {
				fieldElement.setTextContent(field.getValueForXML());
				return;
			}
			Annotation firstAnnotation = annotations.get(0);
			if (!(firstAnnotation instanceof PushButtonWidgetAnnotation)) {
				fieldElement.setTextContent(field.getValueForXML());
				return;
			}
			
			PushButtonWidgetAnnotation pb = (PushButtonWidgetAnnotation)firstAnnotation;
			if (!isBtnFieldCommandSetImage(pb)) {
				fieldElement.setTextContent(field.getValueForXML());
				return;
			}
			
			ByteArrayOutputStream baout = new ByteArrayOutputStream();
			// NO_WRAP keeps the Base64 text on one line. close() below writes the final partial
			// group and its padding.
			Base64OutputStream ostream = new Base64OutputStream(baout, Base64.NO_WRAP);
			if (!pdf.getAnnotationImageData(pb, ostream)) {
				fieldElement.setTextContent(field.getValueForXML());
				return;
			}
			ostream.close();
			if (LibConfiguration.USE_EXPORT_CDATA_IMAGE) {
				fieldElement.appendChild(xmlDocument.createCDATASection(baout.toString("UTF-8")));
			} else {
				fieldElement.setTextContent(baout.toString("UTF-8"));
			}
			return;
		}
		
		// USE_EXPORT_CDATA_IMAGE also selects the null-safe raw value in a CDATA section for plain
		// fields. A radio value of "-1" is exported as "" when USE_EXPORT_EMPTY_VALUE_FOR_NONE is
		// set.
		String text = LibConfiguration.USE_EXPORT_CDATA_IMAGE ? field.getNullSafeValue() : field.getValueForXML();
		if (LibConfiguration.USE_EXPORT_EMPTY_VALUE_FOR_NONE && (field instanceof RadioField) && text.equals("-1"))
			text = "";
		if (LibConfiguration.USE_EXPORT_CDATA_IMAGE) appendChildCDATASection(xmlDocument, fieldElement, text); else fieldElement.setTextContent(text);
		
		// When a regex is set, the text is read back from the element and must equal what was
		// written and pass RegexUtil.testEquals. A PDFException aborts the whole export, which the
		// callers turn into false or null.
		String exportValidationRegex = field.getExportValidationRegex();
		if (exportValidationRegex != null) {
			String setText = XMLManager.getTextValue(fieldElement);
			if (!setText.equals(text)) {
				throw new PDFException("Not valid field text : " + setText + " - for " + text);
			}
			if (!RegexUtil.testEquals(setText, exportValidationRegex)) {
				throw new PDFException("Not valid field text : " + setText + " - for pattern " + exportValidationRegex);
			}
		}
	}
	
	/**
	 * Sorts only when every child title is "page" followed by digits, and it compares the digits
	 * after those four letters as integers. Example: "page10" then comes after "page9" instead of
	 * before it.
	 */
	private void sortPageChildren(FormField formField) {
		if (!LibConfiguration.USE_FORMFILD_LOOKUP_SORT) return;
		
		List<FormField> children = formField.getChildren();
		if (!AssignChecker.isAssigned(children)) return;
		for (FormField child : children) {
			if (!RegexUtil.testEquals(child.getTitleExceptParents(), "page[0-9]+"))
				return;
		}

		Collections.sort(children, new Comparator<FormField>() {
			@Override
			public final int compare(FormField field1, FormField field2) {
				String s1 = field1.getTitleExceptParents();
				String s2 = field2.getTitleExceptParents();
				return 
				Integer.parseInt(s1.substring(4, s1.length())) - Integer.parseInt(s2.substring(4, s2.length()));
			}
		});
	}

	/**
	 * With the exclude flag set, every field except the named ones is cleared. No per-field events
	 * are fired; one reset event carries the cleared fields and the triggering annotation.
	 */
	public void handleActionReset(Annotation from) {
		if (getAcroForm() == null) return;
		
		boolean exclude = pdf.isAnnotationResetFormFlagsExclude(from);
		String[] names = pdf.getAnnotationActionTargetNames(from);
		
		FormEvent event = new FormEvent();
		event.caller = from;
		event.currents = exclude ? clearFormFieldValuesExcept(names, false) : clearFormFieldValues(names, false);
		fireActionFormReset(event);
	}
	
	/**
	 * Only collects the submit target and the fields. With exclude, every field not named is
	 * included; otherwise the named fields that exist are. Listeners receive the URI and the list.
	 */
	public void handleActionSubmit(Annotation from) {
		FormField form = getAcroForm();
		if (form == null) return;
		
		boolean exclude = pdf.isAnnotationSubmitFormFlagsExclude(from);
		String[] names = pdf.getAnnotationActionTargetNames(from);
		
		FormEvent event = new FormEvent();
		event.uri = pdf.getAnnotationActionDestURI(from);
		event.currents = new ArrayList<FormField>();
		event.caller = from;
		
		if (exclude) {
			List<FormField> all = form.getList(true);
			if (AssignChecker.isAssigned(all)) {
				for (FormField f : all) {
					String name = f.getTitle();
					if (AssignChecker.inSilently(name, names, true)) continue;
					event.currents.add(f);
				}
			}
		} else if (AssignChecker.isAssigned(names)) {
			for (String name : names) {
				FormField f = form.findByTitle(name);
				if (f != null) event.currents.add(f);
			}
		}
		
		fireActionFormSubmit(event);
	}
	
	/**
	 * Builds the complement of the given names over the flattened tree and clears those fields.
	 */
	public List<FormField> clearFormFieldValuesExcept(String[] exceptFields, boolean fireEvent) {
		if (acroForm == null) return null;
		List<String> exports = new ArrayList<String>();
		List<FormField> ffs = acroForm.getList(true);
		for (FormField ff : ffs) {
			if (!AssignChecker.inSilently(ff.getTitle(), exceptFields, true)) exports.add(ff.getTitle());
		}
		return clearFormFieldValues(exports.toArray(new String[0]), fireEvent);
	}

	/**
	 * Each stream replaces xmlData, so the last one parsed is kept for later exports. Streams
	 * whose root tag differs from the first top-level field's title are skipped. The
	 * render-priority lock is released in finally. Notification happens once if any stream
	 * matched, and done is true only when all streams were read without an exception.
	 */
	public boolean importUnidocsFormDataFromXML(InputStream[] formDataXMLs, boolean checkCount) {
		if (!hasFormFields()) return false;
		if (AssignChecker.isEmpty(formDataXMLs)) return false;
		
		List<Annotation> fire = new ArrayList<Annotation>();
		
		boolean b = false;
		boolean done = false;
		Object lock = new Object();
		pdf.registerHighPriorityWorkingThanRender(lock);
		try {
			for (int index = 0; index < formDataXMLs.length; index++) {
				InputStream in = formDataXMLs[index];
				
				Element rootElement = (xmlData = new XMLManager(in)).getDocumentElement();
				if (!((FormField)acroForm.getChildren().get(0)).getTitle().equals(rootElement.getTagName()))
					continue;
				
				LogUtil.d("## IMPORT REQ STREAM " + index);
				List<Annotation> ret = importFormDataFromXML(rootElement, acroForm, checkCount, false);
				b = true;
				if (AssignChecker.isAssigned(ret)) {
					fire.addAll(ret);
				}
				LogUtil.d("## IMPORT REQ STREAM " + index + " DONE");
			}
			done = true;
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			pdf.unregisterHighPriorityWorkingThanRender(lock);
		}
		
		if (b) notifyImportFormData(fire);
		
		return done;
	}
	
	public boolean importFormDataFromXML(String documentPart, String encoding) {
		return importFormDataFromXML(documentPart, encoding, false);
	}
	/**
	 * Element names are encoded before parsing and the root tag is decoded for the title
	 * comparison. Returns true only when the root matched and the import finished without an
	 * exception.
	 */
	public boolean importFormDataFromXML(String documentPart, String encoding, boolean checkCount) {
		if (!hasFormFields()) return false;
		
		List<Annotation> fire = null;
		boolean b = false;
		
		Object lock = new Object();
		pdf.registerHighPriorityWorkingThanRender(lock);
		try {
			Element rootElement = (xmlData = new XMLManager(XMLManager.encodeAllElementsName(documentPart), encoding))
					.getDocumentElement();
			if (((FormField)acroForm.getChildren().get(0)).getTitle().equals(XMLManager.decodeElementName(rootElement.getTagName()))) {
				fire = importFormDataFromXML(rootElement, acroForm, checkCount, true);
				b = true;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			pdf.unregisterHighPriorityWorkingThanRender(lock);
		}
		
		if (b) notifyImportFormData(fire);
		
		return b;
	}
	
	/**
	 * When the element has same-name siblings, its index is appended to the path. For example,
	 * index n under parent "a" gives "a.item[n]". Unknown paths become VirtualFields added to the
	 * parent only when checkCount is set; otherwise the whole subtree is skipped. Leaf values go
	 * into the PDF without listener events.
	 */
	private List<Annotation> importFormDataFromXML(Element field, FormField parent, boolean checkCount, boolean encodeElementsName) throws Exception {
		LogUtil.d("## IMPORT FIELD : " + field.getTagName());
		
		String path = (parent == acroForm ? "" : parent.getTitle() + ".") + (encodeElementsName ? XMLManager.decodeElementName(field.getTagName()) : field.getTagName());
		int tailIndex = XMLManager.getIndexInSameNameSiblings(field);
		if (tailIndex >= 0) path = path + "[" + tailIndex + "]";
		FormField target = parent.findByTitle(path);
		
		if (target == null) {
			// unknown fields are kept as virtual fields only when checkCount is set
			if (!checkCount) return null;
			target = new VirtualField(pdf, path);
			parent.addChild(target);
		}
		
		List<Annotation> fire = new ArrayList<Annotation>();
		
		Element[] fields = XMLManager.getChildElements(field);
		if (AssignChecker.isAssigned(fields)) {
			for (Element element : fields) {
				List<Annotation> ret = importFormDataFromXML(element, target, checkCount, encodeElementsName);
				if (AssignChecker.isAssigned(ret)) fire.addAll(ret);
			}
		} else {
			String value = XMLManager.getTextValue(field);
			if (AssignChecker.isEmpty(value)) value = "";
			target.setValue(value);
			if (!(target instanceof VirtualField)) {
				List<Annotation> ret = setValue(target, target.getValue(), false);
				if (AssignChecker.isAssigned(ret)) fire.addAll(ret);
			}
		}
		
		return fire;
	}
	
	/**
	 * The attribute setters turn a native failure into an unchecked PDFError, while the getters
	 * pass the PDF's answer through.
	 */
	public void setFieldBooleanValue(FormField ff, String name, boolean value) {
		if (!pdf.fieldSetBooleanValue(ff.getIndex(), name, value))
			throw new PDFError("pdf failure");
	}
	
	public void setFieldStringValue(FormField ff, String name, String strvalue) {
		if (!pdf.fieldSetStringValue(ff.getIndex(), name, strvalue))
			throw new PDFError("pdf failure");
	}
	
	public boolean getFieldBooleanValue(FormField ff, String name, boolean defaultBooleanValue) {
		return pdf.fieldGetBooleanValue(ff.getIndex(), name, defaultBooleanValue);
	}
	
	public String getFieldStringValue(FormField ff, String name) {
		return pdf.fieldGetStringValue(ff.getIndex(), name);
	}
	
	public String getFieldNameValue(FormField ff, String name) {
		return pdf.fieldGetNameValue(ff.getIndex(), name);
	}
	
	public double getFieldRealValue(FormField ff, String name) {
		return pdf.fieldGetRealValue(ff.getIndex(), name);
	}
	
	/**
	 * Returns every field that was found, even when its value did not change. The annotations from
	 * all of them are sent in one appearance event, and only while the document is open.
	 */
	public List<FormField> setValue(Map<String, String> ffs, boolean fire) {
		if (acroForm == null) return null;
		List<Annotation> fireAnnotations = new ArrayList<Annotation>();
		List<FormField> fireFields = new ArrayList<FormField>();
		Set<String> names = ffs.keySet();
		for (String name : names) {
			FormField ff = acroForm.findByTitle(name);
			if (ff == null) continue;
			fireFields.add(ff);
			List<Annotation> anns = setValue(ff, ffs.get(name), fire);
			if (AssignChecker.isAssigned(anns)) fireAnnotations.addAll(anns);
		}
		if (pdf.isOpened() && AssignChecker.isAssigned(fireAnnotations)) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = fireAnnotations;
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		}
		return AssignChecker.isAssigned(fireFields) ? fireFields : null;
	}
	
	/**
	 * A null value is treated as "". Text, button and choice fields are updated through the PDF;
	 * any other field type changes nothing and returns null. When victim is set, listeners hear
	 * about real changes; this path never dispatches calculation.
	 */
	public List<Annotation> setValue(FormField ff, String value, boolean victim) {
		if (value == null) value = "";
		String oldValue = ff.getNullSafeValue();
		List<Annotation> list = null;
		// apply to acroforms
		if (ff instanceof TextField) {
			list = pdf.updateTextField((TextField)ff, value);
		} else if (ff instanceof ButtonField) {
			list = pdf.updateButtonField((ButtonField)ff, value);
		} else if (ff instanceof ChoiceField) {
			list = pdf.updateChoiceField((ChoiceField)ff, value);
		}
		if (victim && listeners != null && !ff.getNullSafeValue().equals(oldValue)) {
			FormEvent event = new FormEvent();
			event.current = ff;
			fireFieldValueUpdated(event);
		}
		return list;
	}
	
	/**
	 * Dispatches one calculate event per pair, in the cached order, passing the title of the
	 * changed field. The JavaScript service is fetched on each pass, and no dispatch happens while
	 * it is null.
	 */
	public void threatCalculate(FormField victim) {
		if (!LibConfiguration.USE_JAVASCRIPT) return;
		List<KeyValuePair<String, String>> calcurationOrder = getCalcurationOrder();
		if (!AssignChecker.isAssigned(calcurationOrder)) return;
		for (int i = 0; i < calcurationOrder.size(); i++) {
			KeyValuePair<String, String> pair = calcurationOrder.get(i);
			JavaScriptService jss = ReaderAppContext.getInstance().getJavaScriptService();
			if (jss != null) jss.dispatchEventCalculate(victim.getTitle(), pair.getKey(), pair.getValue());
		}
	}

	private List<KeyValuePair<String, String>> getCalcurationOrder() {
		if (calcurationOrder == null) calcurationOrder = pdf.getCalcurationOrder();
		return calcurationOrder;
	}
	
	public List<Annotation> getFieldAnnotationsInPage(FormField ff, int page) {
		return pdf.getFieldAnnotations(ff, page);
	}
	
	public List<Annotation> getFieldAnnotations(FormField ff) {
		return pdf.getFieldAnnotations(ff);
	}
	
	public int getFieldAnnotationCount(FormField ff) {
		return pdf.getFieldAnnotationCount(ff);
	}
	
	/**
	 * An unknown name yields 0 widgets instead of an exception.
	 */
	public int getFieldAnnotationCount(String fieldNamePemissive) {
		FormField ff = getField(fieldNamePemissive);
		return ff == null ? 0 : pdf.getFieldAnnotationCount(ff);
	}
	
	public Annotation getFieldAnnotation(FormField ff, int index) {
		return pdf.getFieldAnnotation(ff, index);
	}
	
	public Annotation getFieldFirstAnnotation(FormField ff) {
		List<Annotation> anns;
		return AssignChecker.isAssigned(anns = getFieldAnnotations(ff)) ? anns.get(0) : null;
	}
	
	/**
	 * Item changes notify listeners and run calculation without comparing old and new values, the
	 * same as the combo update.
	 */
	private void addItem(ChoiceField ff, String label, String value, int position) {
		AnnotationEvent event = new AnnotationEvent();
		event.currents = pdf.addChoiceFieldItem(ff, label, value, position);
		if (listeners != null) {
			FormEvent formEvent = new FormEvent();
			formEvent.current = ff;
			fireFieldValueUpdated(formEvent);
			if (LibConfiguration.USE_JAVASCRIPT)
				threatCalculate(ff);
		}
		if (AssignChecker.isAssigned(event.currents))
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY)
			save();
	}
	
	private void clearItems(ChoiceField ff) {
		AnnotationEvent event = new AnnotationEvent();
		event.currents = pdf.clearChoiceFieldItems(ff);
		if (listeners != null) {
			FormEvent formEvent = new FormEvent();
			formEvent.current = ff;
			fireFieldValueUpdated(formEvent);
			if (LibConfiguration.USE_JAVASCRIPT)
				threatCalculate(ff);
		}
		if (AssignChecker.isAssigned(event.currents))
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY)
			save();
	}
	
	private void removeItem(ChoiceField ff, int position) {
		AnnotationEvent event = new AnnotationEvent();
		event.currents = pdf.removeChoiceFieldItem(ff, position);
		if (listeners != null) {
			FormEvent formEvent = new FormEvent();
			formEvent.current = ff;
			fireFieldValueUpdated(formEvent);
			if (LibConfiguration.USE_JAVASCRIPT)
				threatCalculate(ff);
		}
		if (AssignChecker.isAssigned(event.currents))
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY)
			save();
	}
	
	private void setItems(ChoiceField ff, String[] labels, String[] values) {
		AnnotationEvent event = new AnnotationEvent();
		event.currents = pdf.setChoiceFieldItems(ff, labels, values);
		if (listeners != null) {
			FormEvent formEvent = new FormEvent();
			formEvent.current = ff;
			fireFieldValueUpdated(formEvent);
			if (LibConfiguration.USE_JAVASCRIPT)
				threatCalculate(ff);
		}
		if (AssignChecker.isAssigned(event.currents))
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY)
			save();
	}
	
	private void setSelection(ChoiceField ff, int[] selection) {
		AnnotationEvent event = new AnnotationEvent();
		event.currents = pdf.setChoiceFieldSelection(ff, selection);
		if (listeners != null) {
			FormEvent formEvent = new FormEvent();
			formEvent.current = ff;
			fireFieldValueUpdated(formEvent);
			if (LibConfiguration.USE_JAVASCRIPT)
				threatCalculate(ff);
		}
		if (AssignChecker.isAssigned(event.currents))
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY)
			save();
	}
	
	private void notifyImportFormData(List<Annotation> fire) {
		if (LibConfiguration.ADVANCED_FORMDATA_IMPORT_NOTIFY) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = fire;
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		} else {
			pdf.getAnnotationService().clearCachedAnnotations(true);
		}
	}
	
	/**
	 * Follows the push pattern: value events only on a real change, an appearance event when
	 * widgets were returned, and no immediate save for push-button widgets.
	 */
	private void updateButtonFieldState(ButtonWidgetAnnotation ann, boolean selected) {
		FormField ff = ann.getField();
		String oldValue = ff.getNullSafeValue();
		AnnotationEvent event = new AnnotationEvent();
		event.currents = pdf.updateButtonFieldState(ann, selected);
		if (listeners != null && !ff.getNullSafeValue().equals(oldValue)) {
			FormEvent formEvent = new FormEvent();
			formEvent.current = ff;
			fireFieldValueUpdated(formEvent);
			if (LibConfiguration.USE_JAVASCRIPT)
				threatCalculate(ff);
		}
		if (AssignChecker.isAssigned(event.currents))
			pdf.getAnnotationService().fireAnnotationAppearenceChanged(event);
		if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
			if (!(ann instanceof PushButtonWidgetAnnotation))
				save();
		}
	}
	
	@KeepName
	public void setButtonFieldState(String fieldName, int forWhat, boolean selected) {
		FormField ff = getField(fieldName);
		if (ff == null) return;
		Annotation ann = getFieldAnnotation(ff, forWhat);
		if (ann == null || (!(ann instanceof ButtonWidgetAnnotation))) return;
		updateButtonFieldState((ButtonWidgetAnnotation)ann, selected);
	}
	/**
	 * Only a state of exactly 1 counts as selected; a missing field, widget index or non-button
	 * widget gives false.
	 */
	@KeepName
	public boolean getButtonFieldState(String fieldName, int forWhat) {
		FormField ff = getField(fieldName);
		if (ff == null) return false;
		Annotation ann = getFieldAnnotation(ff, forWhat);
		return (ann != null
			&& (ann instanceof ButtonWidgetAnnotation)
			&& ((ButtonWidgetAnnotation)ann).getState() == 1);
	}
	
	/**
	 * Each call starts a new thread, so callers return at once; several quick changes can start
	 * several overlapping saves.
	 */
	private void save() {
		new Thread() {
			@Override
			public final void run() {
				pdf.save();
			}
		}.start();
	}

	@Override
	public void onOpen(PDFEvent event) {
		// Clears the pending image tag so a tag from the previous document is not applied to the
		// new one.
		nowWorkingImageFieldTag = null;
	}
	@Override
	public void onMemoryLack(PDFEvent event) {}
	@Override
	public void onPDFReady(PDFEvent event) {}
	@Override
	public void onClose(PDFEvent event) {
		// Drops the tree, calculation order and XML document, so lookupAcroForm must run again
		// after the next open before field methods find anything.
		acroForm = null;
		calcurationOrder = null;
		xmlData = null;
	}
	@Override
	public void onStatusChanged(PDFEvent event) {}
	@Override
	public void onStatusChanging(PDFEvent event) {}
}
