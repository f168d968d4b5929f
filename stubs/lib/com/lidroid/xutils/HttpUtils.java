/*
 * Stand-in for the xUtils HTTP library (not served by any registry): real HTTP over HttpURLConnection.
 * send() works on its own thread and answers later on the main thread; sendSync() answers on the caller's thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class HttpUtils {

    private static final String BOUNDARY = "----xutils-stub-boundary";

    /**
     * Each call starts its own thread and returns nothing, whereas xUtils runs requests on a
     * shared thread pool and returns an HttpHandler that can cancel them.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = request(method, url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) text));
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "xutils-send").start();
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        return new ResponseStream(request(method, url, params));
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            StringBuilder full = new StringBuilder(url);
            char separator = url.contains("?") ? '&' : '?';
            for (String[] pair : params.getQueryStringParams()) {
                full.append(separator).append(encode(pair[0])).append('=').append(encode(pair[1]));
                separator = '&';
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(full.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method.name());
            HttpEntity entity = params.getBodyEntity();
            if (method == HttpRequest.HttpMethod.POST) {
                connection.setDoOutput(true);
                // A POST without an entity is always sent as multipart here, even with no files;
                // xUtils sends plain body parameters URL-encoded and uses multipart only when
                // files are added.
                connection.setRequestProperty("Content-Type", entity == null
                        ? "multipart/form-data; boundary=" + BOUNDARY
                        : entity.getContentType() == null ? "application/octet-stream" : entity.getContentType().getValue());
            }
            for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == HttpRequest.HttpMethod.POST) {
                try (OutputStream out = connection.getOutputStream()) {
                    if (entity != null) {
                        entity.writeTo(out);
                    } else {
                        writeMultipart(out, params);
                    }
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : read(in);
            if (status >= 300) {
                throw new HttpException(status + " " + connection.getResponseMessage());
            }
            return text;
        } catch (IOException | RuntimeException e) {
            throw new HttpException(String.valueOf(e), e);
        }
    }

    private static void writeMultipart(OutputStream out, RequestParams params) throws IOException {
        for (String[] pair : params.getBodyParams()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair[0] + "\"\r\n\r\n"
                    + (pair[1] == null ? "" : pair[1]) + "\r\n");
        }
        for (Map.Entry<String, File> file : params.getFileParams().entrySet()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName() + "\"\r\nContent-Type: "
                    + params.getFileMimeType(file.getKey()) + "\r\n\r\n");
            out.write(Files.readAllBytes(file.getValue().toPath()));
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
