/*
 * Sends HTTP requests to the platform server and hands the reply text to a BaseResponse. post and
 * get build the URL from AppSpUtils.getHost and the API path, and form-encode the HttpParam fields
 * of the BaseInfo found by reflection. request opens the connection, sets the HeaderInfo fields as
 * headers, writes any body, reads the reply and always disconnects. Every failure reaches the
 * caller as a BaseException.
 */
package com.ez.network;

import com.ez.baselib.utils.AppSpUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.network.anotation.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls the platform server at AppSpUtils.getHost plus the API path. Parameters go in the form
 * body (POST) or the query (GET); the reply body, whatever its HTTP status, goes to the parser.
 */
public class RestfulUtils {
    private static final String TAG = "RestfulUtils";
    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 20_000;
    private static RestfulUtils instance;

    /**
     * Lazily created; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized RestfulUtils getInstance() {
        if (instance == null) {
            instance = new RestfulUtils();
        }
        return instance;
    }

    /**
     * @param jsonBody not used: the parameters always go as a form
     */
    public Object post(HeaderInfo header, BaseInfo info, String restApi, BaseResponse response, boolean jsonBody) throws BaseException {
        // For example, fields id=7 and name="a b" give the body "id=7&name=a+b".
        return request("POST", AppSpUtils.getHost(info.getContext()) + restApi, header, encode(fields(info)), response);
    }

    public Object get(String restApi, HeaderInfo header, BaseInfo info, BaseResponse response) throws BaseException {
        String query = encode(fields(info));
        // With no set fields the query is empty and no "?" is added; appId=1 on /api/x gives host
        // + "/api/x?appId=1".
        String url = AppSpUtils.getHost(info.getContext()) + restApi + (query.isEmpty() ? "" : "?" + query);
        return request("GET", url, header, null, response);
    }

    private Object request(String method, String url, HeaderInfo header, String body, BaseResponse response)
            throws BaseException {
        LogUtil.d(TAG, method + " " + url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> entry : fields(header).entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Codes of 400 and above are read from the error stream so the server's error body
            // still reaches the parser; a null error stream becomes "".
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return response.parse(read(in));
        } catch (BaseException e) {
            throw e;
        } catch (Exception e) {
            LogUtil.e(TAG, method + " " + url + " failed: " + e);
            BaseException ex = new BaseException(200001);
            ex.msg = e.getMessage();
            throw ex;
        } finally {
            // Runs on success and failure alike, after the body has been fully read.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The HttpParam fields of the object's class and its superclasses, by annotation name.
     */
    private static Map<String, String> fields(Object bag) throws BaseException {
        Map<String, String> params = new LinkedHashMap<>();
        // Climbs from the concrete class up to, but not including, Object, so inherited HttpParam
        // fields are sent too; order within a class follows getDeclaredFields.
        for (Class<?> c = bag.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                HttpParam param = field.getAnnotation(HttpParam.class);
                if (param == null) {
                    continue;
                }
                try {
                    // Needed to read private fields.
                    field.setAccessible(true);
                    Object value = field.get(bag);
                    if (value != null) {
                        // If a superclass reuses a name, its value overwrites the subclass value
                        // and keeps the first position.
                        params.put(param.name(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    throw new BaseException(200001);
                }
            }
        }
        return params;
    }

    /**
     * Percent-encodes keys and values as UTF-8 and joins the pairs with '&'; an empty map gives
     * "".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        // Closes the stream even when reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Bytes are decoded only after the loop, so a UTF-8 character split across two
            // 4096-byte reads stays whole.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
