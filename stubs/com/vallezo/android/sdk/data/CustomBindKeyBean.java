// Stand-in for the e-ink SDK's CustomBindKeyBean: a key binding's arguments and action name.
package com.vallezo.android.sdk.data;

public class CustomBindKeyBean {
    public String args;
    public String action;

    public static CustomBindKeyBean createKeyBean(String args, String action) {
        CustomBindKeyBean bean = new CustomBindKeyBean();
        bean.args = args;
        bean.action = action;
        return bean;
    }
}
