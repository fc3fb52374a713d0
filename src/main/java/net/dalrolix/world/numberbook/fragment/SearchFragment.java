/*
 * Checks the typed number, posts it to the web service, and on a successful reply caches the
 * returned names and swaps in a ResultFragment holding them. Failure replies, unreadable JSON and
 * failed requests each end in a long error toast instead, and the search screen stays.
 */
package net.dalrolix.world.numberbook.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.dalrolix.world.numberbook.Contact;
import net.dalrolix.world.numberbook.MainActivity;
import net.dalrolix.world.numberbook.R;
import net.evdavex.receivers.IncommingCallsReceiver;
import net.evdavex.rest.request.PostResponseCallback;
import net.evdavex.rest.request.SearchCase;
import net.evdavex.rest.request.SearchRequest;
import net.evdavex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen's search: a number field and a search button. A found number opens the result
 * screen in its place and is cached.
 */
public class SearchFragment extends Fragment {
    /** The cache flag of a search; an incoming call is 1. */
    public static final int SEARCH_FLAG = 2;

    /**
     * Bound in onCreateView; search reads it, so search can only run once the view exists.
     */
    EditText numberEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.app_name));
        numberEditText = (EditText) rootView.findViewById(R.id.search_number);
        rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        return rootView;
    }

    private void search() {
        // filterMobile returns the nine-digit local form, such as "512345678" for "+966512345678",
        // or null for input it rejects; null stops here with an error on the field and no request.
        final String mobile = MainActivity.filterMobile(numberEditText.getText().toString());
        if (mobile == null) {
            numberEditText.setError(getString(R.string.enter_right_number));
            return;
        }
        new SearchRequest(getActivity(), SearchCase.SEARCH).searchNumber(mobile, new PostResponseCallback() {
            @Override
            public void onDataPosted(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // The reply is a JSON object whose boolean "success" chooses the branch; a
                    // missing key throws JSONException and lands in the catch.
                    if (res.getBoolean("success")) {
                        String names = res.getJSONArray("results").toString();
                        // The cache is written before the result arguments are read, so a reply
                        // lacking "name" still stores the names and then shows the
                        // unexpected-response toast.
                        IncommingCallsReceiver.saveToDataBase(getActivity(), mobile, Contact.PareseToUsersList(names), SEARCH_FLAG);
                        Bundle arguments = new Bundle();
                        arguments.putString("mobile", mobile);
                        arguments.putString("name", res.getString("name"));
                        // The names travel to the result screen as JSON array text rather than
                        // parsed objects.
                        arguments.putString("names", names);
                        ResultFragment resultFragment = new ResultFragment();
                        resultFragment.setArguments(arguments);
                        MainActivity.showSearch = true;
                        // Replacing content_frame removes this fragment's view; no back-stack
                        // entry is added here.
                        getFragmentManager().beginTransaction().replace(R.id.content_frame, resultFragment).commit();
                    } else {
                        Utils.showErrorMsg(getActivity(), res.getString("message"));
                    }
                } catch (JSONException e) {
                    Utils.showErrorMsg(getActivity(), getString(R.string.unexepected_response));
                }
            }

            @Override
            public void onExceptionThrown() {
                Utils.showErrorMsg(getActivity(), getString(R.string.error_during_send_request));
            }
        });
    }
}
