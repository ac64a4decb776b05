/*
 * Stand-in for the EPUB engine's page script (the renderer). It lays the page out in columns of
 * the page width and answers BDBePubScriptHelper through the "android" bridge in the forms the
 * helper parses: InitResult, gotoCurrntPage, CreateHighLightResult, getBookmarkInfoResult,
 * getCurrentPageInfoResult, KeywordSearchResult (XML items), SetSelectionData. runaengine_init.js,
 * which BDBePubHeadMaker names when init is set, is a link to this same script.
 */
var bdb = { width: 0, height: 0, spine: -1, page: 1, total: 1 };

function bdb_content() { return document.getElementById('runaengine_content') || document.body; }

function bdb_xpath(node) {
    var path = '';
    for (; node && node.nodeType == 1 && node != document.documentElement; node = node.parentNode) {
        var i = 1;
        for (var s = node.previousElementSibling; s; s = s.previousElementSibling) if (s.tagName == node.tagName) i++;
        path = '/' + node.tagName + '[' + i + ']' + path;
    }
    return '/HTML' + path;
}

function bdb_cfi(page) { return 'epubcfi(/6/' + ((bdb.spine + 1) * 2) + '!/4/' + page + ')'; }

function bdb_scroll() { window.scrollTo((bdb.page - 1) * bdb.width, 0); }

function bdb_page_init(width, height, vertical, orientation, spine, scale, spinePages, annotations,
                       init, allowStyle, xpath, pageMode, needLinks, scrollMode) {
    bdb.width = width; bdb.height = height; bdb.spine = spine; bdb.page = 1;
    var w = Math.max(bdb_content().scrollWidth, document.documentElement.scrollWidth);
    bdb.total = Math.max(1, Math.ceil(w / width));
    var annos = [];
    try { annos = JSON.parse(annotations || '[]'); } catch (e) { annos = []; }
    var result = [{ total: '' + bdb.total }, { tocs: [] }, { annos: [] }];
    for (var i = 0; i < annos.length; i++) if (annos[i].id) result[2].annos.push({ id: annos[i].id, res: 0 });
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
    var m = /!\/4\/(\d+)\)$/.exec(cfi || '');
    bdb_GotoPage(m ? parseInt(m[1], 10) : 1);
}
function bdb_GotoPageByXPath(xpath, offset) {
    var node = document.evaluate(xpath, document, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null).singleNodeValue;
    var el = node && node.nodeType == 1 ? node : (node ? node.parentNode : null);
    bdb_GotoPage(el ? Math.floor(el.getBoundingClientRect().left / bdb.width) + bdb.page : 1);
}
function bdb_GotoPageByAnchor(anchor) {
    var el = document.getElementById(anchor);
    bdb_GotoPage(el ? Math.floor(el.getBoundingClientRect().left / bdb.width) + bdb.page : 1);
}

function bdb_firstNode() {
    var el = document.elementFromPoint(10, 10) || bdb_content();
    return el;
}
function bdb_GetCurrentPageInfo(isOne) {
    android.getCurrentPageInfoResult(bdb_cfi(bdb.page), bdb_xpath(bdb_firstNode()), 0);
}
function bdb_getBookmarkInfo(isNext) {
    var el = bdb_firstNode();
    android.getBookmarkInfoResult(bdb.spine, bdb_cfi(bdb.page), bdb_xpath(el), 0, (el.textContent || '').substring(0, 100));
}

function bdb_add_highlight(id, start, end, color) {
    var sel = window.getSelection();
    var text = sel ? sel.toString() : '';
    android.CreateHighLightResult(JSON.stringify({ id: id, start: start, end: end, color: color, text: text, page: bdb.page }));
}
function bdb_remove_highlight(id) { android.DeleteHighLightResult(1, id); }
function bdb_selection_del() { if (window.getSelection()) window.getSelection().removeAllRanges(); }

function bdb_esc(t) { return t.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;'); }
function bdb_search(keyword) {
    var text = bdb_content().textContent || '';
    var xml = '<result>';
    for (var i = text.indexOf(keyword); i >= 0 && keyword.length > 0; i = text.indexOf(keyword, i + keyword.length)) {
        var page = Math.min(bdb.total, Math.floor(i * bdb.total / Math.max(1, text.length)) + 1);
        xml += '<item><start>' + i + '</start><end>' + (i + keyword.length) + '</end><page>' + (page - 1) +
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

function bdb_rangeAt(x, y) {
    if (document.caretRangeFromPoint) return document.caretRangeFromPoint(x, y);
    var p = document.caretPositionFromPoint ? document.caretPositionFromPoint(x, y) : null;
    if (!p) return null;
    var r = document.createRange(); r.setStart(p.offsetNode, p.offset); return r;
}
var bdb_sel = null;
function bdb_report_selection(first) {
    var sel = window.getSelection();
    if (!sel || sel.rangeCount == 0) return;
    var r = sel.getRangeAt(0), rect = r.getBoundingClientRect();
    var n1 = r.startContainer, n2 = r.endContainer;
    var x1 = bdb_xpath(n1.nodeType == 1 ? n1 : n1.parentNode), x2 = bdb_xpath(n2.nodeType == 1 ? n2 : n2.parentNode);
    android.SetSelectionData(bdb_cfi(bdb.page) + ':' + r.startOffset, bdb_cfi(bdb.page) + ':' + r.endOffset, x1, r.startOffset, x2, r.endOffset,
        sel.toString(), bdb.page, Math.round(rect.left), Math.round(rect.top), Math.round(rect.width), !!first);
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
