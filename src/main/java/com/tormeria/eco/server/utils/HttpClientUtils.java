/*
 * Sends POST requests through one shared Apache HttpClient and returns the response body as a
 * UTF-8 string. The two public methods differ only in how they build the request entity,
 * form-encoded pairs or a JSON string, and both end in execute, which closes each response after
 * reading it. The status code is never checked, so an error body is returned like any other, while
 * transport failures surface as IOException.
 */
package com.tormeria.eco.server.utils;

import com.alibaba.fastjson.JSONObject;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP请求工具类,遵循JVM的代理设置(http.proxyHost, http.proxyPort)
 */
public class HttpClientUtils {

    /**
     * createSystem reads JVM system properties such as the proxy settings; this one client serves
     * every call and is not closed here.
     */
    private static final CloseableHttpClient HTTP_CLIENT = HttpClients.createSystem();

    /**
     * 以表单提交POST请求,返回响应内容
     */
    public static String simplePostInvoke(String url, Map params) throws IOException {
        List<NameValuePair> pairs = new ArrayList<>();
        // Pairs follow the map's own iteration order.
        for (Object key : params.keySet()) {
            // String.valueOf turns a null value into the text "null" rather than dropping the
            // pair.
            pairs.add(new BasicNameValuePair(String.valueOf(key), String.valueOf(params.get(key))));
        }
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        return execute(httpPost);
    }

    /**
     * 以JSON提交POST请求,返回响应内容
     */
    public static String simplePostJSONInvoke(String url, JSONObject json) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        // toJSONString serialises the whole object, and ContentType.APPLICATION_JSON sends it with
        // a UTF-8 charset.
        httpPost.setEntity(new StringEntity(json.toJSONString(), ContentType.APPLICATION_JSON));
        return execute(httpPost);
    }

    private static String execute(HttpPost httpPost) throws IOException {
        // try-with-resources closes the response so its connection is released even when reading
        // the body fails.
        try (CloseableHttpResponse response = HTTP_CLIENT.execute(httpPost)) {
            // A response without an entity makes EntityUtils.toString throw
            // IllegalArgumentException instead of returning an empty string.
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
