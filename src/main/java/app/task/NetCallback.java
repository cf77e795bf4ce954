package app.task;

import java.io.IOException;

/**
 * The outcome of an HttpClient request.
 */
public interface NetCallback {

    void onFailure(HttpRequest request, IOException e);

    void onResponse(HttpResponse response);
}
