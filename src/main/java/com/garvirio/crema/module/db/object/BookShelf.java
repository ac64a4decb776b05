package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

public class BookShelf extends TableObject {
	public String bookshelfId	= "";
	public String name			= "";
	public String sequence		= "";
	public String type			= "";
	
	/**
	 * 시스템이 만들어준 북셸프 인지 여부를 체크하는 함수
	 * @return boolean : 시스템이 만들어준 북셸프 이면 true, 아니면 false
	 */
	public boolean isSystemBookshelf() {
		// 북쉘프 type이 5, 6, 7이면 시스템 북셸프
		try {
			int bookshelfType = Integer.parseInt(type);
		    if ( bookshelfType == 5 || bookshelfType == 6 || bookshelfType == 7 ) return true;
		} catch (NumberFormatException e) {
			return false;
		}
		return false;
	}
}
