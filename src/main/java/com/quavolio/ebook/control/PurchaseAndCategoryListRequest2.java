/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.quavolio.ebook.control;

public class PurchaseAndCategoryListRequest2 {
}
