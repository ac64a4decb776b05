package udk.android.util.http;

public interface ByteServingProcessorFactory {
	ByteServingProcessor newByteServingProcessor();
}
