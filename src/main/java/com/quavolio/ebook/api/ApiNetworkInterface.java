package com.quavolio.ebook.api;

import java.util.ArrayList;

/**
 * HTTP GET, HTTP POST 방식의 네트워크 작업 처리후에 결과를 전달하기 위한 interface 입니다.
 *
 */
public interface ApiNetworkInterface {
	/**
	 * 네트워크 작업 수행(HTTP GET) 완료후 작업 결과를 호출자에게 전달하기 위한 함수 입니다.
	 * @param apiName 호출하는 측에서 알 수 있도록, HTTP GET 으로 수행한 작업의 API 이름
	 * @param response HTTP GET 으로 수행한 작업의 결과
	 */
	public void apiNewtworkInterfaceCompelete(String apiName, String response);
	/**
	 * 네트워크 작업 수행(HTTP POST) 완료후 작업 결과를 호출자에게 전달하기 위한 함수 입니다.
	 * @param apiName 호출하는 측에서 알 수 있도록, HTTP POST 으로 수행한 작업의 API 이름
	 * @param response HTTP POST 으로 수행한 작업의 결과
	 * @param param 호출하는 측에서 추가적으로 인자를 보내한 경우 호출 측으로 돌려줄 인자의 리스트
	 */
	public void apiNewtworkInterfaceCompeleteSendParameter(String apiName, String response, ArrayList<String> param);
	/**
	 * 네트워크 작업시 발생한 오류를 전달하기 위한 함수 입니다.
	 * @param apiName 네트워크 작업시 오류를 발생시킨 API 이름
	 * @param errMsg 오류 메시지
	 */
	public void apiNewtworkInterfaceError(String apiName, String errMsg);
}
