package com.garvirio.crema.lunar.ui.fragment.mypage;

/**
 * CategoryFragment implements this and also calls it from onResume.
 */
public interface FragmentRefreshInterface{

	/**
	 * 목록 새로고침용 함수
	 */
	abstract public void refreshList();
}
