/*
 * Decides, for an Apache HttpClient request, whether a failed execution should be tried again.
 * Most decisions are logged through ErrorReporter together with the user's member id and uuid. The
 * checks run in a fixed order: the retry cap, then a dropped connection, then an SSL handshake
 * failure, and finally whether the request carries no entity.
 */
package unnamed;

import com.valnolor.cpb.comm.App;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/** @description: 异常恢复策略 */
final class LoggingRetryHandler implements HttpRequestRetryHandler {

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // executionCount is how many times the request has run so far. Because this check comes
        // first, a dropped connection still retries at a count of 4, but nothing retries at 5.
        if (executionCount >= 5) {
            // Do not retry if over max retry count,如果设置的重试次数到了。就不再重试；
            ErrorReporter.logError("用户Id：" + UserPrefs.getInstance(App.instance()).getMemberId() + "微博ID：" + UserPrefs.getInstance(App.instance()).getUuid() + "超过最大重试次数" + exception);
            return false;
        }
        if (exception instanceof NoHttpResponseException) {
            // Retry if the server dropped connection on us,如果服务器丢掉了连接，那么就重试
            ErrorReporter.logError("用户Id：" + UserPrefs.getInstance(App.instance()).getMemberId() + "微博ID：" + UserPrefs.getInstance(App.instance()).getUuid() + "服务器丢掉了连接" + exception);
            return true;
        }
        if (exception instanceof SSLHandshakeException) {
            // Do not retry on SSL handshake exception,不要重试SSL握手异常
            ErrorReporter.logError("用户Id：" + UserPrefs.getInstance(App.instance()).getMemberId() + "微博ID：" + UserPrefs.getInstance(App.instance()).getUuid() + "SSL握手异常" + exception);
            return false;
        }

        HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
        // Requests without an entity, such as GET, are treated as safe to repeat. An
        // entity-carrying request such as POST that fails with any other IOException reaches the
        // final false without a log entry.
        boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
        if (idempotent) {//幂等性(idempotent)，请求的结果还是一样的，就是多次请求同一url获取同一数据，例如get()请求，不管对于同一个url请求多少次，都是一样的（数据一样）就是所谓的幂等性请求
            ErrorReporter.logError("用户Id：" + UserPrefs.getInstance(App.instance()).getMemberId() + "微博ID：" + UserPrefs.getInstance(App.instance()).getUuid() + "幂等");
            return true;
        }

        return false;
    }
}
