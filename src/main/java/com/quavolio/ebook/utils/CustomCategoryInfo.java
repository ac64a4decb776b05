/*
 * Mutable holder for one custom main category's name, display number, order and two selection
 * flags.
 */
package com.quavolio.ebook.utils;

/**
 * 커스텀 메인 카테고리
 */
public class CustomCategoryInfo {
    public String categoryName = "";
    public String categoryDispNo = "";
    public int categoryOrder = 99;
    public boolean categorySelected = false;
    public boolean categoryEditSelected = false;
}
