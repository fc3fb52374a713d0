/*
 * Runs the app's main screen: a custom action bar whose menu icon opens a left side drawer, a
 * content frame that shows either a result fragment or a search fragment, and a banner ad added at
 * runtime. onCreate wires these in order, and setUpActionBar must run before the drawer wiring
 * because it assigns the views those listeners use. The static showSearch flag records which
 * fragment openFragment chose, and onBackPressed reads it to go from a result back to search. Two
 * static helpers, filterMobile and openSettingDialog, are public; the dialog reads and writes the
 * "numberBook" preferences.
 */
package net.dalrolix.world.numberbook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenu;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.evdavex.adapter.MenuListAdapter;
import net.evdavex.utils.Utils;
import net.dalrolix.world.numberbook.fragment.ResultFragment;
import net.dalrolix.world.numberbook.fragment.SearchFragment;

public class MainActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    private String[] menuListItemsTitles;
    //  Action bar
    private ImageView img_actionBar_back;
    private MaterialMenu img_actionBar_menu;
    private ImageView img_actionBar_add_sender_name;
    private TextView actionBarTitle;
    private ViewGroup menuContainer;

    private AdView adView;

    /**
     * Written by the settings dialog's save button: 1 for top, 2 for center, 3 for bottom. Being
     * static, it is shared by every instance.
     */
    static int selectedPosition;
    String language;
    /**
     * True while openFragment is showing a ResultFragment built from the launch intent's extras,
     * and false while it shows a SearchFragment.
     */
    public static boolean showSearch;

    /**
     * All three are requested together in onCreate under PERMISSION_REQUEST_CODE.
     */
    public static final String[] requiredPermissions = new String[]{
            "android.permission.READ_PHONE_STATE",
            "android.permission.INTERNET",
            "android.permission.GET_ACCOUNTS"
    };

    private static final int PERMISSION_REQUEST_CODE = 123;

    /**
     * The nine-digit local form of a mobile number ("5" and eight digits), given in that form or
     * after "0", "966", "+966" or "00966", spaces and dashes aside. Null for anything else.
     */
    public static String filterMobile(String number) {
        if (number == null) {
            return null;
        }
        // Only whitespace and dashes are removed, so any other character, such as a parenthesis,
        // makes the match fail and the result null.
        String digits = number.replaceAll("[\\s-]", "");
        // The match covers the whole string and always ends in nine digits, so taking the last
        // nine drops whichever prefix was there. For example, "+966 51-234-5678" becomes
        // "+966512345678" (13 characters), and substring(4) gives "512345678"; "05123" fails and
        // gives null.
        return digits.matches("(\\+966|00966|966|0)?5\\d{8}") ? digits.substring(digits.length() - 9) : null;
    }

    /**
     * Builds the settings dialog and fills it from the "numberBook" preferences. Only the save
     * button writes the values back, so closing the dialog any other way leaves them as they were.
     */
    public static void openSettingDialog(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences("numberBook", Context.MODE_PRIVATE);
        final Dialog settingDialog = new Dialog(context);
        settingDialog.setTitle(context.getString(R.string.setting));
        settingDialog.setContentView(R.layout.dialog_settig);
        final CheckBox deActivateCheckbox = (CheckBox) settingDialog.findViewById(R.id.checkBox1);
        final TextView chooceLocationTxt = (TextView) settingDialog.findViewById(R.id.choose_location_txt);
        // A missing key reads as false, which leaves the box unchecked.
        if (pref.getBoolean("deactivate_whos_call", false)) {
            deActivateCheckbox.setChecked(true);
        }

        final RadioGroup positionsGroup = (RadioGroup) settingDialog.findViewById(R.id.positions_radio_group);
        final RadioButton top = (RadioButton) positionsGroup.findViewById(R.id.topRadioBtn);
        final RadioButton center = (RadioButton) positionsGroup.findViewById(R.id.centerRadioBtn);
        final RadioButton bottom = (RadioButton) positionsGroup.findViewById(R.id.bottomRadioBtn);

        // While deactivation is checked, the position choices are hidden and made unclickable;
        // INVISIBLE keeps their space in the layout, so the dialog does not change size.
        deActivateCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deActivateCheckbox.isChecked()) {
                    positionsGroup.setVisibility(View.INVISIBLE);
                    chooceLocationTxt.setVisibility(View.INVISIBLE);
                    top.setClickable(false);
                    center.setClickable(false);
                    bottom.setClickable(false);
                } else if (!deActivateCheckbox.isChecked()) {
                    positionsGroup.setVisibility(View.VISIBLE);
                    chooceLocationTxt.setVisibility(View.VISIBLE);
                    top.setClickable(true);
                    center.setClickable(true);
                    bottom.setClickable(true);
                }
            }
        });

        // Applies the same rule once when the dialog opens, so the choices match the stored flag
        // before any click.
        if (deActivateCheckbox.isChecked()) {
            positionsGroup.setVisibility(View.INVISIBLE);
            chooceLocationTxt.setVisibility(View.INVISIBLE);
            top.setClickable(false);
            center.setClickable(false);
            bottom.setClickable(false);
        } else if (!deActivateCheckbox.isChecked()) {
            positionsGroup.setVisibility(View.VISIBLE);
            chooceLocationTxt.setVisibility(View.VISIBLE);
            top.setClickable(true);
            center.setClickable(true);
            bottom.setClickable(true);
        }

        // A radio button is preselected only when a position was stored before. A stored value
        // outside 1 to 3 leaves none checked.
        if (pref.contains("result_num_position")) {
            int position = pref.getInt("result_num_position", 1);
            if (position == 2)
                center.setChecked(true);
            else if (position == 3)
                bottom.setChecked(true);
            else if (position == 1)
                top.setChecked(true);
        }
        Button saveBtn = (Button) settingDialog.findViewById(R.id.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked button maps to 2 or 3. Top, or no button checked at all, falls
                // through to 1, so a first save with nothing chosen stores 1.
                if (positionsGroup.getCheckedRadioButtonId() == R.id.centerRadioBtn) {
                    selectedPosition = 2;
                } else if (positionsGroup.getCheckedRadioButtonId() == R.id.bottomRadioBtn) {
                    selectedPosition = 3;
                } else
                    selectedPosition = 1;
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("result_num_position", selectedPosition);

                // Deactivation is stored as true or the key is removed, so a later read falls back
                // to its false default.
                if (deActivateCheckbox.isChecked()) {
                    editor.putBoolean("deactivate_whos_call", true);
                } else {
                    editor.remove("deactivate_whos_call");
                }
                // commit writes synchronously, so the values are saved before the dialog goes
                // away.
                editor.commit();

                settingDialog.dismiss();
            }

        });
        settingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        final SharedPreferences pref = getSharedPreferences("numberBook", Context.MODE_PRIVATE);
        int StoredUserId = pref.getInt("user_id", 0);
        String StoredMobileNumber = Utils.encodeMobileNumber("500000000");

        Log.e("herrr", "numwm " + StoredMobileNumber);
        Log.e("herrr", "vc " + -1);
        Log.e("herrr", "id " + StoredUserId);


        //when app run after kill and there is activity have been opened
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // popBackStack only queues a pop, and the count stays the same until the queue runs,
            // so this loop queues one pop for each entry that was there.
            for (int i = 0; i < (fm.getBackStackEntryCount()); i++) {
                fm.popBackStack();   //delete fragments in back stack.
            }
        }

        //        to remove title from action bar
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // On API 23 and above, this can open the system overlay settings screen before the runtime
        // permission request below is shown.
        mangeOverlayPermission();
        ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSION_REQUEST_CODE);
        // Assigns menuContainer and img_actionBar_menu. The click listener and the drawer
        // callbacks below use them, so moving this call later would make them null.
        setUpActionBar();

        //to change status bar color for android L
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBar));
            window.setNavigationBarColor(getResources().getColor(R.color.statusBar));
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuListItemsTitles = getResources().getStringArray(R.array.side_menu);

        ListView menuList = (ListView) findViewById(R.id.menu_list);
        menuList.setAdapter(new MenuListAdapter(this, 0, 0, menuListItemsTitles));

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions are shifted by one, so the first row runs case 1 and case 0 is
                // never reached from this list. For example, row 2 becomes 3 and opens
                // BlockedActivity, while row 5 becomes 6 and hits the default case, which does
                // nothing.
                selectItemMenu(position + 1);

                // close the drawer
                if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                    drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        // to synchronize between action bar and the side menu
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_navigation, R.string.open_drawer, R.string.close_drawer) {

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // Toggles the drawer for the home item, but the method always returns false, so it
                // never reports the event as handled.
                if (item != null && item.getItemId() == android.R.id.home) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    else
                        drawerLayout.openDrawer(Gravity.LEFT);
                }
                return false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(null);
                // The custom menu icon animates to X while the drawer is open and back to the
                // burger in onDrawerClosed.
                img_actionBar_menu.animateState(MaterialMenuDrawable.IconState.X);
            }

            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(getString(R.string.app_name));

                img_actionBar_menu.animateState(MaterialMenuDrawable.IconState.BURGER);

            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);

        // The custom action bar container acts as the drawer button, toggling the left drawer on
        // each tap.
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //   we open menu from left side

                if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                    drawerLayout.closeDrawer(Gravity.LEFT);
                else
                    drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // create fragment to put it in app
        openFragment();

        // banner ad
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);
        LinearLayout rel_layout = (LinearLayout) findViewById(R.id.rel_layout);
        // The banner is added at runtime to the end of rel_layout.
        rel_layout.addView(adView);
        // Create an ad request. Check your logcat output for the hashed device ID to
        // find out where you get test ads on your device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("D68A4A99B4D98631844CC6CA166EBE66")
                .addTestDevice("2162DE1B8D3C7FF93D7DDD34727D8CB5")
                .addTestDevice("F2F8BBA3A4952FBFAC3A61A9124F8755")
                .addTestDevice("A3D4333C6FD684CB3F2753B6CA917D13")
                .addTestDevice("9B921A7EA31D97B3AB71ED74410A7C40")
                .addTestDevice("30E726BB88FF897DD457F271B7C61A70")
                .addTestDevice("88A592334698054109F4815805551353")
                .addTestDevice("D35B3959CC200AA2B1096C2FA6FFAAB5")
                .addTestDevice("6837D218F85CDF72E09C9A73FEF83C70")
                .build();

        // Load failures are caught and printed, so the rest of the screen still works without an
        // ad.
        try {
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the banner's resources before the activity goes away.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * A launch intent carrying a "name" extra opens ResultFragment, with all the extras passed as
     * its arguments; any other intent opens SearchFragment. replace is used without
     * addToBackStack, so the back key does not step between these fragments; onBackPressed handles
     * that through showSearch.
     */
    private void openFragment() {
        Fragment fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("name")) {
            showSearch = true;
            fragment = new ResultFragment();
            fragment.setArguments(extras);
        } else {
            showSearch = false;
            fragment = new SearchFragment();
        }
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    // Handles a side menu selection
    private void selectItemMenu(int position) {
        Intent intent;
        switch (position) {
            case 0:        //Search
                SearchFragment searchWithContactsFragment = new SearchFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, searchWithContactsFragment).commit();
                break;
            case 1:        //Show me all
                openFragment();
                break;
            case 2:            //LOG
                intent = new Intent(MainActivity.this, LogActivity.class);
                startActivity(intent);
                break;
            case 3:            //Block
                intent = new Intent(MainActivity.this, BlockedActivity.class);
                startActivity(intent);
                break;
            case 4:            //Setting
                openSettingDialog(this);
                break;
            case 5:        //share
                onShareSelected();
                break;
            default:
                break;
        }
    }

    /**
     * The custom view is inflated without a parent, then set as the action bar view. After that,
     * findViewById on the activity also finds the views inside it, which is why the lookups follow
     * setCustomView.
     */
    private void setUpActionBar() {

        //        to hide back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // to allow viewing cutom views which we added in the action bar
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // add custom view to action bar
        ViewGroup actionBar = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(actionBar);

        img_actionBar_menu = (MaterialMenu) findViewById(R.id.action_bar_menu);
        img_actionBar_back = (ImageView) findViewById(R.id.action_bar_back);

        actionBarTitle = (TextView) findViewById(R.id.title);

        menuContainer = (ViewGroup) findViewById(R.id.menu_contaier);
    }

    private void onShareSelected() {
        Intents.shareIntent(this);
    }

    private void onEvaluationSelected() {
        Intents.evaluationIntent(this);
    }


    /**
     * Requires setUpActionBar to have run; before that, actionBarTitle is null.
     */
    public void setActionBarTitle(String title) {
        actionBarTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Stores "main" as "true" in the default preferences on every back press, before deciding
        // what back does.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("main", "true").commit();
        if (showSearch) {
            // Removing "name" from the intent makes the following openFragment choose
            // SearchFragment. A result screen therefore goes back to search, and only a second
            // back press leaves the activity.
            getIntent().removeExtra("name");
            showSearch = false;
            if (!isFinishing()) {
                openFragment();
            }
        } else {
            super.onBackPressed();
        }
    }

    // From API 23 the draw over other apps permission has to be granted at runtime
    public void mangeOverlayPermission() {
        // Below API 23 nothing is done. Above it, the settings screen for this package opens only
        // when overlay drawing is not yet allowed, using request code 101.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                myIntent.setData(Uri.parse("package:" + getPackageName()));
                if (!isFinishing())
                    startActivityForResult(myIntent, 101);
            }
        }
    }
}
