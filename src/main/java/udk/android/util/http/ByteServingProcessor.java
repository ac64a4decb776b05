package udk.android.util.http;

import java.nio.ByteBuffer;

/**
 * Serves the bytes of a remote document in place of an HTTP connection (set through
 * GlobalConfigurationService.setByteServingProcessorFactory).
 */
public interface ByteServingProcessor {
	long open(String url) throws Exception;

	long open(String url, int rangeStart, int rangeEnd) throws Exception;

	int readFromOpened(ByteBuffer bb, int length) throws Exception;

	int readFromOpened(byte[] b) throws Exception;

	void close() throws Exception;
}
