/*
 * Runs one form-encoded HTTP POST off the main thread and hands the parsed JSON reply back on the
 * main thread. doInBackground builds the body from alternating name and value strings, sends it,
 * reads the whole reply and parses it. Any exception along the way becomes a JSON object instead
 * of being thrown, so onPostExecute always has a non-null object to pass on.
 */
package com.welvato.API;

import android.content.Context;
import android.os.AsyncTask;

import com.welvato.R;
import com.welvato.helpers.TaskDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POSTs the fields (name, value, name, value...) to a server action and hands its JSON answer and
 * status to the delegate. A failed call answers status "error" with the failure as its message.
 */
public class ApiTask extends AsyncTask<String, Void, JSONObject> {

    private final String url;
    private final TaskDelegate delegate;

    public ApiTask(Context context, String action, TaskDelegate delegate) {
        // The action is appended straight to the configured base URL with no separator added.
        this.url = context.getString(R.string.api_url) + action;
        this.delegate = delegate;
    }

    @Override
    protected JSONObject doInBackground(String... fields) {
        JSONObject answer = new JSONObject();
        try {
            StringBuilder form = new StringBuilder();
            // Steps by two, with fields[i] as a name and fields[i + 1] as its value: ("email",
            // "a@b", "terms", "true") becomes email=a%40b&terms=true. With an odd count the last
            // index is out of range, and that exception lands in the catch like any other failure.
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // With output enabled, writing the body makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply ends in the
            // catch rather than being parsed.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads byte by byte until the end of the stream, so the whole reply is buffered
            // before parsing.
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            in.close();
            answer = new JSONObject(body.toString("UTF-8"));
        } catch (Exception ex) {
            try {
                // If the failure came before the reply was parsed, answer is still the empty
                // object, so the error object holds only status and message.
                answer.put("status", "error").put("message", ex.toString());
            } catch (JSONException never) {
                // put only throws for a null name or a non-finite number, and neither can occur
                // with these arguments.
                throw new IllegalStateException(never);
            }
        }
        return answer;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // A reply without a status field reaches the delegate with an empty status.
        delegate.taskCompletionResult(result, result.optString("status"));
    }
}
