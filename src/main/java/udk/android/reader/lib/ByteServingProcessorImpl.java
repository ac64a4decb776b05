/*
 * Fetches a document over HTTP for byte serving. open issues a GET, optionally with a Range
 * header, and keeps the response entity; readFromOpened then pulls bytes from that entity's stream
 * into caller buffers; close releases the stream and entity. The entity and is fields carry state
 * between these calls, so each open is meant to be followed by reads and then close. One
 * HttpClient, created in the constructor, serves every request, and failures are logged and shown
 * as a short Toast instead of being thrown.
 */
package udk.android.reader.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import udk.android.code.KeepName;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.http.ByteServingProcessor;

/**
 * Byte Serving을 위한 프로세서.
 */
@KeepName
public class ByteServingProcessorImpl implements ByteServingProcessor {
    /**
     * Used only to show error toasts.
     */
    private Context context = null;
    
    private HttpClient client;
    /**
     * Body of the latest open, cleared once readFromOpened takes its content stream.
     */
    private HttpEntity entity;
    private InputStream is;
    
    /**
     * @param context 오류 메시지를 표시할 Context
     */
    public ByteServingProcessorImpl(Context context) {
        this.context = context;
        this.client = new DefaultHttpClient();
    }
    
    @Override
    @KeepName
    public void close() {
        // Releases the last response's stream; the client is kept for the next open.
        if(is != null) {
            CloseUtil.close(is);
            is = null;
        }
        if(entity != null) {
            entity = null;
        }
    }
    
    @Override
    @KeepName
    public long open(String path) {
        long contentLength = 0;
        
        try {
            HttpGet method = new HttpGet(path);
            HttpResponse response = client.execute(method);
            entity = response.getEntity();
            
            contentLength = entity.getContentLength();
            
            // A positive length without "Accept-Ranges: bytes" is negated, so a 5000-byte body
            // without range support returns -5000; a length of 0 or an unknown -1 is returned
            // unchanged.
            Header acceptRanges = response.getFirstHeader("Accept-Ranges");
            if(contentLength > 0 && (acceptRanges == null || (!"bytes".equals(acceptRanges.getValue())))) {
                //Byte Serving이 아님. 음수 길이로 알림
                contentLength *= -1;
            }
        }
        // 발생할 수 있는 TimeOut, Resolve Fail, Connect Fail 등 모든 예외 처리
        catch(final Exception e) {
            LogUtil.e(e);
            // Toast must run on the UI thread, so it is posted to the main looper; "" + shows a
            // null message as "null".
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // Failure returns 0, the same value as an empty body.
            return 0;
        }
        return contentLength;
    }
    
    @Override
    @KeepName
    public long open(String path, int offset, int end) {
        long contentLength = 0;
        
        try {
            HttpGet method = new HttpGet(path);
            // Both ends of the range are inclusive: offset 0 and end 99 ask for 100 bytes.
            method.setHeader("Range", "bytes=" + offset + "-" + end);

            HttpResponse response = client.execute(method);
            entity = response.getEntity();
            // On failure contentLength stays 0 and is returned after the toast.
            contentLength = entity.getContentLength();
        }
        // 발생할 수 있는 TimeOut, Resolve Fail, Connect Fail 등 모든 예외 처리
        catch(final Exception e) {
            LogUtil.e(e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        return contentLength;
    }
    
    @Override
    @KeepName
    public int readFromOpened(ByteBuffer buff, int bytesToRead) {
        // Reads through the byte-array overload into a temporary array of bytesToRead bytes, then
        // copies it into buff at its current position; the returned count is what was actually
        // read.
        byte[] tempBuff = new byte[bytesToRead];
        
        int read = readFromOpened(tempBuff);
        buff.put(tempBuff);
        return read;
    }
    
    @Override
    @KeepName
    public int readFromOpened(byte[] b) {
        int totalReadLen = 0;
        try {
            // The first read after open takes the entity's stream and clears entity, so later
            // reads continue from the same stream until close.
            if(is == null && entity != null) {
                is = entity.getContent();
                entity = null;
            }
            
            int readlen = 0;
            
            do
            {
                // read may return fewer bytes than asked, so the loop keeps filling from
                // totalReadLen until b is full or the stream returns -1; a count below b.length
                // therefore means the data ended.
                readlen = is.read(b, totalReadLen, (b.length - totalReadLen));
                
                if(readlen < 0) {
                    break;
                }
                
                totalReadLen += readlen;
            }
            while(totalReadLen < b.length);
        }
        catch(final Exception e) {
            LogUtil.e(e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        // After an exception this is the number of bytes read before it.
        return totalReadLen;
    }
}
