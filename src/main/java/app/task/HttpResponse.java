package app.task;

/**
 * The body of a successful HttpClient request.
 */
public class HttpResponse {
    public final byte[] data;

    public HttpResponse(byte[] data) {
        this.data = data;
    }
}
