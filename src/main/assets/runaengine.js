/*
 * Stand-in for the EPUB engine's page script (the renderer). It lays the page out in columns of
 * the page width and answers BDBePubScriptHelper through the "android" bridge in the forms the
 * helper parses: InitResult (pages, the contents entries' pages, the annotations' ranges and
 * positions), gotoCurrntPage, CreateHighLightResult, RecalAnnotationResult, getBookmarkInfoResult,
 * getCurrentPageInfoResult, getPageNoByCfiResult, bdb_getPageNoByAnchorResult,
 * bdb_getParagraphByCfiResult, KeywordSearchResult (XML items, 1-based pages), SetSelectionData.
 * Positions are CFIs of the chapter (/4 stands for the book's body, here the content div) and
 * xpaths of the book's body; rectangles are in the page's pixels (CSS pixels times the scale).
 * runaengine_init.js, which BDBePubHeadMaker names when init is set, is a link to this script.
 */
var bdb = { width: 0, height: 0, spine: -1, page: 1, total: 1, scale: 1 };

function bdb_content() { return document.getElementById('runaengine_content') || document.body; }

/* The script literals the engine sends (unquoted keys) as values; "" as an empty list. */
function bdb_parse(s) { try { return s ? (new Function('return ' + s))() : []; } catch (e) { return []; } }

function bdb_pageOfRect(r) {
    return Math.min(bdb.total, Math.max(1, Math.floor((r.left + window.scrollX) / bdb.width) + 1));
}
function bdb_pageOf(node, offset) {
    var r = document.createRange();
    if (node.nodeType == 3) { r.setStart(node, Math.min(offset, node.length)); r.setEnd(node, Math.min(offset + 1, node.length)); }
    else r.selectNode(node);
    var rects = r.getClientRects();
    return rects.length ? bdb_pageOfRect(rects[0]) : bdb_pageOfRect(r.getBoundingClientRect());
}

/* CFI steps: elements even, the text between them odd. */
function bdb_child(parent, want, node) {
    var i = 0;
    for (var c = parent.firstChild; c; c = c.nextSibling) {
        i += c.nodeType == 1 ? (i % 2 ? 1 : 2) : (i % 2 ? 0 : 1);
        if (c == node || i == want) return node ? i : c;
    }
    return null;
}
function bdb_cfi(node, offset) {
    var path = '';
    for (var root = bdb_content(); node && node != root; node = node.parentNode) path = '/' + bdb_child(node.parentNode, -1, node) + path;
    return 'epubcfi(/6/' + ((bdb.spine + 1) * 2) + '!/4' + path + ':' + offset + ')';
}
function bdb_point(cfi) {
    var m = /!\/4((?:\/\d+)*)(?::(\d+))?\)$/.exec(cfi || '');
    if (!m) return null;
    var node = bdb_content(), steps = m[1].split('/');
    for (var s = 1; s < steps.length && node; s++) node = bdb_child(node, parseInt(steps[s], 10), null);
    return node ? bdb_textPoint(node, m[2] ? parseInt(m[2], 10) : 0) : null;
}
/* A text node and offset for a node and an offset into its text. */
function bdb_textPoint(node, offset) {
    if (node.nodeType == 3) return { node: node, offset: Math.min(offset, node.length) };
    var w = document.createTreeWalker(node, NodeFilter.SHOW_TEXT, null, false), last = null;
    for (var t = w.nextNode(); t; t = w.nextNode()) {
        if (offset <= t.length) return { node: t, offset: offset };
        offset -= t.length;
        last = t;
    }
    return last ? { node: last, offset: last.length } : { node: node, offset: 0 };
}

function bdb_xpath(node) {
    var path = '';
    for (var root = bdb_content(); node && node.nodeType == 1 && node != root; node = node.parentNode) {
        var i = 1;
        for (var s = node.previousElementSibling; s; s = s.previousElementSibling) if (s.tagName == node.tagName) i++;
        path = '/' + node.tagName + '[' + i + ']' + path;
    }
    return '/HTML/BODY/DIV/DIV' + path;
}
/* The element holding a text position and the offset into the element's text. */
function bdb_xpathPoint(node, offset) {
    var el = node.nodeType == 1 ? node : node.parentNode;
    if (node.nodeType == 3) {
        var w = document.createTreeWalker(el, NodeFilter.SHOW_TEXT, null, false);
        for (var t = w.nextNode(); t && t != node; t = w.nextNode()) offset += t.length;
    }
    return { xpath: bdb_xpath(el), offset: offset };
}
function bdb_fromXPath(xpath, offset) {
    var node = null;
    try { node = document.evaluate(xpath, document, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null).singleNodeValue; } catch (e) { }
    return node ? bdb_textPoint(node, offset || 0) : null;
}

/* The first text position laid out on a page. */
function bdb_pageStart(page) {
    var w = document.createTreeWalker(bdb_content(), NodeFilter.SHOW_TEXT, null, false), r = document.createRange();
    for (var t = w.nextNode(); t; t = w.nextNode()) {
        if (!/\S/.test(t.data)) continue;
        r.selectNodeContents(t);
        var rects = r.getClientRects();
        if (!rects.length || bdb_pageOfRect(rects[rects.length - 1]) < page) continue;
        var lo = 0, hi = t.length - 1;
        while (lo < hi) {
            var mid = (lo + hi) >> 1;
            if (bdb_pageOf(t, mid) < page) lo = mid + 1; else hi = mid;
        }
        return { node: t, offset: lo };
    }
    return { node: bdb_content(), offset: 0 };
}

/* The rectangles of a range as the engine places them, each with its page. */
function bdb_positions(range) {
    var out = [], rects = range.getClientRects(), k = bdb.scale;
    for (var i = 0; i < rects.length; i++) {
        if (rects[i].width <= 0) continue;
        out.push({ left: Math.round((rects[i].left + window.scrollX) * k), top: Math.round((rects[i].top + window.scrollY) * k),
                   width: Math.round(rects[i].width * k), height: Math.round(rects[i].height * k), pageNo: bdb_pageOfRect(rects[i]) });
    }
    return out;
}
function bdb_range(a, b) {
    var r = document.createRange();
    r.setStart(a.node, a.offset);
    r.setEnd(b.node, b.offset);
    return r;
}

/* The engine's annotation list answered with each one's range: ver "0" by xpath, others by CFI. */
function bdb_annos(list) {
    var out = [];
    for (var i = 0; i < list.length; i++) {
        var a = list[i], s, e;
        if (a.ver == '0') { s = bdb_fromXPath(a.startxpath, parseInt(a.startoffset, 10)); e = bdb_fromXPath(a.endxpath, parseInt(a.endoffset, 10)); }
        else { s = bdb_point(a.start); e = bdb_point(a.end) || s; }
        if (!s || !e) { out.push({ id: a.id, res: -1 }); continue; }
        var r = bdb_range(s, e), text = r.toString();
        if (a.type == '1' && !text) { r.setEnd(s.node, Math.min(s.node.length, s.offset + 100)); text = r.toString(); }
        out.push({ id: a.id, res: 0, start: bdb_cfi(s.node, s.offset), end: bdb_cfi(e.node, e.offset), text: text,
                   page: bdb_pageOf(s.node, s.offset), positions: bdb_positions(r) });
    }
    return out;
}

function bdb_scroll() { window.scrollTo((bdb.page - 1) * bdb.width, 0); }

function bdb_page_init(width, height, vertical, orientation, spine, scale, spinePages, annotations,
                       init, allowStyle, xpath, pageMode, needLinks, scrollMode) {
    bdb.width = width; bdb.height = height; bdb.spine = spine; bdb.page = 1; bdb.scale = scale || 1;
    window.scrollTo(0, 0);
    var w = Math.max(bdb_content().scrollWidth, document.documentElement.scrollWidth);
    bdb.total = Math.max(1, Math.ceil(w / width));
    // the contents entries of this chapter: each anchor's page
    var tocs = [], anchors = bdb_parse(spinePages);
    for (var i = 0; i < anchors.length; i++) {
        var el = document.getElementById(anchors[i].anchor);
        tocs.push({ id: anchors[i].id, page: el ? bdb_pageOfRect(el.getBoundingClientRect()) : 1 });
    }
    var result = [{ total: '' + bdb.total }, { tocs: tocs }, { annos: bdb_annos(bdb_parse(annotations)) }];
    if (xpath) {
        var p = bdb_fromXPath(xpath, 0);
        result.push({ media: [] }, { anchors: [] }, p ? { xpathtocfi: '0', cfi: bdb_cfi(p.node, p.offset) } : { xpathtocfi: '-1' });
    }
    android.InitResult(JSON.stringify(result));
}

function bdb_GotoPage(page) {
    bdb.page = Math.min(Math.max(1, page), bdb.total);
    bdb_scroll();
    android.gotoCurrntPage(bdb.page);
}
function bdb_GotoNextPage() { bdb_GotoPage(bdb.page + 1); }
function bdb_GotoPrevPage() { bdb_GotoPage(bdb.page - 1); }
function bdb_GotoFirstPage() { bdb_GotoPage(1); }
function bdb_GotoLastPage() { bdb_GotoPage(bdb.total); }
function bdb_GotoPageByCfi(cfi) {
    var p = bdb_point(cfi);
    bdb_GotoPage(p ? bdb_pageOf(p.node, p.offset) : 1);
}
function bdb_GotoPageByXPath(xpath, offset) {
    var p = bdb_fromXPath(xpath, offset);
    bdb_GotoPage(p ? bdb_pageOf(p.node, p.offset) : 1);
}
function bdb_anchorPage(anchor) {
    var el = document.getElementById(anchor);
    return el ? bdb_pageOfRect(el.getBoundingClientRect()) : 1;
}
function bdb_GotoPageByAnchor(anchor) { bdb_GotoPage(bdb_anchorPage(anchor)); }

function bdb_getPageNoByCfi(cfi, keyword) {
    var p = bdb_point(cfi);
    android.getPageNoByCfiResult(cfi, p ? bdb_pageOf(p.node, p.offset) : 1);
}
function bdb_getPageNoByAnchor(anchor, keyword) { android.bdb_getPageNoByAnchorResult(anchor, bdb_anchorPage(anchor)); }
/* The text of the paragraph that holds the position. */
function bdb_getParagraphByCfi(cfi, keyword) {
    var p = bdb_point(cfi), el = p ? p.node.parentNode : null;
    while (el && el != bdb_content() && !/^(P|DIV|LI|BLOCKQUOTE|H[1-6]|DD|DT|TD)$/.test(el.tagName)) el = el.parentNode;
    android.bdb_getParagraphByCfiResult(el ? el.textContent : '');
}
/* After a relayout: the annotations' positions again. */
function bdb_recal_annotation(annotations) {
    android.RecalAnnotationResult(JSON.stringify([{ annos: bdb_annos(bdb_parse(annotations)) }]));
}

function bdb_GetCurrentPageInfo(isOne) {
    var p = bdb_pageStart(bdb.page), x = bdb_xpathPoint(p.node, p.offset);
    android.getCurrentPageInfoResult(bdb_cfi(p.node, p.offset), x.xpath, x.offset);
}
function bdb_getBookmarkInfo(isNext) {
    var p = bdb_pageStart(bdb.page), x = bdb_xpathPoint(p.node, p.offset);
    android.getBookmarkInfoResult(bdb.spine, bdb_cfi(p.node, p.offset), x.xpath, x.offset, (p.node.textContent || '').substring(p.offset, p.offset + 100));
}

function bdb_add_highlight(id, start, end, color) {
    var s = bdb_point(start), e = bdb_point(end) || s;
    var r = s ? bdb_range(s, e) : document.createRange();
    android.CreateHighLightResult(JSON.stringify({ id: id, start: start, end: end, color: color, text: r.toString(),
        page: s ? bdb_pageOf(s.node, s.offset) : bdb.page, positions: s ? bdb_positions(r) : [] }));
}
function bdb_remove_highlight(id) { android.DeleteHighLightResult(1, id); }
function bdb_selection_del() { if (window.getSelection()) window.getSelection().removeAllRanges(); }

function bdb_esc(t) { return t.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;'); }
/* Each hit with its CFIs and the 1-based page it is laid out on. */
function bdb_search(keyword) {
    var w = document.createTreeWalker(bdb_content(), NodeFilter.SHOW_TEXT, null, false), nodes = [], text = '';
    for (var t = w.nextNode(); t; t = w.nextNode()) { nodes.push({ node: t, at: text.length }); text += t.data; }
    var xml = '<result>', n = 0;
    for (var i = text.indexOf(keyword); i >= 0 && keyword.length > 0; i = text.indexOf(keyword, i + keyword.length)) {
        while (n + 1 < nodes.length && nodes[n + 1].at <= i) n++;
        var a = bdb_textPoint(nodes[n].node, i - nodes[n].at), b = bdb_textPoint(nodes[n].node, i - nodes[n].at + keyword.length);
        xml += '<item><start>' + bdb_esc(bdb_cfi(a.node, a.offset)) + '</start><end>' + bdb_esc(bdb_cfi(b.node, b.offset)) + '</end><page>' + bdb_pageOf(a.node, a.offset) +
               '</page><text>' + bdb_esc(text.substring(Math.max(0, i - 20), i + keyword.length + 20)) + '</text></item>';
    }
    android.KeywordSearchResult(xml + '</result>');
}

function bdb_hittest(x, y) {
    var el = document.elementFromPoint(x, y);
    android.GetHitTestResult(!!(el && el.tagName == 'IMG'), x, y, el ? el.tagName : '', el ? (el.getAttribute('src') || el.getAttribute('href') || '') : '');
}
function bdb_getimginfo(x, y) {
    var el = document.elementFromPoint(x, y);
    android.GetHrefInfoResult(el && el.tagName == 'IMG' ? el.getAttribute('src') : '', x, y);
}
function bdb_onFlingCheck(x, y, direction) { android.OnFlingMoveCheckResult(false, direction); }

/* The text position under a point of the page view (its pixels, so divided by the scale). */
function bdb_rangeAt(x, y) {
    x /= bdb.scale; y /= bdb.scale;
    if (document.caretRangeFromPoint) return document.caretRangeFromPoint(x, y);
    var p = document.caretPositionFromPoint ? document.caretPositionFromPoint(x, y) : null;
    if (!p) return null;
    var r = document.createRange(); r.setStart(p.offsetNode, p.offset); return r;
}
var bdb_sel = null;
function bdb_report_selection(first) {
    var sel = window.getSelection();
    if (!sel || sel.rangeCount == 0) return;
    var r = sel.getRangeAt(0), rect = r.getBoundingClientRect(), k = bdb.scale;
    var a = bdb_xpathPoint(r.startContainer, r.startOffset), b = bdb_xpathPoint(r.endContainer, r.endOffset);
    android.SetSelectionData(bdb_cfi(r.startContainer, r.startOffset), bdb_cfi(r.endContainer, r.endOffset), a.xpath, a.offset, b.xpath, b.offset,
        sel.toString(), bdb_pageOfRect(rect), Math.round((rect.left + window.scrollX) * k), Math.round((rect.top + window.scrollY) * k), Math.round(rect.width * k), !!first);
}
function bdb_selection_start(x, y, isSender) {
    bdb_sel = bdb_rangeAt(x, y);
    if (!bdb_sel) return;
    var sel = window.getSelection();
    sel.removeAllRanges(); sel.addRange(bdb_sel);
    if (sel.modify) { sel.modify('move', 'backward', 'word'); sel.modify('extend', 'forward', 'word'); }
    bdb_report_selection(true);
}
function bdb_selection_end(x, y, keep, isSender) {
    var end = bdb_rangeAt(x, y), sel = window.getSelection();
    if (!end || !bdb_sel) return;
    var r = document.createRange();
    r.setStart(bdb_sel.startContainer, bdb_sel.startOffset); r.setEnd(end.startContainer, end.startOffset);
    sel.removeAllRanges(); sel.addRange(r);
    bdb_report_selection(false);
}
