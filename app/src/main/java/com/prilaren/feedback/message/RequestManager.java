package com.prilaren.feedback.message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.indieb.net.OkHttpClientHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP client of the feedback server at the base URL given to init. Each call blocks and
 * throws IOException when the server cannot be reached or does not answer 2xx. Every request
 * names the user's conversation:
 * GET messages (before: the page older than that id, 0 for the newest; after: all newer ones),
 * POST messages (one message, answered with it as stored, its msgId set), GET questions.
 */
public class RequestManager {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private String baseUrl;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    List<Message> getMessages(String user, long beforeId) throws IOException {
        return mapper.readValue(get(url("messages", user).addQueryParameter("before", String.valueOf(beforeId))),
                new TypeReference<List<Message>>() {
                });
    }

    List<Message> getNewMessages(String user, long afterId) throws IOException {
        return mapper.readValue(get(url("messages", user).addQueryParameter("after", String.valueOf(afterId))),
                new TypeReference<List<Message>>() {
                });
    }

    List<AppQuestion> getQuestions(String user) throws IOException {
        return mapper.readValue(get(url("questions", user)), new TypeReference<List<AppQuestion>>() {
        });
    }

    Message sendMessage(String user, String content) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("content", content);
        body.put("fromMe", true);
        body.put("version", FeedbackManager.version.name());
        Request request = new Request.Builder().url(url("messages", user).build())
                .post(RequestBody.create(JSON, mapper.writeValueAsBytes(body))).build();
        return mapper.readValue(call(request), Message.class);
    }

    private HttpUrl.Builder url(String path, String user) {
        return HttpUrl.get(baseUrl).newBuilder().addPathSegment(path).addQueryParameter("user", user);
    }

    private String get(HttpUrl.Builder url) throws IOException {
        return call(new Request.Builder().url(url.build()).build());
    }

    private String call(Request request) throws IOException {
        try (Response response = OkHttpClientHolder.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + request.url());
            }
            return response.body().string();
        }
    }

    private static class SingletonHolder {
        private final static RequestManager instance = new RequestManager();
    }
}
