/*
 * Sends a ServiceRequest over Apache HttpClient and hands the result to a ServiceCallback through
 * HttpManager. loadHttpRequest percent-encodes the URL path and picks a client by scheme and port.
 * On a non-Wi-Fi network with a system proxy, it routes the request through that proxy. It then
 * builds a GET, POST, PUT or DELETE with the request's headers and an optional file body. Callers
 * usually share the lazily created instance, and isNeedProxy writes the proxy it finds into the
 * static hostUrl and hostPort.
 */
package com.ixvetia.vmall.sdk.android.common.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.ixvetia.vmall.sdk.android.common.http.HttpManager;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;
import com.ixvetia.vmall.sdk.android.common.utils.StringOperate;
import com.ixvetia.vmall.sdk.android.entry.CommonService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The Class UpyunHttpServiceAdapter
 */
public class UpyunHttpServiceAdapter extends ServiceAdapater {

    private static final String TAG = "UpyunHttpServiceAdapter";
    
    protected static final String HTTPTYPE_HTTPS = "https";

    protected static final String HTTPTYPE_HTTP = "http";

    protected static final String HTTP_POST = "POST";

    protected static final String HTTP_GET = "GET";

    protected static final String HTTP_PUT = "PUT";

    /** The Constant SET_SOCKET_TIMEOUT. */
    private static final int SET_SOCKET_TIMEOUT = 200000;

    /** The Constant SET_CONNECTION_TIMEOUT. */
    private static final int SET_CONNECTION_TIMEOUT = 50000;

    /**
     * Default proxy address; being static, it keeps whatever isNeedProxy last stored, for every
     * later request.
     */
    public static String hostUrl = "10.0.0.172";
    public static int hostPort = 80;
    protected UpyunHttpServiceAdapter(ServiceRequest request) {
        super(request);
    }

    protected UpyunHttpServiceAdapter() {
    }
    
    private static UpyunHttpServiceAdapter mInstance = null;
    
    /**
     * The first call creates the shared instance and every later call returns that same object.
     */
    public static UpyunHttpServiceAdapter getHttpServiceAdapterInstance() {
        if (mInstance == null) {
            mInstance = new UpyunHttpServiceAdapter();
        }
        return mInstance;
    }

    /**
     * Synchronized, so requests on one instance are built one at a time, including the write to
     * the inherited mRequest.
     */
    @Override
    public synchronized void loadHttpRequest(ServiceRequest request,
            ServiceCallback callbackService) {
        HttpUriRequest httpRequest = null;
        URL url;
        this.mRequest = request;
        String endUrl = request.getUrl();
        try {
        	// Only URLs containing "://" are re-encoded; any other string goes to new URL
        	// unchanged, and one without a protocol ends in the MalformedURLException branch.
        	if(endUrl.indexOf("://")!=-1){
        		String encodedUrl = "";
        		// split drops trailing empty strings, so a trailing slash in the URL is not kept.
        		// Segment 2 is the host with its port, which is kept as it is.
        		String segments[] = endUrl.split("/");
        		// segments[0] is the scheme with its colon, such as "http:", and segments[1] is
        		// the empty string between the two slashes, so it is skipped.
        		encodedUrl+=segments[0]+"//";
	        	for(int i=2;i<segments.length-1;i++){
	        		encodedUrl +=(i==2?segments[i]:URLEncoder.encode(segments[i]))+"/";
	        	}
	        	int last = segments.length-1;
	        	// When the URL holds only a scheme and host, last is 2 and the host is kept
	        	// unencoded. Every segment after the host is encoded in full, so any "?", "=" or
	        	// "&" in it is encoded too.
	        	encodedUrl +=last==2?segments[last]:URLEncoder.encode(segments[last]);
	        	// URLEncoder writes spaces as "+". Literal plus signs have already become "%2B",
	        	// so this replacement turns only encoded spaces into "%20".
	        	if(encodedUrl.indexOf("+")!=-1){
	        		encodedUrl = encodedUrl.replace("+","%20");
	        	}
	        	endUrl=encodedUrl;
        	}
        	Logger.info(TAG, "URL ENCODER=="+endUrl);
            url = new URL(endUrl);
        } catch (MalformedURLException e) {
            Logger.error(TAG, e.getMessage());
            e.printStackTrace();
            // A malformed URL is reported to the callback with the parser's message.
            callbackService.onError(e.getMessage());
            return;
        }
        String protocol = url.getProtocol();
        int port = url.getPort();
        // -1 means the URL named no port; getDefaultPort then gives 80 for http or 443 for https.
        if (port == -1) {
            port = url.getDefaultPort();
        }
        // A new client and connection manager are built for every request.
        HttpClient httpClient = getHttpClient(protocol, port);
        // The proxy check reads the context held by CommonService and needs it to be set.
        if (isNeedProxy(CommonService.getContext())) {
            // 设置 route 走代理
          HttpHost proxy = new HttpHost(hostUrl, hostPort); 
          httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);
       }
      

        // Method names are matched exactly and case-sensitively. Any other value leaves
        // httpRequest null, and it is passed on as it is.
        if (request.getMethod().equals(HTTP_GET)) {
            // 根据url 解析里面的协议,方并进行urlencode 处理其中的文本值
            Logger.info(TAG, "EP返回url protocol:" + protocol);
            // GET parameters are appended after the path encoding above, so the split loop never
            // touches them.
            endUrl=endUrl+ StringOperate.urlEncode(request);
            Logger.info(TAG, "EP返回url urlencode:" + endUrl);
            HttpGet httpGet = new HttpGet(endUrl);
            // setHeader replaces a header of the same name, but map keys are unique, so each entry
            // yields one header.
            if (request.getHeaders() != null) {
                Iterator<String> iterator = request.getHeaders().keySet()
                        .iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    String val = request.getHeaders().get(name);
                    httpGet.setHeader(name, val);
                }
            }
            
            httpRequest = httpGet;
        } else if (request.getMethod().equals(HTTP_POST)) {
            HttpPost httpPost = new HttpPost(endUrl);
            if (request.getHeaders() != null) {
                Iterator<String> iterator = request.getHeaders().keySet()
                        .iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    String val = request.getHeaders().get(name);
                    httpPost.setHeader(name, val);
                }
            }
            
            CustomFileEntity entity = null;
            // Request parameters travel inside the file entity when a file path is set; without
            // one they go as getFormEntity makes them, which here is not at all.
            if (!TextUtils.isEmpty(request.getFilePath())) {
                entity = new CustomFileEntity(
                        new File(request.getFilePath()),
                        "application/x-www-form-urlencoded");
                
                // On POST, the request parameters ride inside the file entity.
                entity.setParams(request.getParams());
            }
            if (entity != null) {
                httpPost.setEntity(entity);
            } else {
                httpPost.setEntity(getFormEntity(request));
            }
            httpRequest = httpPost;
            
        } else if (request.getMethod().equals(HTTP_PUT)) {
            HttpPut httpPut = new HttpPut(endUrl);
            if (request.getHeaders() != null) {
                Iterator<String> iterator = request.getHeaders().keySet()
                        .iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    String val = request.getHeaders().get(name);
                    // addHeader appends instead of replacing; with unique map keys, the result
                    // matches the GET and POST loops.
                    httpPut.addHeader(name, val);
                }
            }
            CustomFileEntity entity = null;
            // Unlike POST, the PUT file entity carries no request parameters. Without a file path,
            // the PUT is sent with no body.
            if (!TextUtils.isEmpty(request.getFilePath())) {
                File file = new File(request.getFilePath());
                // Logs whether the file exists; the entity is built even when it does not.
                Logger.info(TAG, file.exists()+"==FilePath = " + request.getFilePath());
                entity = new CustomFileEntity(file, "application/x-www-form-urlencoded");
            }
            
            if (entity != null) {
                httpPut.setEntity(entity);
            }
            
            httpRequest = httpPut;
        } else if (request.getMethod().equals("DELETE")){
            // DELETE is built from the URL alone, with no headers and no body from the request.
            httpRequest = new HttpDelete(endUrl);
        }
        
        // Execution and delivery of the response or error to the callback happen in HttpManager.
        HttpManager.addHttpUriRequest(httpClient, httpRequest, callbackService);
    }
    
    /**
     * The body of a POST that carries no file; none on this adapter.
     */
    protected HttpEntity getFormEntity(ServiceRequest request) {
        // Returning null leaves a file-less POST with no body. The method is protected, so a
        // subclass can supply one.
        return null;
    }

    /**
     * Returns true only when there is an active network, it is not Wi-Fi, and the system reports a
     * proxy host. No network, Wi-Fi, or no proxy all give false and leave hostUrl and hostPort
     * unchanged.
     */
    public static boolean isNeedProxy(Context context) {
       ConnectivityManager connectivityManager = (ConnectivityManager)
    		   context.getSystemService(Context.CONNECTIVITY_SERVICE);

       NetworkInfo info = connectivityManager.getActiveNetworkInfo();
       if (info != null) {
          int type = info.getType();
          // 如果手机的当前网络不是wifi,那么使用代理
          if (type != (ConnectivityManager.TYPE_WIFI)) { 
             //get proxyHost and proxyPort.
             String host = Proxy.getHost(context);
             if (host != null) {
                 hostUrl = host;
                 hostPort = Proxy.getPort(context);
                return true;
             }
          }
       }
       return false;
    }

    /**
     * Gets the http client base on the url protocol
     * 
     * @param protocol
     * @param port
     * @return the http client
     */
    protected HttpClient getHttpClient(String protocol, int port) {
        // "http" uses the plain client, "https" the SSL client, and any other scheme the default
        // client, each with the port taken from the URL.
        return protocol.equals(HTTPTYPE_HTTP) ? getHttpClient(port)
                : (protocol.equals(HTTPTYPE_HTTPS) ? getHttpsClient(port)
                        : getHttpClient());
    }

    /**
     * Gets the http client basic method
     * 
     * @param port
     * @return the http client
     */
    private HttpClient getHttpClient(int port) {
        // Builds an HTTP/1.1, UTF-8 client with a 50,000 ms connect timeout and a 200,000 ms
        // socket timeout. Any exception during setup falls back to the default client.
        HttpClient httpClient = null;
        try {
            final HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            // set connection timeout client
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    SET_CONNECTION_TIMEOUT);
            // set socket server timeout
            HttpConnectionParams.setSoTimeout(httpParams, SET_SOCKET_TIMEOUT);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Registers the schemes with the URL's port as their default port, so a request to
            // that port needs no explicit port.
            schemeRegistry.register(new Scheme(HTTPTYPE_HTTP,
                    PlainSocketFactory.getSocketFactory(), port));
            schemeRegistry.register(new Scheme(HTTPTYPE_HTTPS,
                    PlainSocketFactory.getSocketFactory(), port));
            // A thread-safe connection manager lets the client's connections be used from more
            // than one thread.
            final ClientConnectionManager cm = new ThreadSafeClientConnManager(
                    httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(cm, httpParams);
           
        } catch (Exception e) {
            httpClient = getHttpClient();
        }
        return httpClient;
    }

    private HttpClient getHttpsClient(int port) {
        HttpClient httpClient = null;
        try {
            // The https scheme uses the library's SSL socket factory with the browser-compatible
            // hostname verifier, while http stays plain. The timeouts and protocol settings match
            // the plain client.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            final HttpParams httpParams = new BasicHttpParams();
            // set connection timeout client
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    SET_CONNECTION_TIMEOUT);
            // set socket server timeout
            HttpConnectionParams.setSoTimeout(httpParams, SET_SOCKET_TIMEOUT);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme(HTTPTYPE_HTTP,
                    PlainSocketFactory.getSocketFactory(), port));
            schemeRegistry.register(new Scheme(HTTPTYPE_HTTPS, sf, port));
            final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(ccm, httpParams);
        } catch (Exception e) {
            // Setup failures fall back to the default client instead of returning null.
            httpClient = getHttpClient();
        }
        return httpClient;
    }

    /**
     * Fallback client with only the two timeouts set; schemes and ports come from
     * DefaultHttpClient's own defaults.
     */
    private HttpClient getHttpClient() {
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                SET_CONNECTION_TIMEOUT); // 设置连接超时时间
        HttpConnectionParams.setSoTimeout(httpParameters, SET_SOCKET_TIMEOUT); // 设置请求超时时间
        return new DefaultHttpClient(httpParameters);
    }
}
