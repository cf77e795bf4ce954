package app.task;

/**
 * A GET request for HttpClient.
 */
public class HttpRequest {
    public final String url;

    public HttpRequest(String url) {
        this.url = url;
    }
}
