/*
 * Shows the result of a number lookup: the searched number and a list of names passed as a JSON
 * array string in the "names" extra. That string is parsed into Contact objects and rendered by
 * ResultsListAdapter along with the number. A banner ad is built in code and pinned to the bottom
 * of the container. An interstitial is loaded during creation and shown in onStop only if it has
 * finished loading. Every options menu item opens the settings dialog from MainActivity.
 */
package net.dalrolix.world.numberbook;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import net.evdavex.utils.Utils;

import org.json.JSONArray;

public class ResultActivity extends AppCompatActivity {

    Bundle bundle;
    TextView mobileTextView;
    String name;
    String mobile;
    ImageView actionCall;
    List<Contact> contacts;
    Button dialBtn;
    Button sendSms;
    ProgressDialog progress;
    private InterstitialAd interstitial;
    AdView adView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_result);
        Utils.changeStatusBar(this);
        Toast.makeText(this, "here", Toast.LENGTH_LONG).show();
        actionCall =(ImageView) findViewById(R.id.action_calls);
        // The listener uses mobileTextView, which is assigned further down; this works because
        // clicks only arrive after onCreate has finished.
        actionCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("yarab","heyy");
                mobileTextView.setText("");
                Toast.makeText(ResultActivity.this, "hey", Toast.LENGTH_LONG).show();

            }
        });
        // get intent bundle
        bundle = getIntent().getExtras();
        // get parameters from bundle
        mobile = bundle.getString("mobile");
        name = bundle.getString("name");
        // Loaded during creation so it has time to be ready by the time onStop checks it.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        //build request for admob
        AdRequest request = new AdRequest.Builder().build();
        interstitial.loadAd(request);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        adView.setAdSize(AdSize.SMART_BANNER);

        // add admob banner view to relative layout
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainContainerRL);
        // The banner must be added before its layout params are read: addView gives it
        // RelativeLayout params, which the cast below needs, and getLayoutParams would return null
        // before that.
        rl.addView(adView);
        RelativeLayout.LayoutParams adViewParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        // Pins the banner to the bottom centre of the container.
        adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(adViewParams);

        AdRequest adRequest = new AdRequest.Builder().build();
        try{
            adView.loadAd(adRequest);
        }catch(Exception e){
            e.printStackTrace();
        }

        // init views and set params
        Typeface robotoTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");
        mobileTextView = (TextView) findViewById(R.id.mobileTextView);
        mobileTextView.setText(mobile);
        mobileTextView.setTypeface(robotoTypeface);
        try {
            // The "names" extra must hold a JSON array string; any failure while parsing it is
            // printed and not rethrown.
            JSONArray namesJsonArray = new JSONArray(bundle.getString("names"));
            contacts = new ArrayList<Contact>();
            contacts = Contact.PareseToUsersList(namesJsonArray.toString());
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        ListView resultListView = (ListView) findViewById(R.id.names);
        // Both resource ids are 0 because the adapter inflates its own row layout in getView.
        resultListView.setAdapter(new ResultsListAdapter(this, 0, 0, contacts, mobile));

    }

    private void showGoogleAd() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        }, 4 * 1000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the settings dialog whichever item was picked.
        MainActivity.openSettingDialog(this);
        return false;
    }

    @Override
    protected void onStop() {
        // Runs whenever the screen stops being visible, including when another activity such as
        // the report screen covers it, so a loaded interstitial appears at that point.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        super.onStop();
    }


}
