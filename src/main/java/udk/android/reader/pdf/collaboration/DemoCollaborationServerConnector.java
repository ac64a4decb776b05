/*
 * Talks to a demo collaboration server over HTTP to log in, fetch and upload XFDF annotation data,
 * and query the latest server version. userLogin must complete first, because it creates the
 * shared httpClient and stores the server's publicKey, which every other request reads. Each
 * request's parameters are a plain query string encrypted by DRMService.createEncParam with that
 * key and appended to the endpoint URL. Every method starts its own daemon thread and reports
 * through the ProcessCallback from that background thread, not from the caller's thread.
 */
package udk.android.reader.pdf.collaboration;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import udk.android.drm.DRMService;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.ProcessCallback;

public class DemoCollaborationServerConnector implements CollaborationServerConnector {
	
	/**
	 * Replaced on each login and reused by later requests, so cookies kept by DefaultHttpClient
	 * from the login exchange go out with them.
	 */
	private DefaultHttpClient httpClient;
	/**
	 * Text body of getPublicKEY.do after trim; each request passes it to createEncParam.
	 */
	private String publicKey;
	
	// DEMO 서버 설정
	public static String HOST = "http://demo-server.example";
	
	// 아래 URL은 수정하지 마세요.
	public static String URL_LOGIN() {
		// HOST is a mutable static read on every call, so assigning it redirects all endpoints at
		// once.
		return HOST + "/login.do";
	}
	
	public static String URL_SYSTEMKEY() {
		return HOST + "/setSystemKEY.do";
	}
	
	public static String URL_GET_PK() {
		return HOST + "/getPublicKEY.do";
	}
	
	// XFDF를 서버로 부터 다운로드 받는 URL
	public static String URL_UPDATE() {
		return HOST + "/ano/anoDownload.do";
	}
	
	// 로컬 XFDF > 서버로 업로드 하는 URL
	public static String URL_COMMIT() {
		return HOST + "/ano/anoUpload.do";
	}
	
	public static String URL_GET_XFDF_LAST_VERSION() {
		return HOST + "/ano/getLastVersion.do";
	}
	
	@Override
	public void getLastXFDF( Context ctx, final String userId, final String docSeq, final int version, final ProcessCallback<String, Exception> callback ) {
		
		final DRMService drmService = DRMService.getInstance();
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					//// request params
					String params = "user=" + userId + "&doc=" + docSeq + "&ver=" + version;
					String encParam = drmService.createEncParam( publicKey, params );
					// The endpoint has no '?', so the URL becomes HOST + "/ano/anoDownload.do?" +
					// encParam; a base URL that already had a query would get '&' instead.
					String url = URL_UPDATE() + ( URL_UPDATE().indexOf('?') >= 0 ? "&" : "?" ) + encParam;
					
					HttpPost httpPost = new HttpPost(url);
					
					// The POST has no body; all parameters travel in the encrypted query.
					HttpResponse response = httpClient.execute(httpPost);
					
					InputStream is = response.getEntity().getContent();
					
					String res = IOUtil.readStringFromInputStream(is,"UTF-8");
					
					LogUtil.d("## XFDF UPDATE, SERVER RESPONSE : " + res );
					
					is.close();
					
					// The whole response body, read as UTF-8, is handed over without parsing.
					callback.onSuccess( res );
				} catch( Exception e ) {
					// Network errors, encryption errors and a call made before login, when
					// httpClient is still null, all arrive here.
					callback.onFailure( e );
				}
			}
		};
		
		// A daemon thread does not keep the process alive if the request is still pending at exit.
		thread.setDaemon(true);
		
		thread.start();
		
	}

	@Override
	public void commitXFDF(Context ctx, final String userId, final String docSeq, final int version, final String xfdf, final ProcessCallback<Boolean, Exception> callback ) {
		final DRMService drmService = DRMService.getInstance();
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					//// request params
					String params = "user=" + userId + "&doc=" + docSeq + "&ver=" + version;
					String encParam = drmService.createEncParam( publicKey, params );
					String url = URL_COMMIT() + ( URL_COMMIT().indexOf('?') >= 0 ? "&" : "?" ) + encParam;
					
					HttpPost httpPost = new HttpPost(url);
					
					//// file param 
					Class<?> cls = Class.forName("org.apache.http.entity.mime.content.InputStreamBody");
					
					Constructor<?> c = cls.getConstructor( InputStream.class, String.class );
					
					// The part body is the UTF-8 bytes of xfdf; the second argument is the file
					// name sent for the part.
					Object isb = c.newInstance( new ByteArrayInputStream( xfdf.getBytes("UTF-8") ), "uplaodFile" );
					
					Class<?> cls2 = Class.forName("org.apache.http.entity.mime.MultipartEntity");
					
					Object mp = cls2.newInstance();
					
					Method m = cls2.getMethod( "addPart", String.class, Class.forName("org.apache.http.entity.mime.content.ContentBody"));
					
					m.invoke( mp, "uploadFile", isb );
					
					httpPost.setEntity( (HttpEntity) mp );
					
					//// execute
					HttpResponse response = httpClient.execute(httpPost);
					
					InputStream is = response.getEntity().getContent();
					
					// The response is only logged, so success means the request finished without
					// an exception, whatever the server replied.
					LogUtil.d("## XFDF COMMIT, SERVER RESPONSE : " + IOUtil.readStringFromInputStream( is, "UTF-8" ));
					
					is.close();
					
					callback.onSuccess(true);
				} catch( Exception e ) {
					callback.onFailure( e );
				}
			}
		};
		
		thread.setDaemon(true);
		
		thread.start();
	}

	@Override
	public void userLogin( final Context ctx, final String id, final String pass, final ProcessCallback<String, Exception> callback ) {
		
		final DRMService drmService = DRMService.getInstance();
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// A new client per login discards any session held by the previous one.
					httpClient = new DefaultHttpClient();
					
					//// getPublicKEY
					HttpPost httpPost = new HttpPost(URL_GET_PK());
				
					HttpResponse response = httpClient.execute(httpPost);
					
					InputStream is = response.getEntity().getContent();
					
					// The body is trimmed so that a trailing newline or surrounding spaces do not
					// enter the key passed to createEncParam.
					publicKey = IOUtil.readStringFromInputStream( is, "UTF-8" ).trim();
					
					is.close();
					
					// setSystemKey
					String systemKeyParam = drmService.createEncParam( publicKey, "sn=" + drmService.getSystemKey( ctx ) );
					
					httpPost = new HttpPost(URL_SYSTEMKEY() + ( URL_SYSTEMKEY().indexOf('?') >= 0 ? "&" : "?" ) + systemKeyParam);
					
					response = httpClient.execute(httpPost);
					
					is = response.getEntity().getContent();
					
					is.close();
					
					// Id and password are joined raw before encryption, so an '&' or '=' inside
					// them changes how the plain string splits into fields.
					String loginParam = drmService.createEncParam( publicKey, "id=" + id + "&pass=" + pass );
					
					// This test is written the other way round from the other methods, but it
					// picks the same separator.
					httpPost = new HttpPost(URL_LOGIN() + ( URL_LOGIN().indexOf('?') < 0 ? "?" : "&" ) + loginParam);
					
					response = httpClient.execute(httpPost);
					
					is = response.getEntity().getContent();
					
					String res = IOUtil.readStringFromInputStream(is,"UTF-8");
					
					is.close();
					
					callback.onSuccess( res );
				} catch( Exception e ) {
					callback.onFailure( e );
				}
			}
		};
		
		thread.setDaemon( true );
		
		thread.start();
		
	}
		
	@Override
	public void getLastXFDFVersion(Context context, final String userID, final String docID, final ProcessCallback<Integer, Exception> callback ) {
		final DRMService drmService = DRMService.getInstance();

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String	systemKeyParams =	"user=" + userID + "&doc=" + docID;
					String encParam = drmService.createEncParam( publicKey, systemKeyParams );
					String url = URL_GET_XFDF_LAST_VERSION() + ( URL_GET_XFDF_LAST_VERSION().indexOf('?') >= 0 ? "&" : "?" ) + encParam;
					
					HttpPost httpPost = new HttpPost(url);
					
					HttpResponse response = httpClient.execute(httpPost);
					
					InputStream is = response.getEntity().getContent();
					
					String res = IOUtil.readStringFromInputStream(is,"UTF-8");
					
					is.close();
					
					// The body must be a bare integer such as "7"; anything else throws
					// NumberFormatException, which goes to onFailure.
					callback.onSuccess( Integer.parseInt( res.trim() ) );
				} catch( Exception e ) {
					callback.onFailure( e );
				}
			}
		};
		
		thread.setDaemon( true );
		
		thread.start();
	
	}
}
