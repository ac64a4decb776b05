package com.lanbevia.cpub.controller;

/**
 * Supplies page bytes when the content is stored encrypted.
 */
public abstract class ContentSource {
	/**
	 * When this returns true, the controller decodes from readBytes instead of reading the file
	 * directly.
	 */
	public abstract boolean isEncrypted();
	/**
	 * @param path : 파일의 경로
	 * @return 복호화 된 바이트 배열을 리턴
	 */
	public abstract byte[] readBytes(String path);
}
