/*
 * Abstract contract: reports DRM protection and returns file bytes by identifier.
 */
package com.lanbevia.cpub.controller;

public abstract class IBDBCPubDrmHelper {
	public abstract boolean isDrm();
	public abstract byte[] getFileContent(String anID);

}
