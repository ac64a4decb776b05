package com.garvirio.crema.lunar.ui.fragment.interfaces;

public interface PasswordCheckResult {

	/**
	 * 인증번호 맞는지 체크를 한 후 맞거나 틀렸을경우 모두 사용할 callback
	 * @param isSuccess : 성공 여부
	 */
	abstract public void onResult(boolean isSuccess);
}
