/*
 * Shared base for the server calls. It builds URLs from the solvora.server property, adds the
 * user's identity headers, encodes JSON with one Gson and runs each request synchronously on one
 * OkHttpClient. Subclasses override only the verbs they support; the other verb throws
 * UnsupportedOperationException.
 */
package in.solvora.io.transactions;

import com.google.gson.Gson;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import in.solvora.io.models.UserModel;

import java.io.IOException;

/**
 * A transaction over HTTP with JSON bodies. The server's base URL is the system property
 * solvora.server. Calls made for a user carry its emp id and session token.
 */
abstract class HttpTransaction<I, O> implements Transaction<I, O> {

    static final Gson GSON = new Gson();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final UserModel user;

    HttpTransaction(UserModel user) {
        this.user = user;
    }

    static HttpUrl.Builder url(String path) {
        return HttpUrl.parse(System.getProperty("solvora.server", "http://localhost:8080/") + path)
                .newBuilder();
    }

    Request.Builder request(HttpUrl.Builder url) {
        Request.Builder request = new Request.Builder().url(url.build());
        // A null user, as for login, sends no identity headers.
        if (user != null)
            request.header("Emp-Id", user.getEmpId()).header("Token", user.getPasswordToken());
        return request;
    }

    Request.Builder request(String path) {
        return request(url(path));
    }

    static RequestBody json(Object body) {
        return RequestBody.create(JSON, GSON.toJson(body));
    }

    /**
     * Returns the body of a successful answer; any other answer is a refusal.
     */
    static String execute(Request.Builder request) throws IOException {
        // Blocks the calling thread until the answer comes; a network failure surfaces as
        // IOException from execute.
        Response response = CLIENT.newCall(request.build()).execute();
        // The body is read before the status check so that a refusal's message carries it; a 401
        // gives "401 " followed by the body.
        String body = response.body().string();
        // TransactionException is unchecked and is not an IOException, so callers tell a refusal
        // from a network failure by the exception type.
        if (!response.isSuccessful())
            throw new TransactionException(response.code() + " " + body);
        return body;
    }

    @Override
    public O doGet(I input) throws IOException {
        throw new UnsupportedOperationException("GET");
    }

    @Override
    public O doPost(I input) throws IOException {
        throw new UnsupportedOperationException("POST");
    }
}
