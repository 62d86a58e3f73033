/*
 * Sends a multipart/form-data body through Volley and hands the raw response text to a listener.
 * The body is either an entity given to the constructor or, when none is given, one that entity()
 * builds lazily from the text params and the file set by buildMultipartEntity or setFilePart.
 * getBodyContentType and getBody both go through entity(), so the boundary named in the content
 * type matches the one written in the body. Headers work as in JsonRequest.
 */
package com.fenvozo.stovesdk.feed.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data upload to the feed service; the answer is handed over as text. Built from
 * a ready entity, or from text fields and a file (part "image") by buildMultipartEntity.
 */
public class MultipartRequest extends Request<String> {

    private static final String TAG = MultipartRequest.class.getSimpleName();

    public static final String FILE_PART = "image";

    private final Response.Listener<String> listener;
    private final HashMap<String, String> headers;
    private MultipartEntity entity;
    /**
     * params and filePart are read only when no entity is cached.
     */
    private Map<String, String> params;
    private File filePart;

    public MultipartRequest(int method, String url, HashMap<String, String> headers, MultipartEntity entity,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.headers = headers != null ? headers : new HashMap<String, String>();
        this.entity = entity;
    }

    public static MultipartRequest buildMultipartEntity(int method, String url, Response.ErrorListener errorListener,
            File file, Map<String, String> params, Response.Listener<String> listener) {
        // The null entity makes entity() build one from params and the file on first use.
        MultipartRequest request = new MultipartRequest(method, url, null, null, listener, errorListener);
        request.params = params;
        request.filePart = file;
        return request;
    }

    public void setFilePart(File file) {
        filePart = file;
        // Clearing the cached entity makes entity() rebuild it with the new file. An entity passed
        // to the constructor is replaced this way.
        entity = null;
    }

    public void setStoveAccessToken(String stoveAccessToken) {
        if (stoveAccessToken != null) {
            headers.put(JsonRequest.HEADER_STOVE_ACCESS_TOKEN, stoveAccessToken);
        }
    }

    private MultipartEntity entity() throws UnsupportedEncodingException {
        // The entity is built once and then reused, so the content type and the body share the
        // same boundary.
        if (entity == null) {
            entity = new MultipartEntity();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // A null value is sent as an empty field, and UTF-8 carries non-ASCII text as
                    // it is.
                    entity.addPart(e.getKey(), new StringBody(e.getValue() == null ? "" : e.getValue(), Charset.forName("UTF-8")));
                }
            }
            if (filePart != null) {
                entity.addPart(FILE_PART, new FileBody(filePart));
            }
        }
        return entity;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        try {
            return entity().getContentType().getValue();
        } catch (UnsupportedEncodingException e) {
            // Falls back to Volley's default content type.
            return super.getBodyContentType();
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            entity().writeTo(out);
        } catch (IOException e) {
            StoveLogger.e(TAG, "getBody", e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // The charset comes from the response's Content-Type header, with UTF-8 when the
            // header names none. An unsupported charset falls back to the platform default.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        // Parsing the cache headers lets Volley's cache follow what the response allows.
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
