/*
 * The form body is built only from the first parameter list passed to execute, written as UTF-8
 * form encoding, and the whole reply body comes back as one string.
 */
package net.evdavex.rest.request;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/**
 * Posts the BODY parameters as a form to the URL on a background thread, then hands the response
 * text to the callback on the main thread, or calls onTaskNotComplete when no response came. When
 * the system property "webservice.url" is set (such as "http://127.0.0.1:8089"), it replaces the
 * URL's scheme, host and port.
 */
public class PostTask extends AsyncTask<List<ServiceParameter>, Void, String> {
    public static final String SERVER_PROPERTY = "webservice.url";

    private final String url;
    private final RestTaskCallback callback;

    public PostTask(String url, Context context, RestTaskCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(List<ServiceParameter>... parameters) {
        try {
            StringBuilder form = new StringBuilder();
            for (ServiceParameter parameter : parameters[0]) {
                // Each pair is URL-encoded and joined with '&', for example
                // "mobile=512345678&search_case=SEARCH"; values go through String.valueOf.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(parameter.name, "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(parameter.value), "UTF-8"));
            }
            URL target = new URL(url);
            String server = System.getProperty(SERVER_PROPERTY);
            if (server != null) {
                // getFile returns the path plus the query, appended to the override as it stands,
                // so an override ending in a slash would double it.
                target = new URL(server + target.getFile());
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // The \A delimiter makes the first token the entire stream; an empty body yields "",
            // which still counts as a completed response.
            Scanner response = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return response.hasNext() ? response.next() : "";
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (response == null) {
            callback.onTaskNotComplete();
        } else {
            callback.onTaskComplete(response);
        }
    }
}
