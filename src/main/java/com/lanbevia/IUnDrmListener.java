package com.lanbevia;

/**
	 * 진행 상태 표시 콜백</br>
	 * 진행 상태 관련 콜백을 받아서 컨트롤러로 진행상태를 콜백해 줌
 */
public interface IUnDrmListener
{
	/**
	* 해제 과정에서 상태를 외부로 변경하기 위해서 호출하는 함수
	*
	* @param current	현재까지 진행된 페이지수
	* @param total		해제해야할 전체 페이지 수
	* @param type		어떤 상태인지를 알리기 위해서 지정하는값
	*/
	public void callbackProgress(int current, int total, int type);
}
