/*
 * Wraps one lookup: builds the mobile and search_case form fields and runs a PostTask, turning its
 * callbacks into PostResponseCallback ones.
 */
package net.evdavex.rest.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the web service for the names of a number, in its nine-digit form.
 */
public class SearchRequest {
    public static final String SEARCH_URL = "https://www.reports.example/api/v2/SearchNumber.php";

    private final Context context;
    private final SearchCase searchCase;

    public SearchRequest(Context context, SearchCase searchCase) {
        this.context = context;
        this.searchCase = searchCase;
    }

    public void searchNumber(String number, final PostResponseCallback callback) {
        List<ServiceParameter> parameters = new ArrayList<ServiceParameter>();
        parameters.add(new ServiceParameter(ServiceParameter.ServiceType.BODY, "mobile", number));
        // The case goes out by enum name, "INCOMMINCG_CALL" or "SEARCH", so renaming a constant
        // changes the request.
        parameters.add(new ServiceParameter(ServiceParameter.ServiceType.BODY, "search_case", searchCase.name()));
        // Each call creates a new PostTask, since an AsyncTask runs only once; both callbacks
        // arrive on the main thread from onPostExecute.
        new PostTask(SEARCH_URL, context, new RestTaskCallback() {
            @Override
            public void onTaskComplete(String response) {
                callback.onDataPosted(response);
            }

            @Override
            public void onTaskNotComplete() {
                callback.onExceptionThrown();
            }
        }).execute(parameters);
    }
}
