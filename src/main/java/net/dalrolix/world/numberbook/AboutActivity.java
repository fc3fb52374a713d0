package net.dalrolix.world.numberbook;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;

/**
 * Screen with app version, feedback and rate links. It is also the touch listener for the two text
 * links and tints them while they are pressed.
 */
public class AboutActivity extends AppCompatActivity implements View.OnTouchListener {
    private TextView versionCodeTv, feedBackTv, rateTv;
    private PlusOneButton mPlusOneButton;
    private String URL = "https://play.google.com/store/apps/details?id=com.example.numberbook";
    public static final int PLUS_ONE_REQUEST_CODE = 0;
    private ViewGroup feedBackContainer;
    /**
     * Stays 0 if the package lookup fails. The feedback email then gets 0.
     */
    int versionCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // initViews assigns mPlusOneButton, and onResume calls initialize on it, so it must be set
        // here.
        initActionBar();
        initViews();

        //  to change status bar color for android L
        Window window = getWindow();
        // The status and navigation bar colour setters exist only from API 21. The translucent
        // flag is cleared and the bar background flag added so the colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBar));
            window.setNavigationBarColor(getResources().getColor(R.color.statusBar));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the state of the +1 button each time the activity receives focus.
        mPlusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
    }

    private void initViews() {

        versionCodeTv = (TextView) findViewById(R.id.versionCodeTv);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            // For example, versionName 1.2 and versionCode 12 show as the label followed by "1.2 (
            // 12 )".
            versionCodeTv.setText(getResources().getString(R.string.about_verion_num) + " " + pInfo.versionName + " ( " + pInfo.versionCode + " )");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        feedBackTv = (TextView) findViewById(R.id.feedBackTv);
        feedBackTv.setOnTouchListener(this);
        feedBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intents.sendEmailIntent(AboutActivity.this, versionCode);
            }
        });

        // make the whole feedback container clickable, not only its text
        feedBackContainer = (ViewGroup) findViewById(R.id.feedBackContainer);
        // Both the text and its container open the same email, each passing the current
        // versionCode.
        feedBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.sendEmailIntent(AboutActivity.this, versionCode);
            }
        });

        rateTv = (TextView) findViewById(R.id.rateTv);
        rateTv.setOnTouchListener(this);
        rateTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intents.evaluationIntent(AboutActivity.this);
            }
        });

        // Find the +1 button
        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
    }

    private void initActionBar() {
        //        to remove title from action bar
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // to hide back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // to allow viewing cutom views which we added in the action bar
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // add custom view with back title to action bar
        ViewGroup actionBar = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_wz_back, null, false);
        getSupportActionBar().setCustomView(actionBar);

        // The title is found through the activity only after setCustomView has attached the
        // inflated bar. Tapping it finishes the screen, acting as back.
        TextView actionBarTitle = (TextView) findViewById(R.id.title);
        actionBarTitle.setText(getResources().getString(R.string.menu_about));
        actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
    }

    /**
     * Returning true consumes the touch, so the view's own click detection does not run and clicks
     * come only from performClick here, once per touch on ACTION_UP. Any action except
     * ACTION_DOWN restores the unpressed colour. Attach only to TextViews because of the cast.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            v.performClick();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((TextView) v).setTextColor(getResources().getColor(R.color.pressed_color));
        } else {
            ((TextView) v).setTextColor(getResources().getColor(R.color.unpressed_color));
        }
        return true;
    }
}
