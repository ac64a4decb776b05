/*
 * Builds HTML fragments and strings for web pages: page navigation as plain links or as spans that
 * submit a form through an inline script, text cropping, escaping, tag stripping and a raw HTTP
 * 200 response text. Each paging method finds the last page by ceiling division of total by size,
 * then the block of page numbers around the current page. It emits that block plus jumps to the
 * neighboring blocks and the end pages. All methods are static and share no state.
 */
package udk.android.util.web;

import java.io.UnsupportedEncodingException;

public class WebUtil {

    /**
     * 특수 문자를 치환 문자로 바꾸고 개행을 &lt;br&gt;로 변환
     */
    public final static int TEXT_VIEW = 0;
    /**
     * 개행만 &lt;br&gt;로 변환
     */
    public final static int HTML_BR_VIEW = 1;

    /**
     * 페이징 처리<br>
     * 이전 <[2] [3] [4]> 다음
     *
     * @param total           전체 게시물 개수
     * @param page            현재 페이지(1~계속)
     * @param size            페이지당 글수
     * @param page_block_size 페이징블럭수
     * @param href            페이지링크의 href 태그 문자열
     * @param pageparam       페이지를 구분하는 파라미터명 (xxx.jsp?pagename=2)
     */
    public static String createPaging(int total, int page, int size, int page_block_size, String href, String pageparam) {
        String rs = "";
        if (total <= 0)
            return rs;
        // Page parameters are appended with '&' when the href already carries a query string.
        String exiper = "?";
        if (href.indexOf('?') >= 0)
            exiper = "&";
        // Ceiling division: total 45 with size 10 gives last 5.
        int last = total / size;
        if (total % size != 0) {
            last++;
        }

        int temp = page / page_block_size;

        if (page % page_block_size == 0)
            temp--;

        // The block holds the current page. With block size 2, page 3 gives temp 1 and start 3,
        // while page 4 gives temp 2, lowered to 1, and also start 3.
        int startpage = temp * page_block_size + 1;
        // Blocks past the first get a link to page 1 and a PREV link to the page just before the
        // block.
        if (startpage != 1)
            rs = rs + "<a href='" + href + exiper + pageparam + "=1' target=_self>[1]</a>..<a href='" + href + exiper + pageparam + "=" + (startpage - 1) + "' target=_self>PREV</a> ";

        for (int i = 0; i < page_block_size; i++) {
            int curr_page = startpage + i;
            if (curr_page <= last) {
                if (curr_page == page)
                    rs = rs + "<b>[" + curr_page + "]</b>";
                else
                    rs = rs + "<a href='" + href + exiper + pageparam + "=" + curr_page + "' target=_self>[" + curr_page + "]</a>";
            } else {
                break;
            }
        }
        // NEXT appears only when pages remain after this block. With last 5 and block 3..4 it
        // links to page 5 twice, once as NEXT and once as the last page.
        if (startpage + page_block_size - 1 < last) {
            rs = rs + " <a href='" + href + exiper + pageparam + "=" + (startpage + page_block_size) + "' target=_self>NEXT</a>";
            rs = rs + "..<a href='" + href + exiper + pageparam + "=" + last + "' target=_self>[" + last + "]</a>";
        }

        return rs;
    }

    /**
     * 페이징 처리<br>
     * 이전 <[2] [3] [4]> 다음
     *
     * @param total           전체 게시물 개수
     * @param page            현재 페이지(1~계속)
     * @param size            페이지당 글수
     * @param page_block_size 페이징블럭수
     * @param formId          페이지링크를 포함한 FORM의 ID
     * @param pageparam       페이지를 구분하는 파라미터명 (xxx.jsp?pagename=2)
     */
    public static String createPagingByForm(int total, int page, int size, int page_block_size, String formId, String pageparam) {

        if (total <= 0)
            return "";
        int last = total / size;
        if (total % size != 0) {
            last++;
        }

        int temp = page / page_block_size;

        if (page % page_block_size == 0)
            temp--;

        int startpage = temp * page_block_size + 1;

        // The script defines pagelink, which writes the page into the form field named by
        // pageparam and submits the form with id formId, so the page must contain such a form and
        // field.
        StringBuffer sb = new StringBuffer();
        sb.append("<script language='javascript'>");
        sb.append("var pagelink = function( page ){");
        sb.append("\tvar f = document.getElementById( '" + formId + "' );");
        sb.append("\tf." + pageparam + ".value = page;");
        sb.append("\tf.submit();");
        sb.append("};");
        sb.append("</script>");

        // 이전
        if (startpage != 1) {
            sb.append("<span style='cursor:pointer;' onclick='pagelink( 1 );'>[1]</span>..");
            sb.append("<span style='cursor:pointer;' onclick='pagelink( " + (startpage - 1) + " );'>PREV</span> ");
        }

        // 페이지 리스트
        for (int i = 0; i < page_block_size; i++) {
            int curr_page = startpage + i;
            if (curr_page <= last) {
                if (curr_page == page)
                    sb.append("<b>[" + curr_page + "]</b>");
                else
                    sb.append("<span style='cursor:pointer;' onclick='pagelink( " + curr_page + " );'>[" + curr_page + "]</span>");
            } else {
                break;
            }

        }

        // 다음
        if (startpage + page_block_size - 1 < last) {
            sb.append(" <span style='cursor:pointer;' onclick='pagelink( " + (startpage + page_block_size) + " );'>NEXT</span>");
            sb.append("..<span style='cursor:pointer;' onclick='pagelink( " + last + " );'>[" + last + "]</span>");
        }

        return sb.toString();
    }

    /**
     * 마지막 페이지에서부터 표시하는 페이지 문자열 생성
     */
    public static String createReversePagingByForm(int total, int page, int size, int page_block_size, String formId, String pageparam) {

        if (total <= 0)
            return "";
        int last = total / size;
        if (total % size != 0) {
            last++;
        }

        // Blocks are counted down from the last page. For total 13, size 1, block 5 and page 1:
        // last 13, 13/5 = 2, raised to 3, start = 13 - 14 = -1.
        int temp_last = (last - page + 1) / page_block_size;
        if ((last - page + 1) % page_block_size != 0)
            temp_last++;

        int startpage = last - (page_block_size * temp_last - 1);

        StringBuffer sb = new StringBuffer();
        sb.append("<script language='javascript'>");
        sb.append("var pagelink = function( page ){");
        sb.append("\tvar f = document.getElementById( '" + formId + "' );");
        sb.append("\tf." + pageparam + ".value = page;");
        sb.append("\tf.submit();");
        sb.append("};");
        sb.append("</script>");

        // 이전
        if (startpage + page_block_size - 1 < last) {
            sb.append("<span style='cursor:pointer;' onclick='pagelink( " + last + " );'>[" + last + "]</span>.. ");
            sb.append("<span style='cursor:pointer;' onclick='pagelink( " + (startpage + page_block_size) + " );'>PREV</span>");
        }


        // 페이지 리스트
        System.out.println("START PAGE : " + startpage);
        System.out.println(page_block_size);
        // The block is listed from its highest page down, so numbers appear in descending order.
        for (int i = page_block_size - 1; i >= 0; i--) {
            int curr_page = startpage + i;
            // The lowest block may begin below 1, as in the -1 example, so only pages 1 through
            // last are shown; that example prints 3, 2 and 1.
            if (curr_page <= last && curr_page > 0) {
                if (curr_page == page)
                    sb.append("<b>[" + curr_page + "]</b>");
                else
                    sb.append("<span style='cursor:pointer;' onclick='pagelink( " + curr_page + " );'>[" + curr_page + "]</span>");
            }

        }

        // 다음
        if (startpage > 1) {
            sb.append("<span style='cursor:pointer;' onclick='pagelink( " + (startpage - 1) + " );'>NEXT</span>.. ");
            sb.append("<span style='cursor:pointer;' onclick='pagelink( 1 );'>[1]</span>");
        }

        return sb.toString();
    }

    /**
     * 문자열을 자른다.
     */
    public static String crop(String strContent, int size) {
        if (strContent == null)
            return "";
        // Longer strings keep size characters plus "...", so the result can be three characters
        // longer than size.
        return (strContent.length() > size) ? strContent.substring(0, size) + "..." : strContent;
    }

    /**
     * 저장할 컨텐트 포멧으로 변경한다.
     */
    public static String encodeContent(String strContent, int viewtype) {

        switch (viewtype) {
            case TEXT_VIEW:
                // Ampersands are replaced first so the entities added afterwards are not escaped
                // again.
                strContent = strContent.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
            // TEXT_VIEW falls through to this case, so escaped text also gets its newlines turned
            // into <br>; other viewtype values return the text unchanged.
            case HTML_BR_VIEW:
                strContent = strContent.replaceAll("\n", "<br>");
        }

        return strContent;
    }

    /**
     * 마지막 페이지 번호를 구함.
     */
    public static int getLastPage(int total, int size) {
        // Same ceiling division as the paging methods: total 21 and size 10 give 3; size 0 throws
        // ArithmeticException.
        int lastpage = total / size;
        if (total % size != 0)
            lastpage++;
        return lastpage;
    }

    public static void main(String[] args) throws Exception {
        // Prints the reverse paging example traced above: pages 3, 2, 1 with PREV links to 13 and
        // 4.
        System.out.println(createReversePagingByForm(13, 1, 1, 5, "aa", "page"));
    }

    /**
     * 태그 제거 함수
     */
    public static String removeTag(String content) {
        // Removes the first complete <...> pair and recurses on the result; a '<' with no later
        // '>' stops the removal and is kept.
        int start = content.indexOf("<");
        if (start != -1) {
            int end = content.indexOf(">", start);
            if (end != -1)
                content = removeTag(content.substring(0, start) + content.substring(end + 1));
        }

        return content;
    }

    /**
     * html 데이터를 http 서버의 response형태로 만들어준다.
     *
     * @throws UnsupportedEncodingException
     */
    public static String toHttpResponse(String data, String server_name, String charset) throws UnsupportedEncodingException {
        StringBuffer resHeader = new StringBuffer();
        resHeader.append("HTTP/1.1 200 OK" + "\r\n");
        resHeader.append("Server: " + server_name + "\r\n");
        resHeader.append("Content-Type: text/html;charset=" + charset + "\r\n");
        // Content-Length counts the bytes of data in the given charset, not its characters; an
        // unknown charset throws UnsupportedEncodingException.
        resHeader.append("Content-Length: " + data.getBytes(charset).length + "\r\n");
        resHeader.append("\r\n");
        resHeader.append(data);
        return resHeader.toString();
    }

}
