package com.solbevio.code.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.HeadInfo;
import com.solbevio.mode.json.JsonCommonInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Client of the cloud API. Every reply is the envelope {code, msg, data}, read into JsonCommonInfo
 * with data left untyped; null when the request fails. Login and register replies carry the
 * session token and its expiry (ms since epoch) in the headers "token" and "token_expirytime",
 * which are kept in HeadInfo and sent back in the "token" header.
 */
public class HttpsEngine {
    private static final String TAG = "HttpsEngine";
    /**
     * System property naming the base address in place of the fixed hosts below, e.g.
     * http://127.0.0.1:8090/v3 for runs and tests on this machine.
     */
    public static final String BASE_PROPERTY = "cloud.base";
    private static final String BASE = "https://api.scale-service.example/v3";
    private static HttpsEngine instance;

    private final Gson gson = new Gson();
    private volatile Map<String, String> heads = new HashMap<String, String>();
    private Context context;
    private int responseCode;

    public static synchronized HttpsEngine getInstance() {
        if (instance == null) {
            instance = new HttpsEngine();
        }
        return instance;
    }

    /**
     * One of the code's fixed server addresses (".../v3/..."), moved onto the base address
     * setting when it is given.
     */
    public static String address(String fixed) {
        String base = System.getProperty(BASE_PROPERTY);
        return base == null ? fixed : base + fixed.substring(fixed.indexOf("/v3") + 3);
    }

    public void iniHead(Context context) {
        this.context = context.getApplicationContext();
        Map<String, String> map = new HashMap<String, String>();
        HeadInfo headInfo = PrefsUtil.getInstance(context).getHeadInfo();
        if (headInfo.getToken() != null) {
            map.put("token", headInfo.getToken());
        }
        map.put("User-Agent", DataEngine.getInstance(context).getUser_agent());
        map.put("Accept-Language", Locale.getDefault().getLanguage());
        heads = map;
    }

    public JsonCommonInfo getHandle(String action, String method) {
        return request(action, method, null, null);
    }

    public JsonCommonInfo postHandle(String action, Map<String, Object> params, String method) {
        return request(action, method, "application/json; charset=utf-8", gson.toJson(params).getBytes(StandardCharsets.UTF_8));
    }

    public JsonCommonInfo formHandle(String action, String field, File file, String mimeType) {
        String boundary = "----form" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + (mimeType == null ? "application/octet-stream" : mimeType)
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            InputStream in = new FileInputStream(file);
            body.write(readAll(in));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e(TAG, "formHandle " + action + ": " + e);
            return null;
        }
        return request(action, "POST", "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    /**
     * GET of an image; with underBase the path is taken under the base address, otherwise it is
     * a whole address. Null unless the reply is 200 with an image.
     */
    public Bitmap getBitmap(String path, boolean underBase) {
        responseCode = 0;
        try {
            HttpURLConnection con = open(underBase ? address(BASE + path) : path, "GET");
            responseCode = con.getResponseCode();
            if (responseCode != 200) {
                return null;
            }
            return BitmapFactory.decodeStream(con.getInputStream());
        } catch (IOException e) {
            LogUtil.e(TAG, "getBitmap " + path + ": " + e);
            return null;
        }
    }

    /**
     * HTTP status of the last request (0 when none came back).
     */
    public int getResponseCode() {
        return responseCode;
    }

    private JsonCommonInfo request(String action, String method, String type, byte[] body) {
        responseCode = 0;
        try {
            HttpURLConnection con = open(address(BASE + action), method);
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", type);
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
            }
            responseCode = con.getResponseCode();
            String text = new String(readAll(responseCode < 400 ? con.getInputStream() : con.getErrorStream()), StandardCharsets.UTF_8);
            String token = con.getHeaderField("token");
            if (token != null) {
                HeadInfo headInfo = new HeadInfo();
                headInfo.setToken(token);
                headInfo.setToken_expirytime(con.getHeaderField("token_expirytime"));
                PrefsUtil.getInstance(context).setHeadInfo(headInfo);
            }
            return gson.fromJson(text, JsonCommonInfo.class);
        } catch (Exception e) {
            LogUtil.e(TAG, method + " " + action + ": " + e);
            return null;
        }
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        con.setConnectTimeout(10000);
        con.setReadTimeout(20000);
        for (Map.Entry<String, String> head : heads.entrySet()) {
            con.setRequestProperty(head.getKey(), head.getValue());
        }
        return con;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
