/*
 * Adapts an OkHttp client to OkDownload's connection interface. Headers and method collect on a
 * request builder, and execute builds the request and runs it synchronously. The same object is
 * then returned as the connected result for status, headers and body. release closes the response
 * and clears both fields, so afterwards the instance reads as never executed.
 */
package lib.framework.core.net;

import com.liulishuo.okdownload.core.connection.DownloadConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkDownload connection that runs its request through an OkHttp client.
 */
public class HttpDownloadConnection implements DownloadConnection, DownloadConnection.Connected {
    private final OkHttpClient client;
    private final Request.Builder requestBuilder;
    private Request request;
    private Response response;

    public HttpDownloadConnection(OkHttpClient client, String url) {
        this.client = client;
        // The URL is fixed here; only headers and method can change before execute.
        this.requestBuilder = new Request.Builder().url(url);
    }

    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    @Override
    public boolean setRequestMethod(String method) {
        requestBuilder.method(method, null);
        return true;
    }

    @Override
    public Connected execute() throws IOException {
        request = requestBuilder.build();
        // Blocks the calling thread until the response headers arrive; network errors surface as
        // IOException.
        response = client.newCall(request).execute();
        return this;
    }

    @Override
    public void release() {
        if (response != null && response.body() != null) {
            response.close();
        }
        request = null;
        response = null;
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        // Before execute, a throwaway request is built from the builder so the headers added so
        // far can still be read.
        return (request != null ? request.headers() : requestBuilder.build().headers()).toMultimap();
    }

    @Override
    public String getRequestProperty(String key) {
        return request != null ? request.header(key) : requestBuilder.build().header(key);
    }

    @Override
    public int getResponseCode() throws IOException {
        if (response == null) {
            // Status, body and response headers all depend on execute having run; the header
            // getters return null instead of throwing.
            throw new IOException("Please invoke execute first!");
        }
        return response.code();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (response == null || response.body() == null) {
            throw new IOException("no response body");
        }
        // The stream reads the body from the network; release closes it through response.close.
        return response.body().byteStream();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public String getResponseHeaderField(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public String getRedirectLocation() {
        Response prior = response == null ? null : response.priorResponse();
        // OkHttp follows redirects itself, and a prior response shows that one happened. The final
        // request URL is returned only when that final response succeeded.
        return prior != null && response.isSuccessful() ? response.request().url().toString() : null;
    }
}
