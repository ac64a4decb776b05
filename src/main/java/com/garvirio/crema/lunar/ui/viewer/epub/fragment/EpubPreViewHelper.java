/*
 * Renders a sample page that previews reader settings in a WebView. initPreview must run first: it
 * stores a density ratio and loads three raw text resources into fields, one holding sample HTML
 * and two holding format strings. reloadWebView then has MakePage cut the head, the opening body
 * tag and the body contents out of the sample. MakePage fills those pieces and the config values
 * into one of the format strings, and reloadWebView sets the text size and loads the result.
 * initWebView applies one-time WebView settings.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.PARAGRAPH_ALIGN_MODE;

public class EpubPreViewHelper {
	private String Template_Html = "";
	private String Template_Org_Html = "";
	private String Template_Style_Html = "";
	/**
	 * Stays 0 until initPreview runs, so a reload before that yields a text zoom of 0 on API 14
	 * and later.
	 */
	private float mPixelRatio = 0;

	public void initPreview(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The division is done on ints before widening to float, so the ratio is always a whole
		// number: 240 dpi gives 2.0, and both 160 and 120 dpi give 1.0.
		mPixelRatio = dm.densityDpi / 100;
		// A loader that fails leaves its field as "", and MakePage's tag search on an empty sample
		// then throws, so the preview page becomes "".
		GetTemplateHtml(activity, "template");
		GetTemplateOrgHtml(activity, "template_org");
		GetTemplateStyleHtml(activity, "fontstyle");
	}

	/**
	 * Decodes the resource bytes with the platform default charset; the other two loaders do the
	 * same and differ only in the field they fill.
	 */
	private void GetTemplateStyleHtml(Context context, String szFileName) {
		try {
			int n_id = BDBUtil.getRawResourceId(context, szFileName);
			byte[] buffer = BDBUtil.ReadFile(context.getResources().openRawResource(n_id));
			Template_Style_Html = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void GetTemplateHtml(Context context, String szFileName) {
		try {
			int n_id = BDBUtil.getRawResourceId(context, szFileName);
			byte[] buffer = BDBUtil.ReadFile(context.getResources().openRawResource(n_id));
			Template_Html = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void GetTemplateOrgHtml(Context context, String szFileName) {
		try {
			int n_id = BDBUtil.getRawResourceId(context, szFileName);
			byte[] buffer = BDBUtil.ReadFile(context.getResources().openRawResource(n_id));
			Template_Org_Html = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(WebView webView) {
		WebSettings settings = webView.getSettings();

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setAllowFileAccess(true);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setPluginState(PluginState.ON);
		settings.setSupportMultipleWindows(false);
		settings.setRenderPriority(RenderPriority.HIGH);
		// Together with the disabled wide viewport, overview mode and zoom above, this keeps the
		// preview from being rescaled by the WebView.
		webView.setInitialScale(1);
		settings.setDefaultZoom(ZoomDensity.FAR);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollContainer(false);
	}

	public void reloadWebView(WebView webView, BDBePubViewConfig config) {
		WebSettings settings = webView.getSettings();
		String contentString = MakePage(webView.getContext(), config, mPixelRatio);

		// setTextZoom exists only from API 14, so older devices set a default font size instead;
		// otherwise, for example, font size 50 with ratio 2.0 gives a text zoom of 100 percent.
		if (Build.VERSION.SDK_INT < 14) {
			settings.setDefaultFontSize(config.getFontsize());
		} else {
			settings.setTextZoom((int) (config.getFontsize() * mPixelRatio));
		}

		webView.loadDataWithBaseURL("", contentString, "text/html", "utf-8", "");

	}

	private String MakePage(Context c, BDBePubViewConfig config, float ratio) {
		String contentString = "";
		try {
			String stylef = Template_Style_Html;
			String contents;

			int nFrom, nTo;

			// Only all-lowercase or all-uppercase tags are found; the +6 below skips the six
			// characters of the opening head tag.
			nFrom = stylef.indexOf("<head>");
			if (nFrom == -1)
				nFrom = stylef.indexOf("<HEAD>");

			nTo = stylef.indexOf("</head>");
			if (nTo == -1)
				nTo = stylef.indexOf("</HEAD>");

			String headtag = stylef.substring(nFrom + 6, nTo);

			// The opening body tag is kept whole with its attributes, up to the first '>' after
			// it, so the format string can emit it again unchanged.
			nFrom = stylef.indexOf("<body");
			if (nFrom == -1)
				nFrom = stylef.indexOf("<BODY");

			nTo = stylef.indexOf(">", nFrom);
			String bodytag = stylef.substring(nFrom, nTo + 1);

			// The contents start just after that '>' and end before the closing body tag.
			nFrom = nTo + 1;

			nTo = stylef.indexOf("</body>");
			if (nTo == -1)
				nTo = stylef.indexOf("</BODY>");

			contents = stylef.substring(nFrom, nTo);

			headtag = headtag.trim();
			// Self-closing empty title elements are removed from the head text before it is
			// inserted.
			headtag = headtag.replace("<title/>", "");
			headtag = headtag.replace("<TITLE/>", "");

			contents = contents.trim();
			bodytag = bodytag.trim();

			// 기기 디폴트 글씨체
			String font_class_str = "";

			// This exact font value means the book's own fonts are used, so no @font-face is
			// emitted; any other value declares a face named after the font and pointing at its
			// file path.
			if (config.getFont().equals("콘텐츠 서체")) {
				font_class_str = "";
			} else {
				font_class_str = "@font-face { font-family: '" + config.getFont() + "'; src: url('file://" + config.getFontPath() + "'); }"; // 공용글씨체 스타일
			}

			// 문단 정렬
			String align = config.getAlignMode() == PARAGRAPH_ALIGN_MODE.LEFT_ALIGN ? "left"
					: config.getAlignMode() == PARAGRAPH_ALIGN_MODE.CENTER_ALIGN ? "center"
					: config.getAlignMode() == PARAGRAPH_ALIGN_MODE.RIGHT_ALIGN ? "right"
					: config.getAlignMode() == PARAGRAPH_ALIGN_MODE.JUSTIFY_ALIGN ? "justify" : "";

			// Below API 14, overflow:hidden fills the body-overflow slot; from API 14 it moves to
			// the later slot and the body slot stays empty. The format string decides where each
			// slot lands.
			int nVer = Build.VERSION.SDK_INT;

			String overflow = "overflow: hidden;";
			String margine;
			if (nVer < 14) {
				margine = "";
			} else {
				margine = "overflow: hidden;";
				overflow = "";
			}

			// The arguments must follow the order of the %s placeholders: 19 for the styled format
			// string, but only 5 for the book-style one. With book style kept, none of the colors,
			// font, alignment or spacing values are applied.
			if (!config.getKeepBookStyle()) {
				contentString = String.format(Template_Html,
						headtag,
						config.getBackColor(),
						config.getBackColor(),
						config.getFontColor(),
						config.getBackColor(),
						font_class_str,
						(font_class_str == "" ? "" : "font-family: '" + config.getFont() + "', serif !important;"),
						"#000FFFF",
						align,
						config.getLineHeight(),
						config.getParagraphMargin(), 	// margin-top
						config.getIndent(),				// text indent
						config.getLeftRightMargin(),	// left
						config.getLeftRightMargin(),	// right
						overflow,						// body overflow
						config.getBackColor(),			// document background color
						margine,
						bodytag, contents);

			} else {
				contentString = String.format(Template_Org_Html,
						headtag,
						overflow,
						margine,
						bodytag, contents);
			}

		} catch (Exception e) {
			// Any failure, whether a missing tag making substring throw or a format mismatch,
			// happens before the assignment, so "" is returned.
			return contentString;
		}

		return contentString;
	}

}
