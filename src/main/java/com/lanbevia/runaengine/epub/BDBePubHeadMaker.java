package com.lanbevia.runaengine.epub;

public class BDBePubHeadMaker
{
    /**
     * Per-instance, like the width, height and flags it was built for, so each instance only
     * hands back HTML that it built itself.
     */
    private StringBuilder cachedHtml;
    private StringBuilder cachedInitHtml;
    private int cachedWidth;
    private int cachedHeight;
    private int cachedInitWidth;
    private int cachedInitHeight;
    private boolean cachedScriptInit;
    private boolean cachedUseInitBuilder;
    private boolean cachedOmitColumnCss;
    private boolean cachedInitUseInitBuilder;
    private boolean cachedInitOmitColumnCss;
    /**
     * Six %d slots, filled in order as width, gap, width, gap, width, gap. For example, width 720
     * gives column-width 720px and column-gap 0px for the -webkit-, -moz- and unprefixed forms.
     */
    private String columnCss = "div#runaengine_columns_Layout{-webkit-column-width : %dpx !important;-webkit-column-gap : %dpx !important;-moz-column-width : %dpx !important;-moz-column-gap : %dpx !important;column-width : %dpx !important;column-gap : %dpx !important;max-width : none !important;max-height : none !important;}";


    /**
     * Appends the given text to the given StringBuilder.
     *
     * @param sb A reference to the StringBuilder to which the text will be appended.
     * @param text The text to be appended.
     * @return A reference to the modified StringBuilder.
     */
    private StringBuilder append2(StringBuilder sb, String text)
    {
        sb.append(text);
        return sb;
    }
    // Function to generate the image reset css 
    public String  imageCss()
    {
     StringBuilder html = new StringBuilder();
     
     html.append("img{max-width: 100% !important; max-height: 100% !important; }");
     
     return html.toString();
    }
    /**
     * Retrieves the HTML for the page.
     *
     * This function retrieves the HTML for the page and returns it as a string.
     * If the HTML has not been built yet or if the width or height has changed,
     * it builds the HTML and caches it for future use.
     *
     * @param width The width of the page.
     * @param height The height of the page.
     * @param init If true, the initial HTML is returned; otherwise, the regular HTML is returned.
     * @param scriptInit If true (and init is false), the initial script is included in the HTML; otherwise, the regular script is included.
     * @param initBuilder If true, the initial HTML is built; otherwise, the regular HTML is built.
     * @param omitColumnCss If true, the column CSS is omitted; otherwise, it is included.
     * @return A string containing the HTML for the page.
     */
    public String getHtml(int width, int height, boolean init,  boolean scriptInit,  boolean initBuilder,  boolean omitColumnCss)
    {
        StringBuilder res = null;
        if(init)
        {
            // The cache is rebuilt when the size, initBuilder or omitColumnCss changes. scriptInit
            // is not used for the initial HTML.
            if(cachedInitHtml == null || cachedInitWidth != width  || cachedInitHeight != height
                    || cachedInitUseInitBuilder != initBuilder || cachedInitOmitColumnCss != omitColumnCss)
            {
                cachedInitWidth  = width;
                cachedInitHeight = height;
                cachedInitUseInitBuilder = initBuilder;
                cachedInitOmitColumnCss = omitColumnCss;
                
                if(initBuilder)
                    cachedInitHtml   = buildInitHtml(width, height, false, omitColumnCss);
                else
                    cachedInitHtml   = buildPageHtml(width, height, false, omitColumnCss);
            }

            res = cachedInitHtml;
        }
        else
        {
            if(cachedHtml == null || cachedWidth != width  || cachedHeight != height
                    || cachedScriptInit != scriptInit || cachedUseInitBuilder != initBuilder || cachedOmitColumnCss != omitColumnCss)
            {
                cachedWidth   = width;
                cachedHeight  = height;
                cachedScriptInit = scriptInit;
                cachedUseInitBuilder = initBuilder;
                cachedOmitColumnCss = omitColumnCss;
                if(initBuilder)
                    cachedHtml = buildInitHtml(width, height, scriptInit, omitColumnCss);
                else
                    cachedHtml = buildPageHtml(width, height, scriptInit, omitColumnCss);
            }

            res = cachedHtml;
        }

        // Returns a new String each call, so callers cannot alter the cached builder.
        return res.toString();
    }
    /**
     * Builds the HTML for the page.
     *
     * This function constructs the HTML for the page by appending various elements
     * such as the doctype, HTML tag, head, style, script, and body elements. The function
     * also takes into account the width of the page.
     *
     * @param width The width of the page.
     * @param height The height of the page.
     * @param init If true, runaengine_init.js is referenced; otherwise, runaengine.js is referenced.
     * @param omitColumnCss If true, the column CSS is omitted; otherwise, it is included.
     * @return A StringBuilder containing the HTML for the page.
     */
    public StringBuilder buildPageHtml(int width, int height, boolean init, boolean omitColumnCss)
    {
        StringBuilder HTMLsb = new StringBuilder();

        //create template
        append2(HTMLsb, "<!DOCTYPE html>");
        append2(HTMLsb, "<html>");
        append2(HTMLsb, "<head>");

        append2(HTMLsb, "<meta http-equiv='Cache-Control' content='no-cache' />");
        append2(HTMLsb, "<meta http-equiv='Expires' content='0' />");
        append2(HTMLsb, "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />");
        // The result is a template, not finished HTML. The caller must fill each remaining %s in
        // order, so adding, removing or moving any %s line shifts every later argument. The column
        // CSS is formatted here and holds no further slots.
        append2(HTMLsb, "%s");
        append2(HTMLsb, "<meta name='viewport' content='width=device-width, height=device-height, user-scalable=no, initial-scale=1.0' />");
        append2(HTMLsb, "<style type='text/css'>");
        append2(HTMLsb, "@charset 'UTF-8';");

        append2(HTMLsb, "html > ::-webkit-scrollbar {width: 0px;display: none; }");
        append2(HTMLsb, "* {-webkit-touch-callout: inherit;-webkit-user-select: ignore;}");
        append2(HTMLsb, "a:link,a:visited,a:active {text-decoration: none !important;}");
        append2(HTMLsb, "a:focus {outline: none !important;}");

        append2(HTMLsb, "table{position :  initial !important;}");
        append2(HTMLsb, "td{word-break: break-all !important;}");
        append2(HTMLsb, "td > div{position :  initial !important; }");
        append2(HTMLsb, "a{padding-left: 5px !important;	padding-right: 8px !important;	padding-bottom:20px !important;padding-top: 20px !important;}");

        // add whitespace preservation css:
        append2(HTMLsb, "pre {white-space: pre-wrap !important; }");

        //vertical layout
        append2(HTMLsb, "div#runaengine_vertical_layout {width : 0px;height : 0px; %s;}");

        //horizontal body
        append2(HTMLsb, "div#runaengine_columns_Layout {%s\tpadding: 0px !important;	margin: 0px !important;	z-index:0;}");


        // Only the first div is scoped to runaengine_content. span, p, h1 to h6 and blockquote
        // match page-wide.
        append2(HTMLsb, "div#runaengine_content div,span,p,h1,h2,h3,h4,h5,h6,blockquote {%s;%s;}");

        append2(HTMLsb, "body{%s ;}");

        append2(HTMLsb, "%s");
        append2(HTMLsb, "body,div,span,p{%s}");
        append2(HTMLsb, "a:link,a:visited,a:active {color: %s !important;}");

        append2(HTMLsb, "body,div,p,span {%s}");

        append2(HTMLsb, "div#runaengine_content div, p {%s	%s	%s	%s	%s}");
        append2(HTMLsb, "p{word-break : break-word;}");
        append2(HTMLsb, "div#runaengine_content {%s margin : 0px !important; padding-left: 20px !important;	padding-right: 20px !important; max-width: none !important; max-height: none !important;}");
        append2(HTMLsb, "body{padding: 0px !important;	margin: 0px !important;}");
        // With a gap of 0, each column is exactly width pixels wide, so column n starts at n *
        // width. For example, the third page of a 720 px screen starts at 1440 px.
        Integer columnGap = 0;
        // When omitted, the content does not split into columns.
        if(!omitColumnCss)
           append2(HTMLsb, String.format(columnCss, width, columnGap, width, columnGap, width, columnGap));

        append2(HTMLsb, "</style>");
        // Exactly one of the two asset scripts is referenced.
        append2(HTMLsb, String.format("%s", init ? "<script type='text/javascript' src='file:///android_asset/runaengine_init.js' ></script>" : "<script type='text/javascript' src='file:///android_asset/runaengine.js' ></script>"));
        append2(HTMLsb, "</head>");
        append2(HTMLsb, "%s");

        //<body>
        append2(HTMLsb, "<div id='runaengine_columns_Layout'>");
        append2(HTMLsb, "<div id='runaengine_content'>");
        append2(HTMLsb, "%s"); //content
        append2(HTMLsb, "</div>");
        append2(HTMLsb, "<div id='runaengine_vertical_layout'></div>");
        append2(HTMLsb, "</div>");

        // These ids are fixed nodes for the highlight, selection, video and audio layers. They sit
        // outside runaengine_columns_Layout, so they are not laid out in columns.
        append2(HTMLsb, "<div id='Rue_Highlight_Layer'></div><div id='Rue_Selection_Container'><div id='Rue_Selection_Layer'></div></div><div id='RueVideo'></div><div id='RueAudio'></div></body></html>");
        
        return HTMLsb;
    }
    /**
     * Builds the initial HTML for the page.
     *
     * This function constructs the initial HTML for the page by appending various elements
     * such as the doctype, HTML tag, head, style, script, and body elements. The function
     * also takes into account the width of the page.
     *
     * @param width The width of the page.
     * @param height The height of the page.
     * @param init If true, runaengine_init.js is referenced; otherwise, runaengine.js is referenced.
     * @param omitColumnCss If true, the column CSS is omitted; otherwise, it is included.
     * @return A StringBuilder containing the initial HTML for the page.
     */
    public StringBuilder buildInitHtml(int width, int height, boolean init, boolean omitColumnCss)
    {
        StringBuilder HTMLsb = new StringBuilder();

        //create template
        append2(HTMLsb, "<!DOCTYPE html>");
        append2(HTMLsb, "<html>");
        append2(HTMLsb, "<head>");

        append2(HTMLsb, "<meta http-equiv='Cache-Control' content='no-cache' />");
        append2(HTMLsb, "<meta http-equiv='Expires' content='0' />");
        append2(HTMLsb, "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />");
        append2(HTMLsb, "%s");
        append2(HTMLsb, "<meta name='viewport' content='width=device-width, height=device-height, user-scalable=no, initial-scale=1.0' />");
        append2(HTMLsb, "<style type='text/css'>");
        append2(HTMLsb, "@charset 'UTF-8';");

        append2(HTMLsb, "html > ::-webkit-scrollbar {width: 0px;display: none; }");
        append2(HTMLsb, "* {-webkit-touch-callout: inherit;-webkit-user-select: ignore;}");
        append2(HTMLsb, "a:link,a:visited,a:active {text-decoration: none !important;}");

        append2(HTMLsb, "table{position :  initial !important;}");
        append2(HTMLsb, "td{word-break: break-all !important;}");
        append2(HTMLsb, "td > div{position :  initial !important; }");
        append2(HTMLsb, "a{padding-left: 5px !important;	padding-right: 8px !important;	padding-bottom:20px !important;padding-top: 20px !important;}");

        // add whitespace preservation css:
        append2(HTMLsb, "pre {white-space: pre-wrap !important; }");

        //vertical layout
        append2(HTMLsb, "div#runaengine_vertical_layout {width : 0px;height : 0px; %s;}");

        //horizontal body
        append2(HTMLsb, "div#runaengine_columns_Layout {%s\tpadding: 0px !important;	margin: 0px !important;	z-index:0;}");


        append2(HTMLsb, "div#runaengine_content div,span,p,h1,h2,h3,h4,h5,h6,blockquote {%s;%s;}");

        append2(HTMLsb, "body{%s ;}");

        append2(HTMLsb, "a:link,a:visited,a:active {color: %s !important;}");

        append2(HTMLsb, "p{word-break : break-word;}");
        append2(HTMLsb, "div#runaengine_content {%s margin : 0px !important; padding-left: 20px !important;	padding-right: 20px !important;	 max-width: none !important; max-height: none !important;}");
        append2(HTMLsb, "body{padding: 0px !important;	margin: 0px !important;}");
        Integer columnGap = 0;
        if(!omitColumnCss)
           append2(HTMLsb, String.format(columnCss, width, columnGap, width, columnGap, width, columnGap));

        append2(HTMLsb, "</style>");
        append2(HTMLsb, String.format("%s", init ? "<script type='text/javascript' src='file:///android_asset/runaengine_init.js' ></script>" : "<script type='text/javascript' src='file:///android_asset/runaengine.js' ></script>"));
        append2(HTMLsb, "</head>");
        append2(HTMLsb, "%s");

        //<body>
        append2(HTMLsb, "<div id='runaengine_columns_Layout'>");
        append2(HTMLsb, "<div id='runaengine_content'>");
        append2(HTMLsb, "%s"); //content
        append2(HTMLsb, "</div>");
        append2(HTMLsb, "<div id='runaengine_vertical_layout'></div>");
        append2(HTMLsb, "</div>");

        append2(HTMLsb, "<div id='Rue_Highlight_Layer'></div><div id='Rue_Selection_Container'><div id='Rue_Selection_Layer'></div></div><div id='RueVideo'></div><div id='RueAudio'></div></body></html>");
        
        return HTMLsb;
    }
}
// class BDBePubHeadMaker
