/*
 * Sends HTTP POST, GET and PUT requests, plus one multipart file upload, over HttpURLConnection
 * and turns JSON replies into result objects. The request* methods serialize an object to JSON
 * with Gson and pass it to a send* method, then parse the reply body into the given class; they
 * catch transport exceptions and return null. The send* methods set headers, can add the stored
 * access token as Authorization and a language header, and write the body as UTF-8. They return a
 * StoveHttpResponse holding the status code and body, or null when the code is -1. The only state
 * kept between calls is the constant TAG.
 */
package com.fenvozo.stovesdkcore.network;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class StoveUrlRequest {

    /**
     * Used both as the log tag and as the User-Agent header value in sendPost and sendPut.
     */
    private final static String TAG = "StoveUrlRequest";

    // RequestPost - 서버에 원하는 url, 원하는 object형태를 json화 시켜 post로 request함.
    // isHeader는 Header 안에  AccessToken을 삽입을 허용할 것인가를 결정함.
    public BaseResult requestPost(Context context, String url, Object obj, Class<?> returnType, boolean isHeader) {
        // Falls back to the device's default language code, such as "en", for the Accept-Language
        // header.
        return requestPost(context, url, obj, returnType, isHeader, Locale.getDefault().getLanguage());
    }

    public BaseResult requestPost(Context context, String url, Object obj, Class<?> returnType, boolean isHeader, String languageCode) {

        StoveLogger.i(TAG, "requestPost url : " + url);

        StoveHttpResponse resultJson = null;
        try {
            // The object goes to a Gson JSON string, then to a JSONObject, then back to a string
            // in sendJsonPost. If obj serializes to something that is not a JSON object, such as
            // an array, the JSONObject constructor throws and the catch leaves resultJson null, so
            // null is returned.
            resultJson = sendJsonPost(context, url, new JSONObject(StoveGson.gson.toJson(obj)), isHeader, languageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseResult object = null;

        // This returns null on a network failure, on a -1 code, or on an error status with no
        // body. returnType must name a BaseResult type. Gson errors and a bad cast here are outside
        // the try and reach the caller.
        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            object = (BaseResult) StoveGson.gson.fromJson(resultJson.getReturnMessage(), returnType);
        }

        return object;
    }


    public StoveHttpResponse sendJsonPost(Context context, String url, JSONObject data, boolean isHeader)
            throws IOException {
        // Sends the JSON text as the body with Content-Type application/json and the default
        // language code.
        return sendPost(context, url, data.toString(), "application/json", isHeader, Locale.getDefault().getLanguage());
    }


    public StoveHttpResponse sendJsonPost(Context context, String url, JSONObject data, boolean isHeader, String languageCode)
            throws IOException {
        return sendPost(context, url, data.toString(), "application/json", isHeader, languageCode);
    }


    public StoveHttpResponse sendPost(Context context, String url, String data, String contentType, boolean isHeader, String languageCode)
            throws IOException {

        // A malformed url throws MalformedURLException, which is an IOException, so it leaves this
        // method before any connection is opened.
        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

        // 연동을 위한 설정
        huc.setRequestMethod("POST");
        huc.setDoInput(true);
        huc.setDoOutput(true);

        huc.setRequestProperty("User-Agent", TAG);
        huc.setRequestProperty("Accept",
                "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

        // The token goes in as the raw Authorization value, with no scheme prefix added here.
        // Accept-Language is only set inside this branch, so when isHeader is false the
        // languageCode argument is ignored.
        if (isHeader) {
            // accessToken을 request header에 전달
            huc.setRequestProperty("Authorization", Stove.getAccessToken(context));

            StoveLogger.d(TAG, "AccessToken in Header");
            if (languageCode != null && languageCode.length() > 0) {
                huc.setRequestProperty("Accept-Language", languageCode);
                StoveLogger.d(TAG, "Accept-Langauge : " + languageCode);
            }
        }

        // post로 전달할 정보가 무슨 데이터인지 명시 (default : x-www-form-urlencode)
        if (contentType != null) {
            huc.setRequestProperty("Content-Type", contentType);
        } else {
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        // post로 전달할 데이터를 os에 넣어 서버로 전송
        OutputStream os = huc.getOutputStream();
        // The body is always encoded as UTF-8, whatever contentType says. It must be written and
        // the stream closed before getResponseCode, because asking for the response sends the
        // request and ends the chance to write.
        os.write(data.getBytes("UTF-8"));
        os.flush();
        os.close();

        // HttpURLConnection returns -1 when the reply is not valid HTTP.
        int responseCode = huc.getResponseCode();
        StoveHttpResponse ret = new StoveHttpResponse();

        // A -1 code is reported to callers as a null response rather than an object with code -1.
        if (responseCode == -1) {
            ret = null;
        } else {
            StoveLogger.d(TAG, "post responseCode : " + responseCode);

            try {
                String buf;
                ret.setReturnCode(responseCode);
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                StringBuilder response = new StringBuilder();

                // readLine drops line breaks, so a reply of "{", "\"a\":1", "}" on three lines is
                // stored as "{\"a\":1}".
                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }

                br.close();
                ret.setReturnMessage(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());
            } catch (FileNotFoundException e) {
                // getInputStream throws FileNotFoundException for an error status such as 404. The
                // response then carries only the code, and its message stays unset, so requestPost
                // returns null. Any other IOException leaves this method.
                ret.setReturnCode(responseCode);
                return ret;
            }

            // Only reached after the body was read, so failed reads never log the url with the
            // sent data appended.
            StoveLogger.d(TAG, url + "?" + data);
        }

        return ret;
    }

    // RequestGet - 서버에 원하는 url로 get방식을 통해 request함. 받은 Json은 object로 변환하여 전달함.
    // isHeader는 Header 안에  AccessToken을 삽입을 허용할 것인가를 결정함.
    public BaseResult requestGet(Context context, String url, Class<?> returnType, boolean isHeader) {
        // Same default-language fallback as the POST overload.
        return requestGet(context, url, returnType, isHeader, Locale.getDefault().getLanguage());
    }

    public BaseResult requestGet(Context context, String url, Class<?> returnType, boolean isHeader, String languageCode) {

        StoveLogger.i(TAG, "requestGet url : " + url);

        StoveHttpResponse resultJson = null;
        try {
            resultJson = sendGet(context, url, isHeader, languageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseResult object = null;

        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            // Unlike requestPut, a Gson parse error or a failed cast here is not caught and
            // reaches the caller.
            object = (BaseResult) StoveGson.gson.fromJson(resultJson.getReturnMessage(), returnType);
        }

        return object;
    }

    public StoveHttpResponse sendGet(Context context, String url, boolean isHeader) throws IOException {
        return sendGet(context, url, isHeader, Locale.getDefault().getLanguage());
    }

    /**
     * No User-Agent, Accept or Content-Type headers are set and no body is written.
     * getResponseCode is what opens the connection and sends the request.
     */
    public StoveHttpResponse sendGet(Context context, String url, boolean isHeader, String languageCode)
            throws IOException {

        StoveLogger.d(TAG, "sendGet url : " + url);
        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

        huc.setRequestMethod("GET");
        huc.setDoInput(true);

        if (isHeader) {
            // accessToken을 Header에 실어 보냄.
            huc.setRequestProperty("Authorization", Stove.getAccessToken(context));
            StoveLogger.d(TAG, "AccessToken in Header");
            if (languageCode != null && languageCode.length() > 0) {
                // The connection is new and has no earlier Accept-Language, so add and set give
                // the same single header here.
                huc.addRequestProperty("Accept-Language", languageCode);
                StoveLogger.d(TAG, "Language in Header : " + languageCode);
            }
        }

        int responseCode = huc.getResponseCode();
        StoveHttpResponse ret = new StoveHttpResponse();

        if (responseCode == -1) {
            ret = null;
        } else {
            StoveLogger.d(TAG, "responseCode : " + responseCode);

            try {
                String buf;
                ret.setReturnCode(responseCode);
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                StringBuilder response = new StringBuilder();

                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }

                br.close();
                ret.setReturnMessage(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());
            } catch (FileNotFoundException e) {
                // There is no early return as in sendPost, but the outcome is the same: the code
                // is set and the message stays unset.
                ret.setReturnCode(responseCode);
            }
        }

        return ret;
    }


    /**
     * There is no language overload for PUT, and sendPut never sets Accept-Language.
     */
    public StoveHttpResponse sendJsonPut(Context context, String url, JSONObject data, boolean isHeader)
            throws IOException {
        return sendPut(context, url, data.toString(), "application/json", isHeader);
    }


    /**
     * Unlike requestPost and requestGet, any send failure returns null at once, and parse or cast
     * errors are swallowed, so callers only ever see a result or null.
     */
    public BaseResult requestPut(Context context, String url, Object obj, Class<?> returnType, boolean isHeader) {

        StoveLogger.i(TAG, "requestPut url : " + url);

        StoveHttpResponse resultJson = null;
        try {
            resultJson = sendJsonPut(context, url, new JSONObject(StoveGson.gson.toJson(obj)), isHeader);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        BaseResult object = null;

        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            try {
                object = (BaseResult) StoveGson.gson.fromJson(resultJson.getReturnMessage(), returnType);
            } catch (Exception ignored) {
            }
        }
        return object;
    }


    /**
     * Builds the request like sendPost, but uses the PUT method and takes no language code.
     */
    public StoveHttpResponse sendPut(Context context, String url, String data,
                                     String contentType, boolean isHeader) throws IOException {
        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

        // 연동을 위한 설정
        huc.setRequestMethod("PUT");
        huc.setDoInput(true);
        huc.setDoOutput(true);

        huc.setRequestProperty("User-Agent", TAG);
        huc.setRequestProperty("Accept",
                "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

        if (isHeader) {
            // accessToken을 request header에 전달
            huc.setRequestProperty("Authorization", Stove.getAccessToken(context));

            StoveLogger.d(TAG, "AccessToken in Header");
        }

        // 전달할 정보가 무슨 데이터인지 명시 (default : x-www-form-urlencode)
        if (contentType != null) {
            huc.setRequestProperty("Content-Type", contentType);
        } else {
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        // 전달할 데이터를 os에 넣어 서버로 전송
        OutputStream os = huc.getOutputStream();
        os.write(data.getBytes("UTF-8"));
        os.flush();
        os.close();

        int responseCode = huc.getResponseCode();
        StoveHttpResponse ret = new StoveHttpResponse();

        if (responseCode == -1) {
            ret = null;
        } else {
            StoveLogger.d(TAG, "responseCode : " + responseCode);

            try {
                String buf;
                ret.setReturnCode(responseCode);
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                StringBuilder response = new StringBuilder();

                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }

                br.close();
                ret.setReturnMessage(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());
            } catch (FileNotFoundException e) {
                ret.setReturnCode(responseCode);
                return ret;
            }

            StoveLogger.d(TAG, url + "?" + data);
        }

        return ret;
    }


    /**
     * Uploads one file as a multipart/form-data POST and always sends the access token, since
     * there is no isHeader flag. Any exception is printed and leads to a null return. The
     * connection is disconnected on every path.
     */
    public StoveHttpResponse executeMultiPart(Context context, String urlString, File file) throws IOException {

        StoveLogger.d(TAG, "----------> executeMultiPart start! " + file.getName() + " / url : " + urlString);
        // The same boundary text must appear in the Content-Type header and in both the opening
        // and closing delimiter lines written below.
        String BOUNDRY = "==================================";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDRY);
            conn.setRequestProperty("Authorization", Stove.getAccessToken(context));
            StoveLogger.d(TAG, "AccessToken in Header");

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            // The part is named "file" and its filename comes from File.getName(). The empty line
            // after the part's Content-Type ends the part headers, so the raw file bytes follow
            // directly.
            wr.writeBytes("\r\n--" + BOUNDRY + "\r\n");
            wr.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            wr.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

            FileInputStream fileInputStream = new FileInputStream(file.getPath());
            try {
                // Chunks are capped at 1024 bytes, and for a file stream available() reports the
                // bytes left. For a 2500-byte file the reads are 1024, 1024 and 452. After that,
                // available() is 0, a zero-length read returns 0 and the loop ends. An empty file
                // writes no bytes.
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    DataOutputStream dataWrite = new DataOutputStream(conn.getOutputStream());
                    dataWrite.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
            } finally {
                fileInputStream.close();
            }
            // The closing delimiter, with its trailing "--", ends the multipart body. It must
            // follow the file bytes and come before flush and close, which hand the body over
            // before the response is read.
            wr.writeBytes("\r\n--" + BOUNDRY + "--\r\n");
            wr.flush();
            wr.close();

            int responseCode = conn.getResponseCode();
            StoveHttpResponse ret = new StoveHttpResponse();

            if (responseCode == -1) {
                ret = null;
            } else {
                StoveLogger.d(TAG, "responseCode : " + responseCode);

                try {
                    String buf;
                    ret.setReturnCode(responseCode);
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    StringBuilder response = new StringBuilder();

                    while ((buf = br.readLine()) != null) {
                        response.append(buf);
                    }

                    br.close();
                    ret.setReturnMessage(response.toString());
                    StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());
                } catch (FileNotFoundException e) {
                    // As in the other send methods, an error status leaves the code set and the
                    // message unset.
                    ret.setReturnCode(responseCode);
                } catch (Exception e) {
                    // 응답을 읽다 실패해도 응답 코드는 돌려줌
                    e.printStackTrace();
                }
            }

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // This runs even after the return at the end of the try, but the body has already
                // been read into ret by then, so the returned response is complete.
                conn.disconnect();
            }
        }

        return null;
    }


}
