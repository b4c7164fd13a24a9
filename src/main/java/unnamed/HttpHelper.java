/*
 * Sends blocking HTTP GET and form POST requests with Apache HttpClient and keeps a single cookie
 * session in UserPrefs between calls. Each call builds a new DefaultHttpClient with the shared
 * retry handler and 30-second timeouts, attaches the stored session as a Cookie header and
 * executes through HttpInstrumentation. It then rewrites the stored session from any set-cookie
 * headers before checking the status. Only a 200 response gives a result: get returns text or
 * bytes depending on the Accept header, and post returns UTF-8 text or an object parsed by Gson.
 * Every failure path logs, and post also reports to ErrorReporter, then returns null instead of
 * throwing.
 */
package unnamed;

import com.google.gson.Gson;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.valnolor.cpb.comm.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@Instrumented
public class HttpHelper {

    /**
     * One handler instance is installed on every client that get and post create, so it is shared
     * by all requests made through this class.
     */
    static HttpRequestRetryHandler retryHandler = new LoggingRetryHandler();

    /**
     * 发送get请求
     * @param url接口地址
     * @param header可以为null，用于添加头信息，如Accept：image/*表明请求图片数据
     * @return 返回的数据类型为body的类型->string或byte[]
     * @exception HttpResponseException属于IOException
     */
    public static Object get(String url, HashMap<String, String> header) throws HttpResponseException,
            IllegalStateException, IOException {
        // Stays null unless the status is exactly 200; any exception thrown in the block is caught
        // below, so callers get null rather than the declared exceptions.
        Object result = null;
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            // 30 seconds becomes 30000 ms for both the connect timeout and the read timeout.
            setTimeout(30, httpParams);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.setHttpRequestRetryHandler(retryHandler);
            httpClient.setParams(httpParams);
            HttpGet httpRequest = new HttpGet(url);
            // The stored session is the string saveCookies built from an earlier response, for
            // example "JSESSIONID=abc;Path=/;", and it is sent back exactly as stored.
            String session = UserPrefs.getInstance(App.instance()).getSession();
            if (session != null && !"".equals(session)) {
                httpRequest.addHeader("Cookie", session);
            }
            String acceptStr = "";
            // Caller headers are added after the Cookie header; addHeader appends, so a caller
            // entry named Cookie produces a second Cookie header rather than replacing the
            // session.
            if (header != null && header.size() > 0) {
                for (String key : header.keySet()) {
                    httpRequest.addHeader(key, header.get(key));
                    // Only the exact key "Accept" is remembered; a key spelled "accept" is still
                    // sent but not matched, so readBody then returns text.
                    acceptStr = "Accept".equals(key) ? header.get(key) : acceptStr;
                }
            }
            HttpResponse httpResponse = null;
            // DefaultHttpClient implements HttpClient, so this test is false and the request
            // always goes through HttpInstrumentation.execute.
            if (!(httpClient instanceof HttpClient)) {
            	httpResponse = httpClient.execute(httpRequest);
			} else{
				httpResponse = HttpInstrumentation.execute(httpClient, httpRequest);
			}
            // Cookies are saved before the status check, so even an error response replaces the
            // stored session. A response without set-cookie keeps it.
            saveCookies(httpResponse.getHeaders("set-cookie"));
            // Any other status, including other 2xx codes, leaves result null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = readBody(acceptStr, httpResponse);
            }
        } catch (Exception e) {
            // Exceptions end here as a verbose log of their message only; nothing is rethrown.
            LogUtil.logVerbose("SNetWork", e.getMessage());
        }
        return result;
    }

    /**
     * post方式提交
     * @param url接口地址
     * @param params请求参数
     * @param clazz为null返回字符串数据
     */
    @SuppressWarnings("unchecked")
    public static Object post(String url, HashMap<String, String> params, Class<?> clazz) throws HttpResponseException,
            IllegalStateException, IOException {
        // A null map is replaced so that the params.get("operationType") calls in the logging and
        // error reports below have a map to read.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
        	httpClient.setHttpRequestRetryHandler(retryHandler);

            BasicHttpParams httpParams = new BasicHttpParams();
            setTimeout(30, httpParams);
            httpClient.setParams(httpParams);
            HttpPost httpRequest = new HttpPost(url);
            String session = UserPrefs.getInstance(App.instance()).getSession();
            if (session != null && !"".equals(session)) {
                httpRequest.addHeader("Cookie", session);
            }
            // With an empty map no entity is set, and the POST is sent without a body.
            if (params != null && params.size() > 0) {
                // out_time is a control key, not a form field: it is removed from the caller's map
                // before encoding, and its value in seconds goes to setTimeout on the params
                // object the client was given. For example, "10" sets 10000 ms. A non-numeric
                // value makes parseInt throw, and the outer catch reports that as a network error.
                if (params.containsKey("out_time")) {
                    String timeoutSeconds = params.get("out_time");
                    params.remove("out_time");
                    setTimeout(Integer.parseInt(timeoutSeconds), httpParams);
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                // 遍历键值对,NameValuePair用于保存键值对
                for (String key : params.keySet()) {
                    paramsList.add(new BasicNameValuePair(key, params.get(key)));
                }
                // Pairs are form-urlencoded as UTF-8 in HashMap iteration order, which need not
                // match the order in which the caller inserted them.
                httpRequest.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
            }
            HttpResponse httpResponse = null;
            if (!(httpClient instanceof HttpClient)) {
            	httpResponse = httpClient.execute(httpRequest);
			} else {
				httpResponse = HttpInstrumentation.execute(httpClient, httpRequest);
			}
            saveCookies(httpResponse.getHeaders("set-cookie"));
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 返回文本
                String strResult = readString(httpResponse);
                LogUtil.logVerbose("result", "operationType=" + params.get("operationType") + "\n" + strResult);
                if (clazz == null) {
                    LogUtil.logVerbose("result", "operationType=" + params.get("operationType") + "cls == null");
                    return strResult;
                }
                try {
                    Gson gson = new Gson();
                    // If strResult does not fit clazz, Gson throws; the catch reports member id,
                    // uuid and operationType, and control falls through to return null.
                    return gson.fromJson(strResult, clazz);
                } catch (Exception e) {
                    LogUtil.logVerbose("SNetWork", e.getMessage());
                    ErrorReporter.logError(
                            "用户Id：" + UserPrefs.getInstance(App.instance()).getMemberId() + "微博ID："
                                    + UserPrefs.getInstance(App.instance()).getUuid() + " 接口："
                                    + params.get("operationType") + " 数据解析异常：" + e);
                }
                return null;
            } else{
            	// For a non-200 status, all response headers are joined as name:value with no
            	// separator between them, for example "Server:xContent-Length:0", and reported
            	// together with the status code.
            	Header[] headers = httpResponse.getAllHeaders();
            	StringBuffer buffer = new StringBuffer();
            	if(headers != null)
	            	for(int i = 0;i<headers.length;i++){
	            		buffer.append(headers[i].getName()+":"+headers[i].getValue());
	            	}
            	
				ErrorReporter.logError("用户Id：" + UserPrefs.getInstance(App.instance()).getMemberId() + "微博ID："
						+ UserPrefs.getInstance(App.instance()).getUuid() + " 接口："
						+ params.get("operationType") + " 头信息" + buffer.toString()
						+ "网络异常：res.getStatusLine().getStatusCode()=" + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            // Network failures, encoding failures and a bad out_time value end here; they are
            // logged and reported, and null is returned as on the other failure paths.
            LogUtil.logVerbose("SNetWork", " " + e);
			ErrorReporter.logError("用户Id：" + UserPrefs.getInstance(App.instance()).getMemberId() + "微博ID："
					+ UserPrefs.getInstance(App.instance()).getUuid() + " 接口：" + params.get("operationType")
					+ "网络异常：" + e);
        }
        return null;
    }

    private static Object readBody(String acceptStr, HttpResponse httpResponse) throws ParseException, IOException {
        Object responseBody = null;
        if ("image/*".equals(acceptStr)) {
            // 返回二进制流
            responseBody = readBytes(httpResponse);
        } else {
            // 默认返回文本
            responseBody = EntityUtils.toString(httpResponse.getEntity());
        }
        return responseBody;
    }

    /**
     * Reads the whole entity through a 4096-char buffer into one String; read returns -1 at the
     * end of the stream, which ends the loop.
     */
    private static String readString(HttpResponse response) throws UnsupportedEncodingException, IllegalStateException,
            IOException {
        StringBuilder sb = new StringBuilder();
        char[] buff = new char[4096];
        int n = 0;
        InputStreamReader inputStreamReader = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
        while ((n = inputStreamReader.read(buff)) > 0) {
            sb.append(buff, 0, n);
        }
        inputStreamReader.close();
        return sb.toString();
    }

    /**
     * Converts seconds to milliseconds for both the connection timeout and the socket timeout; the
     * int product overflows for values above 2147483 seconds.
     */
    public static void setTimeout(int seconds, HttpParams httpParams) {
        HttpConnectionParams.setConnectionTimeout(httpParams, seconds * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, seconds * 1000);
        LogUtil.logError("SNetWork", "time out=" + seconds);
    }

    /**
     * Rebuilds the whole session from this response only: each Set-Cookie header is split on ';'
     * and each part on '=', and every part, attributes included, is appended as key=value;. For
     * example, "JSESSIONID=abc; Path=/" becomes "JSESSIONID=abc;Path=/;", a flag such as
     * "HttpOnly" becomes "HttpOnly=;", and "a=b=c" gives "a=b;". With no headers, the stored
     * session is left as it was.
     */
    private static void saveCookies(Header[] header) {
        if (header != null && header.length > 0) {
            StringBuilder cookies = new StringBuilder();
            String key = null;
            String value = null;
            String rawCookie = null;
            for (int i = 0; i < header.length; i++) {
                rawCookie = header[i].getValue();
                String[] rawCookieParams = rawCookie.split(";");
                for (int j = 0; j < rawCookieParams.length; j++) {
                    String[] rawCookieNameAndValue = rawCookieParams[j].split("=");
                    key = rawCookieNameAndValue[0].trim();
                    value = rawCookieNameAndValue.length > 1 ? rawCookieNameAndValue[1].trim() : "";
                    cookies.append(key);
                    cookies.append("=");
                    cookies.append(value);
                    cookies.append(";");
                }
            }
            UserPrefs p = UserPrefs.getInstance(App.instance());
            p.setSession(cookies.toString());
            p.commit();
        }
    }

    /**
     * Copies the entity stream into memory in 4096-byte chunks until read returns -1, so the whole
     * body must fit in memory.
     */
    private static byte[] readBytes(HttpResponse response) throws IllegalStateException, IOException {
        byte[] chunk = new byte[4096];
        int n = 0;
        ByteArrayOutputStream os = new ByteArrayOutputStream(4096);
        InputStream is = response.getEntity().getContent();
        while ((n = is.read(chunk)) > 0) {
            os.write(chunk, 0, n);
        }
        return os.toByteArray();
    }
}
