/*
 * Turns a license's permission XML into Permission objects and finds them by kind. The constructor
 * parses straight away through loadDocument. That method reads the root element, tries to parse
 * the WHEN date only so it can warn, and then builds one Permission per PERMISSION element. An
 * unknown name, a bad number or a bad date makes the whole load throw. findPermission then returns
 * the first stored entry of the requested type.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;
import com.talsara.xsync.XSyncLogger;
import com.talsara.xsync.XmlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* <xmp> 
* 권한 파서 모듈.
* XML로 표현된 권한을 파싱한다.
* 권한의 종류는 다음과 같다.
* - 기간 권한 (DURATION)
* - 횟수 권한 (COUNT)
* - 정기 결재 권한 (SUBSCRIPTION) : 시작일과 종료일
* </xmp>
*/
public class PermissionParser {
    /**
     * SimpleDateFormat instances are not thread-safe, so one parser should not be shared across
     * threads.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Subscription dates use year-month-day-hour-minute-second joined by hyphens, with a 24-hour
     * clock.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private XSyncLogger logger = XSyncLogger.getInstance();
    private List<Permission> permissions = new ArrayList<Permission>();
    
    /**
     * Permission 정보를 만든다.
     * @param doc
     * - <xmp>권한 정보를 Dom형태로 저장하고 있는 Document Class</xmp>
     */
    protected PermissionParser(Document doc) throws XSyncException {
        loadDocument(doc);
    }
    
    /**
     * 사용하려고 하는 Content가 가지고 있는 권한 정보를 찾는다.
     * @param type
     * -권한 종류 명
     * 
     * @return
     * -해당 권한에 연관된 Permission 객체
     */
    protected Permission findPermission(String type) {
        // Linear scan in document order, so when a type appears twice the first one wins; returns
        // null when the type is absent.
        for (int i = 0; i < permissions.size(); i++) {
            Permission p = permissions.get(i);
            String t = p.getType();

            if (t.equals(type)) {
                return permissions.get(i);
            }
        }

        return null;
    }

    /**
     * Permission 정보 파싱.
     * 권한 정보가 XML형태로 저장 되어 있기 때문에 이를 불러들여서 사용하기 쉬운 구조로 만든다.
     * @param doc
     * - XML로 표현된 권한 정보.
     * 
     * @Exception XSyncException
     * - 권한 정보가 올바르지 않았을 경우.
     * -Checked exception
     */
    protected void loadDocument(Document doc) throws XSyncException {
        doc.getDocumentElement().getAttribute("TYPE");
        XmlUtils.getTagText(doc.getDocumentElement(), "LID");
        String when = XmlUtils.getTagText(doc.getDocumentElement(), "WHEN");

        // A WHEN value that fails to parse only logs a warning; loading continues.
        try {
            dateFormat.parse(when);
        } catch (Exception e) {
            logger.warn(this, "date format parsing error! " + e.getMessage());
        }

        XmlUtils.getTagText(doc.getDocumentElement(), "CID");
        XmlUtils.getTagText(doc.getDocumentElement(), "TITLE");

        // getElementsByTagName searches the whole document in document order, so PERMISSION
        // elements at any depth are collected.
        NodeList nodes = doc.getElementsByTagName("PERMISSION");
        Permission p = null;

        // permission parsing
        for (int i = 0; i < nodes.getLength(); i++) {
            // Each element gets a fresh Permission, which is added only after its branch finishes
            // without throwing.
            p = new Permission();

            Element node = (Element) nodes.item(i);
            String permName = node.getAttribute("NAME");

            if ("COUNT".equals(permName)) {
                p.setType("COUNT");
                try {
                    p.setCount(Integer.parseInt(node.getAttribute("VALUE")));
                } catch (Exception e) {
                    throw new XSyncException(
                            2147796481L,
                            "invalid coount. [" + node.getAttribute("VALUE")
                                    + "]", e);
                }
            } else if ("SUBSCRIPTION".equals(permName)) {
                p.setType("SUBSCRIPTION");
                String beginDate = node.getAttribute("BEGINDATE");
                String endDate = node.getAttribute("ENDDATE");

                if ((beginDate == null) && (endDate == null)) {
                    throw new XSyncException(
                            2147796481L,
                            "begine, end date is null.");
                }
                if(beginDate != null){
                    try {
                        // The format is lenient by default, so out-of-range fields roll over
                        // instead of failing; a month of 13 moves into the next year.
                        p.setBeginDate(dateTimeFormat.parse(node
                                .getAttribute("BEGINDATE")));
                    } catch (java.text.ParseException e) {
                        throw new XSyncException(
                                2147796481L,
                                "invalid begin date. ["
                                        + node.getAttribute("BEGINDATE") + "]" , e);
                    }
                }
                if (endDate != null) {
                    try {
                        p.setEndDate(dateTimeFormat.parse(node.getAttribute("ENDDATE")));
                    } catch (java.text.ParseException e) {
                        throw new XSyncException(
                                2147796481L,
                                "invalid end date. ["
                                        + node.getAttribute("ENDDATE") + "]", e);
                    }
                } 
            } else if ("DURATION".equals(permName)) {
                p.setType("DURATION");
                try {
                    // VALUE must still parse as an integer, even though setDuration keeps nothing.
                    p.setDuration(Integer.parseInt(node.getAttribute("VALUE")));
                } catch (Exception e) {
                    throw new XSyncException(
                            2147796481L,
                            "invalid duration. ["
                                    + node.getAttribute("VALUE") + "]", e);
                }
            } else {
                // Any NAME other than the three known kinds aborts the whole load.
                throw new XSyncException(
                        2147796481L,
                        "invalid permission name.");
            }

            permissions.add(p);
        }
    }
}
