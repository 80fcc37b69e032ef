package com.calbevel.facedate.core.client;

import com.calbevel.facedate.FaceDateApplication;
import com.calbevel.facedate.R;
import com.calbevel.facedate.core.service.UdidProvider;
import com.calbevel.facedate.core.service.UserAgentProvider;
import com.github.kevinsawicki.http.HttpRequest;
import com.github.kevinsawicki.http.HttpRequest.HttpRequestException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * HTTP client of the app's server, whose address is the server_url setting. Each request carries
 * the device id and the user agent. A failed request, or an answer other than 2xx, throws
 * HttpRequestException.
 */
public class DefaultClient {

    private final UdidProvider udidProvider;
    private final UserAgentProvider userAgentProvider;
    private final String serverUrl;

    public DefaultClient(UdidProvider udidProvider, UserAgentProvider userAgentProvider) {
        this.udidProvider = udidProvider;
        this.userAgentProvider = userAgentProvider;
        serverUrl = FaceDateApplication.getAppContext().getString(R.string.server_url);
    }

    /**
     * @param params query parameters, as name and value pairs
     * @return the body of the answer, or null when the server answers that there is none
     */
    public String get(String path, Object... params) {
        return body(request(HttpRequest.get(serverUrl + path, true, params)));
    }

    public String post(String path, JSONObject json) {
        return body(request(HttpRequest.post(serverUrl + path))
                .contentType(HttpRequest.CONTENT_TYPE_JSON).send(json.toString()));
    }

    public String put(String path, JSONObject json) {
        return body(request(HttpRequest.put(serverUrl + path))
                .contentType(HttpRequest.CONTENT_TYPE_JSON).send(json.toString()));
    }

    public String delete(String path) {
        return body(request(HttpRequest.delete(serverUrl + path)));
    }

    public String upload(String path, File jpeg) {
        return body(request(HttpRequest.post(serverUrl + path)).contentType("image/jpeg").send(jpeg));
    }

    private HttpRequest request(HttpRequest request) {
        return request.header("X-Device-Id", udidProvider.getUdid())
                .userAgent(userAgentProvider.get())
                .connectTimeout(15000)
                .readTimeout(30000);
    }

    private String body(HttpRequest request) {
        int code = request.code();
        if (code == HttpURLConnection.HTTP_NO_CONTENT) {
            return null;
        }
        if (code < 200 || code > 299) {
            throw new HttpRequestException(new IOException("Server answered " + code + " to "
                    + request.method() + " " + request.url()));
        }
        return request.body();
    }
}
