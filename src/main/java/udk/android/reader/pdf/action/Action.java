/*
 * Wraps one native PDF action handle and binds it to the open PDF and to the object (caller) whose
 * tap or event raised it. Static factories get a handle for an annotation's action while that
 * page's annotations are locked, or parse a text command into an ActionDraft. Almost every getter
 * forwards procHandle and hAction to a native call. getMediaContentUri turns the action's data
 * into a playable Uri, either from its destination URI or by writing the embedded stream to a temp
 * file and, for zipped HTML, unzipping it. isValid rejects handles that outlive their document,
 * and dispose releases the handle only while it is valid.
 */
package udk.android.reader.pdf.action;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.res.Message;
import udk.android.reader.view.pdf.ReplaceContentData;
import udk.android.util.AndroidFileUtil;
import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;
import udk.android.util.ZipUtil;

@KeepName
public class Action {
	/**
	 * Additional-action keys are passed as addAction to the native handle lookup to choose which
	 * of an annotation's event actions is read; null selects the annotation's main action.
	 */
	public static final String ADDITIONAL_ACTION_FOCUS = "Fo";
	public static final String ADDITIONAL_ACTION_BLUR = "Bl";
	public static final String ADDITIONAL_ACTION_DOWN = "D";
	public static final String ADDITIONAL_ACTION_UP = "U";
	public static final String ADDITIONAL_ACTION_PAGE_OPEN = "PO";
	public static final String ADDITIONAL_ACTION_PAGE_CLOSE = "PC";
	public static final String ADDITIONAL_ACTION_PAGE_VISIBLE = "PV";
	public static final String ADDITIONAL_ACTION_PAGE_INVISIBLE = "PI";
	/**
	 * KIND_UNKNOWN is 100, not 0, so isValid's kind >= 1 test does not reject an action of unknown
	 * kind.
	 */
	public static final int KIND_UNKNOWN = 100;
    public static final int KIND_GOTO = 1;
    public static final int KIND_GOTO_R = 2;
    public static final int KIND_LAUNCH = 3;
    public static final int KIND_URI = 4;
	public static final int KIND_NAMED = 5;
	public static final int KIND_MOVIE = 6;
	public static final int KIND_RENDITION = 7;
    public static final int KIND_SOUND = 8;
    public static final int KIND_SIGN = 9;
    public static final int KIND_ARTICLE = 10;
	public static final int KIND_SLIDEIMAGES = 11;
	public static final int KIND_MEDIAEXECUTE = 12;
	public static final int KIND_JAVASCRIPT = 13;
	public static final int KIND_HIDE = 14;
	public static final int KIND_SUBMITFORM = 15;
	public static final int KIND_RESETFORM = 16;
	public static final int KIND_FILEATTACHMENT = 17;
	public static final int KIND_SETOCGSTATE = 18;
	/**
	 * Codes that getRenditionOP() results are compared against.
	 */
	public static final int RENDITION_OP_DEFAULT = 0;
	public static final int RENDITION_OP_STOP = 1;
	public static final int RENDITION_OP_PAUSE = 2;
	public static final int RENDITION_OP_RESUME = 3;
	public static final int RENDITION_OP_PLAY = 4;
    
	/**
	 * Several command constants share the same string ("NextPage", "PrevPage",
	 * "ezpdf_control_audio", "ezpdf_play_annot"), so a string comparison cannot tell the
	 * rich-media form from the draft form.
	 */
	public static final String ACTION_COMMAND_MULTIMEDIA_PLAY = "multimedia_play";
	public static final String ACTION_COMMAND_MULTIMEDIA_SEEK = "ezpdf_media_seek";
	public static final String ACTION_COMMAND_MULTIMEDIA_PAUSE = "multimedia_pause";
	public static final String ACTION_COMMAND_MULTIMEDIA_CLOSE = "multimedia_close";
	public static final String ACTION_COMMAND_RICHMEDIA_NEXT_PAGE = "NextPage";
	public static final String ACTION_COMMAND_RICHMEDIA_PREV_PAGE = "PrevPage";
	public static final String ACTION_COMMAND_ACTIONDRAFT_NEXT_PAGE = "NextPage";
	public static final String ACTION_COMMAND_ACTIONDRAFT_PREV_PAGE = "PrevPage";
    public static final String ACTION_COMMAND_ACTIONDRAFT_GOTO_PAGE = "ezpdf_goto_page";
    public static final String ACTION_COMMAND_RICHMEDIA_CONTROL_AUDIO = "ezpdf_control_audio";
	public static final String ACTION_COMMAND_ACTIONDRAFT_CONTROL_AUDIO = "ezpdf_control_audio";
	public static final String ACTION_COMMAND_ACTIONDRAFT_PLAY_ANNOT = "ezpdf_play_annot";

	/**
	 * First part of the temp file name that getMediaContentUri builds for embedded media streams.
	 */
	public static final String MEDIAFILE_SAVE_PREFIX = "ezm_";

	public static final String ACTION_COMMAND_RICHMEDIA_PLAY = "ezpdf_play_annot";
	public static final String ACTION_COMMAND_RICHMEDIA_STOP = "ezpdf_stop_annot";

	public static final String ACTION_COMMAND_ACTIONDRAFT_PLAY_PARENT = "ezpdf_play_parent";

	public static final String ACTION_NAME_FIRST_PAGE = "FirstPage";
	public static final String ACTION_NAME_NEXT_PAGE = "NextPage";
	public static final String ACTION_NAME_PREV_PAGE = "PrevPage";
	public static final String ACTION_NAME_LAST_PAGE = "LastPage";
    public static final String ACTION_NAME_CLEAR_ANSWERS = "ezpdf_clear_answers";
	public static final String ACTION_NAME_CHECK_ANSWERS = "ezpdf_check_answers";
	public static final String ACTION_NAME_RECORD_VOICE = "ezpdf_record_voice";
	public static final String ACTION_NAME_RESET_PAGE = "ezpdf_reset_page";
	public static final String ACTION_NAME_CLOSE_DOC = "ezpdf_close_doc";
    public final static String ACTION_NAME_KTAP_OPEN_ALL = "ezpdf_ktap_open_all";
    public final static String ACTION_NAME_KTAP_CLOSE_ALL = "ezpdf_ktap_close_all";

	/**
	 * 액션명령이 호출된 액션 콜라 객체. 페이지 액션으 경우 null이다.
	 */
	private ActionCaller caller;
	/**
	 * Native process handle captured at construction; isValid requires it to still equal
	 * pdf.getProcHandle(), and dispose sets it to 0.
	 */
	private int procHandle;
    /**
     * Native action handle; 0 means no action (see getEmptyAction), and isValid needs it above 0.
     */
    private int hAction;
	/**
	 * Read once from native code in the constructor and never refreshed, so it survives dispose.
	 */
	private int kind;
	private PDF pdf;
	/**
	 * Per-instance monitor that stops two threads from resolving content, and so writing the same
	 * temp file, at the same time.
	 */
	private Object lockForContentStreamAccess;
	private String additionalAction;
	/**
	 * Open-time uid of the PDF when this action was made; isValid compares it with the current uid
	 * to catch a document that was closed and reopened. It is null after dispose.
	 */
	private String actionFor;
	private boolean invokedFromUserTap;

	/**
	 * Locks the annotations of annot's page, finds annot by reference number, and asks native code
	 * for the action under addAction while the lock is held. Returns null when the annotation is
	 * not found or no handle (value <= 0) comes back. The annotation becomes the caller.
	 */
	public static Action fromAnnotation(PDF pdf, Annotation annot, String addAction) {
		pdf.annotLockAnnotsInPageSL(annot.getPage());
		int annotIndex = pdf.annotFindAnnot(annot.getRefNo());
        Action act = null;
        if(annotIndex>=0) {
        	int procHandle = pdf.getProcHandle();
        	int hAct = actionGetAnnotationActionHandle(procHandle, annotIndex, addAction);
    		if(hAct>0) {
    			act = new Action(procHandle, hAct, pdf, annot, addAction);
    		}
        }
        pdf.annotUnlockAnnotsInPageSL(); 
        return act;
	}

	/**
	 * Builds an Action with hAction 0 for an annotation that exists, keeping its caller and
	 * addAction. Because hAction is 0, isValid is false and dispose does nothing, so it only
	 * carries the caller and additional-action context.
	 */
	public static Action getEmptyAction(PDF pdf, Annotation annot, String addAction) {
		pdf.annotLockAnnotsInPageSL(annot.getPage());
		int annotIndex = pdf.annotFindAnnot(annot.getRefNo());
        Action act = null;
        if(annotIndex>=0) {
        	int procHandle = pdf.getProcHandle();
        	act = new Action(procHandle, 0, pdf, annot, addAction);
        }
        pdf.annotUnlockAnnotsInPageSL(); 
        return act;
	}

	/**
	 * Does not lock anything itself, so the caller must already hold the annotation lock that
	 * makes annotIndex meaningful. The result has no caller and no additional action, so
	 * caller-based fallbacks such as getScreen return null.
	 */
	public static Action fromAnnotationWithLockState(PDF pdf, int annotIndex) {
		int procHandle = pdf.getProcHandle();
		int hAct = actionGetAnnotationActionHandle(procHandle, annotIndex, null);
		if(hAct>0)
			return new Action(procHandle, hAct, pdf, null, null);
        return null;
	}
	
	/**
	 * Parses a command such as goto(3, "menu", 'Title'): cmd is the text before the first "("
	 * trimmed; the text up to the last ")" is split on every comma. One argument sets title, two
	 * set menu and title, three set no, menu and title; other counts leave them unset. Tracing the
	 * example gives no=3, menu " menu", title " Title", because only quotes are stripped. A title
	 * of "%" takes orgAction.getParams(). Text without both parentheses becomes cmd with no 0, and
	 * any parse error is logged and yields null.
	 */
	public static ActionDraft getActionDraft(String indata, ActionDraft orgAction) {
		if(TextUtils.isEmpty(indata))
			return null;
		
		String cmd = indata;
		int no = 0;
		String menu = null;
		String title = null;
		
		try {
			boolean isDraftFmt = indata.contains("(") && indata.contains(")"); // (param)
			if(isDraftFmt) {
				cmd = indata.substring(0, indata.indexOf("(")).trim();
				String paramstr = indata.substring(indata.indexOf("(")+1, indata.lastIndexOf(")"));
				String[] params = paramstr.split(",");
				if(params!=null) {
					if(params.length==1) {
						title = getStringFormArgument(params[0]);
					}
					else if(params.length==2) {
						menu = getStringFormArgument(params[0]);
						title = getStringFormArgument(params[1]);
					}
					else if(params.length==3) {
						// Integer.parseInt throws on a non-numeric first argument, which the catch
						// below turns into a null result.
						no = Integer.parseInt(params[0].trim());
						menu = getStringFormArgument(params[1]);
						title = getStringFormArgument(params[2]);
					}
					if(orgAction!=null && title.equals("%")) {
						title = orgAction.getParams();
					}
				}
			}
		}
		catch(Exception e) {
			LogUtil.e(e);
			return null;
		}
		
		return new ActionDraft(cmd, no, menu, title);
	}
	
	/**
	 * Removes every double and single quote anywhere in the argument, not only at the ends, and
	 * keeps surrounding spaces. Empty input gives null.
	 */
	private static String getStringFormArgument(String param) {
		if(TextUtils.isEmpty(param))
			return null;
		return param.replaceAll("\"", "").replaceAll("'", "");
	}

	/**
	 * The kind is queried right away with the given handles, and actionFor snapshots the PDF's
	 * current open-time uid, which isValid later depends on.
	 */
	private Action(int procHandle, int hAction, PDF pdf, ActionCaller caller, String addAction) {
		super();
        this.procHandle = procHandle;
		this.hAction = hAction;
		this.kind = actionGetType(procHandle, hAction);
		this.pdf = pdf;
		this.actionFor = pdf.getUnsafeUidForOpenTime();
		this.caller = caller;
		this.additionalAction = addAction;
        this.lockForContentStreamAccess = new Object();
	}
	
	/**
	 * Releases the native handle once; after that hAction is 0, so isValid stays false and a
	 * second call does nothing.
	 */
	public void dispose() {
		if(this.isValid()) {
			actionReleaseActionHandle(procHandle, hAction);
			this.hAction = 0;
			procHandle = 0;
			this.actionFor = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public String getAdditionalAction() {
		return this.additionalAction;
	}
	
	public ActionCaller getCaller() {
		return this.caller;
	}

	public String getContentType() {
		return actionGetContentType(procHandle, hAction);
	}
	
	public int getDestPage() {
		return actionGetDestPage(procHandle, hAction);
	}
	
	/**
	 * When media extern resources are enabled and the caller is an Annotation bound to replacement
	 * index i, entry i of the PDF's replace list supplies the URI, unless its URI is empty. An
	 * index past the list end falls back to the native value: with i = 2 and a list of size 2, the
	 * native URI is used. Every other path also returns the native URI.
	 */
	public String getDestURI() {
        String sStream = null;
        if (LibConfiguration.USE_MEDIA_EXTERN_RESOURCE) {
            if (caller instanceof Annotation) {
                Annotation annot = ((Annotation) caller);
                int i = annot.getReplaceIndex();
                // 현재 액션의 실행된 주석이 Media Extern Resource 바인딩 하고 있는 경우.
                if (i >= 0) {
                    List<ReplaceContentData> dataList = pdf.getActionContentReplaceList();
                    if (dataList != null && i <= dataList.size() - 1) {
                        ReplaceContentData data = dataList.get(i);
                        sStream = TextUtils.isEmpty(data.getDestURI()) ? actionGetDestURI(procHandle, hAction) : data.getDestURI();
                    } else {
                        sStream = actionGetDestURI(procHandle, hAction);
                    }
                } else {
                    sStream = actionGetDestURI(procHandle, hAction);
                }
            } else {
                sStream = actionGetDestURI(procHandle, hAction);
            }
        } else {
            sStream = actionGetDestURI(procHandle, hAction);
        }
        return sStream;
    }

	/**
	 * The native date string is converted by PDFUtil.toDate; any parse failure is logged and null
	 * is returned.
	 */
	public Date getFileCreationDate() {
		Date result = null;
		try {
			result = PDFUtil.toDate(actionGetFileCreationDate(procHandle, hAction));
		}
		catch(Exception e) {
			LogUtil.e(e);
		}
		return result;
	}
	
	public String getFileDesc() {
		return actionGetFileDesc(procHandle, hAction);
	}
	
	/**
	 * Same conversion and null-on-failure rule as getFileCreationDate.
	 */
	public Date getFileModDate() {
		Date result = null;
		try {
			result = PDFUtil.toDate(actionGetFileModDate(procHandle, hAction));
		}
		catch(Exception e) {
			LogUtil.e(e);
		}
		return result;
	}
	
	public long getFileSize() {
		return actionGetFileSize(procHandle, hAction);
	}
	
	public String getJavaScript() {
		return actionGetJavaScript(procHandle, hAction);
	}
	
	public int getKind() {
		return kind;
	}

	public boolean getLinkHideGetHide() {
		return getLinkHideGetHide(procHandle, hAction);
	}

    public String getMediaClipName() {
        return actionGetMediaClipName(procHandle, hAction);
    }

    public double[] getMediaSection() {
        return actionGetMediaSection(procHandle, hAction);
    }

	/**
	 * Falls back from the destination URI to the media clip name, then to Message.NO_TITLE, so the
	 * result is never empty.
	 */
	public String getMediaTitle() {
		String title = getDestURI();
		if(AssignChecker.isEmpty(title))
			title = getMediaClipName();
		return AssignChecker.isEmpty(title) ? Message.NO_TITLE : title;
	}

	public String getMediaExecuteCommand() {
		return actionGetActionScript(procHandle, hAction);
	}
	
	/**
	 * Needs both a positive reference and a caller. It searches only annotations already looked up
	 * on the caller's page and, unlike getScreen, starts no lookup.
	 */
	public Annotation getMediaExecuteDestAnnotation() {
		int ref = actionGetActionScriptDestRef(procHandle, hAction);
		if(ref>0 && caller!=null)
			return pdf.getAnnotationService().findFromLookuped(caller.getPage(), ref);
		else
			return  null;
	}
	
	/**
	 * Returns null rather than an empty list when there are no subtitles. An entry is skipped when
	 * its page is negative or its media range is null; r[0] and r[1] are passed through as the
	 * range. Path points are turned into quadrangles on that page, and animation info is attached
	 * only when the animation reference is non-zero.
	 */
	public List<MediaSubtitleInfo> getMediaSubtitleInfos() {
		int count = actionGetNumRenditionSubtitles(procHandle, hAction);
		if(count<=0)
			return null;
		List<MediaSubtitleInfo> subtitles = new ArrayList<MediaSubtitleInfo>();
		for(int i=0; i<count; i++) {
			int r[] = actionGetRenditionSubtitleMediaRange(procHandle, hAction, i);
			int page = actionGetRenditionSubtitlePage(procHandle, hAction, i);
			double pathps[] = actionGetRenditionSubtitlePathPoints(procHandle, hAction, i);
			String text = actionGetRenditionSubtitleText(procHandle, hAction, i);
			if(page>=0 && r!=null) {
				int color = actionGetRenditionSubtitleColor(procHandle, hAction, i);
                MediaSubtitleInfo subtitle = new MediaSubtitleInfo(
                        page,
                        (pathps == null ? null :
                                pdf.toQuadrangleSelectionsList(page, pathps)
                        ),
                        r[0], r[1],
                        text, color,
                        pdf.getPageSubtitleHighlightColor());
				int anOpaRef = actionGetRenditionSubtitleAnimationRefNum(procHandle, hAction, i);
				if(anOpaRef!=0) {
					int dur = actionGetRenditionSubtitleAnimationDuration(procHandle, hAction, i);
					subtitle.setAnimationInfo(new MediaSubtitleInfo.AnimationInfo(anOpaRef, dur));
				}
				subtitles.add(subtitle);
			}
		}
		return subtitles;
	}
	
	/**
	 * Unused by the shown methods.
	 */
	private int getMediaClipRef() {
		return actionGetMediaClipRef(procHandle, hAction);
	}
	
	/**
	 * Second choice for the reference number in getMediaContentUri's temp file name.
	 */
	private int getMediaFileRef() {
		return actionGetMediaFileRef(procHandle, hAction);
	}
	
    /**
     * 액션의 실행을 위하여 필요한 원시 데이터 스트림을 Load 한다.
     *
     * @param bFileStreamNoCopyCreate true이면 저장 파일이 없을 때 데이터 스트림을 파일로 기록한다.
     * @return Content Uri
     */
    public Uri getMediaContentUri(Context context, boolean bFileStreamNoCopyCreate) {
        try {
            synchronized (lockForContentStreamAccess) {

                Uri contentUri = null;

                final String destUri = getDestURI();

                // Without an embedded stream, the Uri comes from the destination URI alone. An
                // empty URI gives null, and an http or https prefix, matched case-insensitively,
                // is used as is.
                if (!hasContentStream()) {
                    if (AssignChecker.isEmpty(destUri)) {
                        return null;
                    }
                    if (destUri.toLowerCase().startsWith("http://") || destUri.toLowerCase().startsWith("https://")) {
                        contentUri = Uri.parse(destUri);
                    } else {
                        // A relative path is first tried beside the PDF: for /sdcard/books/a.pdf
                        // and "media/v.mp4", /sdcard/books/media/v.mp4 is used if it exists.
                        // Otherwise the raw text is parsed.
                        if (!destUri.startsWith(File.separator) && this.pdf.getFilePath() != null) {
                            File f = new File(new File(this.pdf.getFilePath()).getParentFile() + File.separator + destUri);
                            if (f.exists()) {
                                contentUri = Uri.parse(f.getAbsolutePath());
                            } else {
                                contentUri = Uri.parse(destUri);
                            }
                        } else {
                            contentUri = Uri.parse(destUri);
                        }
                    }
                } else {

                    // With an embedded stream, the extension comes from the last path part of the
                    // destination URI after either / or \, so "clips\intro.mp4" gives "mp4". A
                    // name with no dot, or one ending in ".", falls back to "avi" for movie and
                    // rendition kinds and to "unknown" for the rest.
                    String extension = "unknown";
                    // 임베드 된 파일은 확장자를 유추한다.
                    final String destName = destUri == null ? null
                            : destUri.substring(Math.max(destUri.lastIndexOf('/'), destUri.lastIndexOf('\\')) + 1);
                    if (AssignChecker.isAssigned(destName) && destName.indexOf('.') >= 0 && !destName.endsWith(".")) {
                        extension = destName.substring(destName.lastIndexOf('.') + 1);
                    } else {
                        if (AssignChecker.in(this.kind, new int[]{
                                KIND_RENDITION, KIND_MOVIE
                        })) {
                            extension = "avi";
                        }
                    }

                    // A reference <= 0 means absent. The screen reference is tried first, then the
                    // media file reference, then the action's own reference number.
                    int ref = getScreenRef();
                    if (ref <= 0) {
                        ref = getMediaFileRef();
                    }
                    if (ref <= 0) {
                        ref = getActionRef();
                    }

                    File saveFile = null;

                    // Prefix, open-time uid, reference and extension make the name, so repeated
                    // calls for the same action in one open session map to the same file and can
                    // reuse it.
                    final String fileName = MEDIAFILE_SAVE_PREFIX + this.pdf.getUnsafeUidForOpenTime() + "_" + ref + "." + extension;

                    String filePath;
                    // The app's inner files directory is used only when the config flag is set, a
                    // context is given and the SDK is below N. Otherwise the PDF's media temp path
                    // is used and created if needed.
                    boolean useInnerFileDirForProgramDataRoot =
                            LibConfiguration.USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT &&
                                    context != null &&
                                    Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
                    if (useInnerFileDirForProgramDataRoot) {
                        filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
                    } else {
                        File tmpdir = new File(pdf.getMediaTempPath());
                        if (!tmpdir.exists()) {
                            tmpdir.mkdirs();
                        }
                        filePath = tmpdir.getAbsolutePath() + "/" + fileName;
                    }
                    saveFile = new File(filePath);

                    // 파일이 이미 있을 경우 덮어씌우지 않는다.
                    if (bFileStreamNoCopyCreate && !saveFile.exists()) {
                        OutputStream os = null;
                        try {
                            if (useInnerFileDirForProgramDataRoot) {
                                // openFileOutput writes into the same files directory that
                                // filePath was built from, so saveFile names the file being
                                // written.
                                os = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                            } else {
                                os = new FileOutputStream(saveFile);
                            }
                            writeContentToStream(os);
                        } catch (IOException e) {
                            // A failed write clears saveFile, so contentUri stays null and the
                            // method returns null.
                            saveFile = null;
                            LogUtil.e(e);
                        } finally {
                            CloseUtil.close(os);
                        }

                        if (saveFile != null && saveFile.exists()) {
                            // Flushes the written file to storage before it is handed out as a
                            // Uri.
                            AndroidFileUtil.sync(saveFile.getAbsolutePath());
                        }

                        // ZIP으로 압축된 HTML 미디어는 별도의 폴더로 압축을 해제하여 그 폴더를 연다.
                        if (saveFile != null &&
                                saveFile.exists() &&
                                "application/vnd.ezpdf.zip-html".equals(this.getContentType())) {
                            try {
                                File outDir = new File(saveFile.getAbsolutePath() + ".ext");
                                ZipUtil.unzip(saveFile, outDir);
                                saveFile = outDir;
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }

                    } else {
                        // ZIP으로 압축된 HTML 미디어는 이미 압축 해제된 폴더가 있으면 그 폴더를 연다.
                        if (saveFile.exists() && "application/vnd.ezpdf.zip-html".equals(this.getContentType())) {
                            File outDir = new File(saveFile.getAbsolutePath() + ".ext");
                            if (outDir.exists()) {
                                saveFile = outDir;
                            }
                        }
                    }

                    if (saveFile != null) {
                        contentUri = Uri.fromFile(saveFile);
                    }
                }
                return contentUri;
            }
        } catch(Throwable e) {
            throw e;
        }
    }

    /**
     * 액션의 실행을 위하여 필요한 원시 데이터 스트림을 출력한다.
     *
     * @throws IOException
     */
    public void writeContentToStream(OutputStream os) throws IOException {
        int hStream = actionLockStream(procHandle, hAction);
        pdf.readFromStream(hStream, os, false);
        actionUnlockStream(procHandle, hStream);
        os.flush();
    }

	/**
	 * A positive screen reference is resolved on pageno: annotations are looked up first if
	 * needed, then a direct native fetch is tried. With no reference, an Annotation caller is
	 * used. If a reference exists but no annotation matches, the result is null even when the
	 * caller is an Annotation. The rectangle is scaled by zoomlv.
	 */
	public RectF getScreenRect(int pageno, float zoomlv) {
		int ref = getScreenRef();
        Annotation screen = null;
		if(ref>0) {
			AnnotationService annotService = pdf.getAnnotationService();
			if(!annotService.isAnnotationsLookupProcessed(pageno))
				annotService.lookupAnnotations(pageno);
			screen = pdf.getAnnotationService().findFromLookuped(pageno, ref);
            if( screen == null ){
                screen = pdf.instantGetAnnotation(pageno, ref);
            }
        }
		else if(caller instanceof Annotation)
			screen = (Annotation) caller;
		if(screen==null)
			return null;
		return screen.area(zoomlv);
	}

    /**
     * Native components in 0..1 are scaled to 0..255 and truncated: {0.5, 1.0, 0.0} gives
     * argb(255, 127, 255, 0). A null array or any negative component means no color, and null is
     * returned.
     */
    public Integer getScreenColor() {
        double[] Color = actionGetScreenColor(procHandle, hAction);
        if ((Color != null) && (Color[0] >= 0.0f) && (Color[1] >= 0.0f) && (Color[2] >= 0.0f)) {
            return Integer.valueOf(android.graphics.Color.argb(255, (int) (255.0f * Color[0]), (int) (255.0f * Color[1]), (int) (255.0f * Color[2])));
        }

        return null;

    }

	public int getScreenMode() {
		return actionGetScreenMode(procHandle, hAction);
	}
	
	private int getScreenRef() {
		return actionGetScreenRef(procHandle, hAction);
	}
	
	private int getActionRef() {
		return actionGetActionRefNo(procHandle, hAction);
	}

    public String getRenditionName() {
        return actionGetRenditionName(procHandle, hAction);
    }

    public int getRenditionOP() {
		return actionGetRenditionOP(procHandle, hAction);
	}

    public double getRenditionRepeatCount() {
        return actionGetRenditionRepeatCount(procHandle, hAction);
    }

	public int getRenditionWinHeight() {
		return actionGetRenditionWinHeight(procHandle, hAction);
	}

	public int getRenditionWinPos() {
		return actionGetRenditionWinPos(procHandle, hAction);
	}

	public int getRenditionWinWidth() {
		return actionGetRenditionWinWidth(procHandle, hAction);
	}

	public int getRenditionAnimationRef(int index) {
		return actionGetRenditionAnimationRefNum(procHandle, hAction, index);
	}

	/**
	 * 액션의 목록 객체를 반환한다.
	 * 
	 * @return 목록 액션 객체
	 */
	public List<Action> getNextActions() {
		List<Action> actionLists = new ArrayList<Action>();
		int nextActionCount = actionGetNextActionCount(procHandle, hAction);
		for (int i = 0; i < nextActionCount; i++) {
            int hAct = actionGetNextActionHandle(procHandle, hAction, i);
            if (hAct > 0) {

                /**
                 * 최초 부모 caller 객체를 그대로 넘겨준다.
                 */
                actionLists.add(new Action(procHandle, hAct, pdf, caller, null));
            }
		}
		return actionLists;
	}

	/**
	 * Uses the same lookup as getScreenRect but returns the annotation instead of its area.
	 */
	public Annotation getScreen(int page) {
		int scrRef = getScreenRef();
        Annotation screen = null;
        if (scrRef > 0) {   // Screen Ref가 존재 하는 경우
            final AnnotationService annotService = pdf.getAnnotationService();
            if (!annotService.isAnnotationsLookupProcessed(page)) {
                annotService.lookupAnnotations(page);
            }
            screen = pdf.getAnnotationService().findFromLookuped(page, scrRef);
            if (screen == null) {
                screen = pdf.instantGetAnnotation(page, scrRef);
            }

        } else if (caller instanceof Annotation) {  // Screen Ref가 없는 경우
            screen = (Annotation) caller;
        }
        return screen;
    }

	public boolean hasContentStream() {
		return actionHasStream(procHandle, hAction);
	}

	public boolean hasRenditionController() {
		return actionHasRenditionController(procHandle, hAction);
	}

	/**
	 * Checks in order: the sound kind, a content type containing "audio", then the MIME type
	 * guessed from the URI's extension. For example "song.mp3" gives audio/mpeg.
	 */
	public boolean isAudio() {
		if(kind == KIND_SOUND)
			return true;
		final String contentType = getContentType();
		if(contentType!=null && contentType.indexOf("audio")>=0)
			return true;
		final String destUri = getDestURI();
		if(destUri!=null) {
			final MimeTypeMap map = MimeTypeMap.getSingleton();
			String ext = MimeTypeMap.getFileExtensionFromUrl(destUri.toString());
			String type = map.getMimeTypeFromExtension(ext);
			if(AssignChecker.isAssigned(type) && type.toLowerCase().indexOf("audio")>=0)
				return true;
		}
		return false;
	}
	
	public boolean isInvokedFromUserTap() {
		return invokedFromUserTap;
	}
	
	/**
	 * Only the movie, sound and rendition kinds count. A launch or URI action pointing at media is
	 * not multimedia here.
	 */
	public boolean isMultimedia() {
		if(AssignChecker.in(kind, new int[] {KIND_MOVIE, KIND_SOUND, KIND_RENDITION}))
			return true;
		return false;
	}

    public boolean isScreenColorExists(){
        return getScreenColor() != null;
    }

	/**
	 * 액션 객체가 유효한지 확인한다.
	 * 
	 * 1. Native Action Handle 이 존재하는지 확인. 2. 부모 PDF가 열려있는지 확인. 3. PDF와 Action Handle의 uid가
	 * 일치하는지 확인
	 * 
	 * @return 유효하면 true, 아니면 false
	 */
	public boolean isValid() {
		// The hAction > 0 test comes before actionFor.equals, so the null actionFor left by
		// dispose is never dereferenced here. The procHandle and uid tests catch a PDF that was
		// closed and reopened after this action was created.
		if (kind >= 1 && procHandle != 0 && procHandle == pdf.getProcHandle() && hAction > 0 && pdf.isOpened() && actionFor.equals(pdf.getUnsafeUidForOpenTime())) {
			return true;
		}
		return false;
	}

	/**
	 * The sound kind always answers false, even if the content type says video. Otherwise the same
	 * content-type and extension checks as isAudio are used, with "video".
	 */
	public boolean isVideo() {
		if(kind == KIND_SOUND)
			return false;
		final String contentType = getContentType();
		if(contentType!=null && contentType.indexOf("video")>=0)
			return true;
		final String destUri = getDestURI();
		if(destUri!=null) {
			final MimeTypeMap map = MimeTypeMap.getSingleton();
			String ext = MimeTypeMap.getFileExtensionFromUrl(destUri.toString());
			String type = map.getMimeTypeFromExtension(ext);
			if(AssignChecker.isAssigned(type) && type.toLowerCase().indexOf("video")>=0)
				return true;
		}
		return false;
	}
	
	public void setAdditionalAction(String additionalAction) {
		this.additionalAction = additionalAction;
	}
    
	/**
	 * 자바스크립트나 PDF 문서 액션에 의해 내부적으로 호출된 경우가 아니라, 사용자가 화면에 표시된 객체를 Tap하여 호출된 경우에 사용한다.
	 */
	public void setInvokedFromUserTap(boolean b) {
		invokedFromUserTap = b;
	}
        
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Native Interface
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////

	private static native int actionGetAnnotationActionHandle(int procHandle, int index, String additionalAction);

	private native int actionGetNextActionCount(int procHandle, int hAction);

	private native int actionGetNextActionHandle(int procHandle, int hAction, int index);

	private native int actionGetType(int procHandle, int hAction);
    
	private native String actionGetActionScript(int procHandle, int hAction);
    
	private native int actionGetActionScriptDestRef(int procHandle, int hAction);

	/**
	 * Returns a stream handle that must be passed to actionUnlockStream after reading, as
	 * writeContentToStream does.
	 */
	private native int actionLockStream(int procHandle, int hAction);

	private native int actionUnlockStream(int procHandle, int hAction);

	private native boolean actionHasStream(int procHandle, int hAction);

	private native boolean actionHasRenditionController(int procHandle, int hAction);

	private native double[] actionGetScreenColor(int procHandle, int hAction);

	private native int actionGetScreenMode(int procHandle, int hAction);

	private native int actionGetScreenRef(int procHandle, int hAction);

	private native int actionGetRenditionAnimationRefNum(int procHandle, int hAction, int index);

    private native int actionGetRenditionRef(int procHandle, int hAction);

    private native String actionGetRenditionName(int procHandle, int hAction);

    private native double actionGetRenditionRepeatCount(int procHandle, int hAction);

    private native int actionGetRenditionOP(int procHandle, int hAction);

	private native int actionGetRenditionWinHeight(int procHandle, int hAction);

	private native int actionGetRenditionWinPos(int procHandle, int hAction);

	private native int actionGetRenditionWinWidth(int procHandle, int hAction);

	private native int actionGetNumRenditionSubtitles(int procHandle, int hAction);

	private native int[] actionGetRenditionSubtitleMediaRange(int procHandle, int hAction, int index);

	private native int actionGetRenditionSubtitlePage(int procHandle, int hAction, int index);

	private native double[] actionGetRenditionSubtitlePathPoints(int procHandle, int hAction, int index);

	private native String actionGetRenditionSubtitleText(int procHandle, int hAction, int index);

	private native int actionGetRenditionSubtitleColor(int procHandle, int hAction, int index);

	private native int actionGetRenditionSubtitleAnimationRefNum(int procHandle, int hAction, int index);

	private native int actionGetRenditionSubtitleAnimationDuration(int procHandle, int hAction, int index);

	private native int actionGetMediaFileRef(int procHandle, int hAction);

    private native String actionGetDestURI(int procHandle, int hAction);

	private native String actionGetContentType(int procHandle, int hAction);

	private native int actionGetMediaClipRef(int procHandle, int hAction);

	private native String actionGetJavaScript(int procHandle, int hAction);

	/**
	 * Called only from dispose, and only while the action is valid.
	 */
	private native int actionReleaseActionHandle(int procHandle, int hAction);

	private native boolean getLinkHideGetHide(int procHandle, int hAction);

	private native String actionGetFileDesc(int procHandle, int hAction);

	private native String actionGetFileModDate(int procHandle, int hAction);

	private native String actionGetFileCreationDate(int procHandle, int hAction);

	private native long actionGetFileSize(int procHandle, int hAction);

	private native int actionGetActionRefNo(int procHandle, int hAction);

	private native String actionGetMediaClipName(int procHandle, int hAction);

    private native int actionGetDestPage(int procHandle, int hAction);

    private native double[] actionGetMediaSection(int procHandle, int hAction);

}
