package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

/**
 * Typing-error report, filed as an issue in the issue tracker (Const.TYPING_ERROR_URL, given
 * whole, so the method name adds nothing to it).
 */
public class ReqTypingErrorReport extends ReqBaseObject {
    public Issue issue;

    public static class Issue extends CremaJsonObject {
        public String project_id = "cs_issue";
        public String subject;
        public String description;
    }

    @Override
    public String getMethodName() {
        return "";
    }

    public void setData(String p_subject, String p_description) {
        issue = new Issue();
        issue.subject = p_subject;
        issue.description = p_description;
    }
}
