/*
 * Response holding a content list of product entries with snake_case fields. contentObject is an
 * inner class, so creating one in code needs an enclosing instance, and product_id and rent_count
 * read 0 until set.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResBookClubRecommend extends CremaJsonObject {

    public ArrayList<contentObject> content;

    public class contentObject extends CremaJsonObject {

        public int product_id;          // 상품 ID
        public String product_name;     // 상품 명
        public String ebook_code;       // Ebook Code
        public String published_at;     // 출판일
        public String created_at;       // 생성 일자
        public int rent_count;          // 대출 횟수
    }

}
