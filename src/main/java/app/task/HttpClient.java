package app.task;

import java.io.IOException;

/**
 * Runs a GET on a background thread and hands the body, or the failure, to the callback on that
 * thread. Any answer but 200 is a failure.
 */
public class HttpClient {

    public static void execute(final HttpRequest request, final NetCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    com.github.kevinsawicki.http.HttpRequest get = com.github.kevinsawicki.http.HttpRequest.get(request.url)
                            .connectTimeout(15000).readTimeout(30000);
                    if (!get.ok()) {
                        throw new IOException("HTTP " + get.code() + " " + request.url);
                    }
                    data = get.bytes();
                } catch (IOException e) {
                    callback.onFailure(request, e);
                    return;
                } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
                    callback.onFailure(request, e.getCause());
                    return;
                }
                callback.onResponse(new HttpResponse(data));
            }
        }, "task-http").start();
    }
}
