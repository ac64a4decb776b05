/*
 * Empty class with no fields or methods.
 */
package com.quavolio.ebook.data.oneclick;

public class ThreadAmtInquiry {

}
