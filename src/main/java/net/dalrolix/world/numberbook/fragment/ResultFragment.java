/*
 * Shows the result of a number lookup: the searched number, a list of matching names, and actions
 * to dial, send a message, open a WhatsApp chat, add a contact, or block and unblock the number.
 * onCreateView reads the number, a name and a JSON names array from the fragment arguments, then
 * trims the shown number to its last nine digits. Every action builds its phone string from that
 * shown text, not from the raw argument. Block state is kept as BlokedNumbers records in a Realm
 * instance; onCreateView opens it, the click handler shares it, and onDestroyView closes it. An
 * interstitial ad is requested when the view is created and shown when the fragment stops, if it
 * has loaded.
 */
package net.dalrolix.world.numberbook.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.evdavex.models.BlokedNumbers;
import net.dalrolix.world.numberbook.Contact;
import net.dalrolix.world.numberbook.MainActivity;
import net.dalrolix.world.numberbook.R;
import net.dalrolix.world.numberbook.ResultsListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for ten views, five icons and five text labels, so a single onClick
 * dispatches by view id. Each label case repeats its icon's action but plays the animation on the
 * icon.
 */
public class ResultFragment extends Fragment implements View.OnClickListener {
    public static final String fragmentTag = "ResultFragment";

    /**
     * Its text, at most nine characters after onCreateView trims it, is the number that every
     * action reads.
     */
    TextView mobileTextView;
    List<Contact> namesList;
    String name;
    /**
     * The untrimmed number from the arguments; in the shown code it is only handed to the list
     * adapter.
     */
    String mobile;
    Button dialBtn;
    Button sendSms;
    TextView addText;
    /**
     * Its label also serves as the block state: one label means the number is not blocked and a
     * tap blocks it, the other means it is blocked and a tap unblocks it.
     */
    TextView blockText;
    TextView messageText;
    TextView callText;
    ImageView actionCall;
    ImageView actionMessage;
    ImageView actionAdd;
    ImageView actionWhatsapp;
    TextView whatsText;
    ImageView actionBlock;
    private InterstitialAd interstitial;
    /**
     * Opened in onCreateView and closed in onDestroyView, so the click handlers may use it only
     * while the view exists.
     */
    Realm mRealm;
    ProgressDialog progress;
    Context mActivity;
    View rootView;
    Bundle bundle;
    /**
     * Defaults to true and may be overridden by the "showInterstitialAd" argument.
     */
    boolean showInterstitalAd = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        rootView = inflater.inflate(R.layout.activity_result, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.results_screen_title));
        mActivity = getActivity();
        // Realm must be initialised before getDefaultInstance() is called. This instance is kept
        // in mRealm for the block and unblock actions, and closed with the view.
        Realm.init(getContext());
        mRealm = Realm.getDefaultInstance();
        // The arguments must be present and carry "mobile", "name", "names" (a JSON array string)
        // and may carry "showInterstitialAd". A missing boolean keeps the default, true.
        bundle = getArguments();
        mobile = bundle.getString("mobile");
        name = bundle.getString("name");
        showInterstitalAd = bundle.getBoolean("showInterstitialAd", showInterstitalAd);
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The emulator and the five listed device ids are registered as test devices, so those
        // devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("D68A4A99B4D98631844CC6CA166EBE66")
                .addTestDevice("2162DE1B8D3C7FF93D7DDD34727D8CB5")
                .addTestDevice("F2F8BBA3A4952FBFAC3A61A9124F8755")
                .addTestDevice("88A592334698054109F4815805551353")
                .addTestDevice("A3D4333C6FD684CB3F2753B6CA917D13")
                .build();

        // loadAd returns at once and loads in the background; a failure here is only logged, and
        // showGoogleAd later checks isLoaded before showing anything.
        try {
            interstitial.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mobileTextView = (TextView) rootView.findViewById(R.id.mobileTextView);

        mobileTextView.setText(mobile);
        // keep only the last nine digits of the number
        if (mobileTextView.getText().toString().length() > 9) {
            String str = mobileTextView.getText().toString();
            // For example, "00966501234567" has 14 characters, so substring(5, 14) leaves
            // "501234567".
            String ph9 = str.substring(str.length() - 9, str.length());
            mobileTextView.setText(ph9);
        }

        actionCall = (ImageView) rootView.findViewById(R.id.action_calls);
        actionAdd = (ImageView) rootView.findViewById(R.id.action_add);
        actionBlock = (ImageView) rootView.findViewById(R.id.action_block);
        actionMessage = (ImageView) rootView.findViewById(R.id.action_message);
        actionWhatsapp = (ImageView) rootView.findViewById(R.id.action_whatsapp);
        actionCall.setOnClickListener(this);
        actionWhatsapp.setOnClickListener(this);
        actionMessage.setOnClickListener(this);
        actionBlock.setOnClickListener(this);
        actionAdd.setOnClickListener(this);
        blockText = (TextView) rootView.findViewById(R.id.block_name);
        addText = (TextView) rootView.findViewById(R.id.add_name);
        messageText = (TextView) rootView.findViewById(R.id.message_name);
        callText = (TextView) rootView.findViewById(R.id.call_name);
        whatsText = (TextView) rootView.findViewById(R.id.whats_name);
        blockText.setOnClickListener(this);
        addText.setOnClickListener(this);
        messageText.setOnClickListener(this);
        whatsText.setOnClickListener(this);
        callText.setOnClickListener(this);
        // Every stored blocked number is collected into a plain list so that membership can be
        // tested with contains.
        RealmResults<BlokedNumbers> blockedNumbers = mRealm.where(BlokedNumbers.class).findAll();
        ArrayList<String> nums = new ArrayList<>();
        for (BlokedNumbers n : blockedNumbers
                ) {
            nums.add(n.getNumber());
        }
        // Stored numbers carry a leading plus, so the shown text is tested in both stored forms.
        // For example, "501234567" matches "+966501234567", and "966123456" matches "+966123456".
        // A match switches the label to its blocked form.
        if (nums.contains("+966" + mobileTextView.getText().toString()) || nums.contains("+" + mobileTextView.getText().toString())) {
            blockText.setText("تراجع");
        }

        // Starts empty, so if "names" is missing or is not valid JSON the list stays empty and the
        // block action falls back to the name argument.
        namesList = new ArrayList<>();

        try {
            // The names string is parsed as a JSON array and serialised again before it reaches
            // Contact, so malformed input fails here and is only logged.
            JSONArray namesArray = new JSONArray(bundle.getString("names"));
            namesList = Contact.PareseToUsersList(namesArray.toString());
            showNamesList(namesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void showGoogleAd() {
        // Does nothing while the ad is still loading or after it failed to load.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    private void showNamesList(List<Contact> namesList) {
        ListView lv = (ListView) rootView.findViewById(R.id.names);
        // The adapter receives the untrimmed number, while the actions below use the trimmed text.
        lv.setAdapter(new ResultsListAdapter(getActivity(), 0, 0, namesList, mobile));
    }

    private void showServiceAd() {

        try {
            JSONObject ad = new JSONObject(bundle.getString("adInfo"));
            final String adUrl = ad.getString("banner");
            final String theUrl = ad.getString("url");
            new AsyncTask<String, String, Bitmap>() {
                @Override
                protected void onPostExecute(Bitmap bm) {
                    final Dialog dialog = new Dialog(mActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.banner);
                    Button noBtn = (Button) dialog.findViewById(R.id.button1);
                    noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    Button linkBtn = (Button) dialog.findViewById(R.id.button2);
                    if (TextUtils.isEmpty(theUrl)) {
                        linkBtn.setVisibility(View.GONE);
                    }
                    linkBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                Intent browse = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(theUrl));
                                startActivity(browse);
                                dialog.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    ImageView ima = (ImageView) dialog.findViewById(R.id.imageView1);
                    if (bm != null) {
                        ima.setImageBitmap(bm);
                        dialog.show();
                    }

                }

                @Override
                protected Bitmap doInBackground(String... aurl) {

                    InputStream is = null;
                    BufferedInputStream bis = null;

                    try {
                        URLConnection conn = new URL(adUrl)
                                .openConnection();

                        conn.connect();

                        is = conn.getInputStream();

                        bis = new BufferedInputStream(is, 8192);

                        Bitmap bm = BitmapFactory.decodeStream(bis);
                        return bm;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return null;

                }

            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        // The instance must be closed on the same thread that opened it; a new one is opened the
        // next time onCreateView runs.
        mRealm.close();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Unless the arguments turned it off, the interstitial is shown each time the fragment
        // stops, before super.onStop(), and only if it finished loading.
        if (showInterstitalAd)
            showGoogleAd();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // The fade-in is loaded on every click and played on the tapped icon, or on the icon that
        // matches a tapped label.
        Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        switch (view.getId()) {
            case R.id.action_calls:
                view.startAnimation(animation1);
                // Without the CALL_PHONE grant the tap only asks for it, and nothing is dialled;
                // the user taps again once it is granted.
                if (!hasPermissions(getContext(), permision)) {
                    requestPermissionsForActivity(getActivity(), PERMISSION_REQUEST_CODE, permision);
                } else {
                    try {
                        // A text that already starts with 966 only gets a plus, e.g. "966123456"
                        // becomes "tel:+966123456". Otherwise "+966" is prepended, e.g.
                        // "501234567" becomes "tel:+966501234567". ACTION_DIAL opens the dialer
                        // with the number filled in and does not place the call.
                        if (mobileTextView.getText().toString().startsWith("966")) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + "+" + mobileTextView.getText().toString()));
                            startActivity(callIntent);
                        } else {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + "+966" + mobileTextView.getText().toString()));
                            startActivity(callIntent);
                        }

                    } catch (ActivityNotFoundException ex) {
                        // Reached only when no app on the device handles ACTION_DIAL; the
                        // exception message is added to the toast.
                        Toast.makeText(getContext(), "Error in your phone call" + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Same dial logic as action_calls, started from the label.
            case R.id.call_name:
                actionCall.startAnimation(animation1);
                if (!hasPermissions(getContext(), permision)) {
                    requestPermissionsForActivity(getActivity(), PERMISSION_REQUEST_CODE, permision);
                } else {
                    try {
                        if (mobileTextView.getText().toString().startsWith("966")) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + "+" + mobileTextView.getText().toString()));
                            startActivity(callIntent);
                        } else {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + "+966" + mobileTextView.getText().toString()));
                            startActivity(callIntent);
                        }

                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getContext(), "Error in your phone call" + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Opens a chat through the api.whatsapp.com send link, limited to the com.whatsapp
            // package.
            case R.id.action_whatsapp:
                view.startAnimation(animation1);
                PackageManager packageManager = getContext().getPackageManager();
                Intent i = new Intent(Intent.ACTION_VIEW);

                try {

                    // A text with the 966 prefix, with or without a plus, is used as it stands;
                    // any other gets 966 in front, e.g. "501234567" becomes phone=966501234567.
                    // Encoding the empty string yields an empty text parameter.
                    if (mobileTextView.getText().toString().startsWith("+966") || mobileTextView.getText().toString().startsWith("966")) {
                        String url = "https://api.whatsapp.com/send?phone=" + mobileTextView.getText().toString() + "&text=" + URLEncoder.encode("", "UTF-8");
                        i.setPackage("com.whatsapp");
                        i.setData(Uri.parse(url));
                        // resolveActivity returns null when no installed activity in that package
                        // handles the link, and in that case the tap does nothing.
                        if (i.resolveActivity(packageManager) != null) {
                            getContext().startActivity(i);

                        }
                    } else {
                        String url = "https://api.whatsapp.com/send?phone=" + "966" + mobileTextView.getText().toString() + "&text=" + URLEncoder.encode("", "UTF-8");
                        i.setPackage("com.whatsapp");
                        i.setData(Uri.parse(url));
                        if (i.resolveActivity(packageManager) != null) {
                            getContext().startActivity(i);

                        }

                    }
                } catch (Exception e) {
                    // Also catches UnsupportedEncodingException, which URLEncoder.encode declares.
                    e.printStackTrace();
                }
                break;
            // Same WhatsApp logic as action_whatsapp, started from the label.
            case R.id.whats_name:
                actionWhatsapp.startAnimation(animation1);
                PackageManager packageManager1 = getContext().getPackageManager();
                Intent i1 = new Intent(Intent.ACTION_VIEW);

                try {

                    if (mobileTextView.getText().toString().startsWith("+966") || mobileTextView.getText().toString().startsWith("966")) {
                        String url = "https://api.whatsapp.com/send?phone=" + mobileTextView.getText().toString() + "&text=" + URLEncoder.encode("", "UTF-8");
                        i1.setPackage("com.whatsapp");
                        i1.setData(Uri.parse(url));
                        if (i1.resolveActivity(packageManager1) != null) {
                            getContext().startActivity(i1);

                        }
                    } else {
                        String url = "https://api.whatsapp.com/send?phone=" + "966" + mobileTextView.getText().toString() + "&text=" + URLEncoder.encode("", "UTF-8");
                        i1.setPackage("com.whatsapp");
                        i1.setData(Uri.parse(url));
                        if (i1.resolveActivity(packageManager1) != null) {
                            getContext().startActivity(i1);

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_block:
                view.startAnimation(animation1);
                // A transaction that is already open is reused rather than begun again, since
                // beginTransaction cannot be nested. Both branches below commit it.
                if (!mRealm.isInTransaction()) {
                    mRealm.beginTransaction();
                }
                // The block action runs only when the label shows its unblocked form; any other
                // label text takes the unblock branch.
                if (blockText.getText().toString().equals("حظر")) {
                    BlokedNumbers blocknum = mRealm.createObject(BlokedNumbers.class);
                    // The number is stored with a leading plus: "966123456" becomes "+966123456",
                    // "012345678" loses its first zero and becomes "+96612345678", and "501234567"
                    // becomes "+966501234567".
                    if (mobileTextView.getText().toString().startsWith("966")) {
                        blocknum.setNumber("+" + mobileTextView.getText().toString());
                    } else if (mobileTextView.getText().toString().startsWith("0")) {
                        blocknum.setNumber("+966" + mobileTextView.getText().toString().replaceFirst("0", ""));
                    } else {
                        blocknum.setNumber("+966" + mobileTextView.getText().toString());
                    }
                    // The first contact's name is stored with the number, or the result's name
                    // when no names were found.
                    blocknum.setName(namesList.isEmpty() ? name : namesList.get(0).name);
                    // The commit comes before the label change, so the label only switches once
                    // the record has been written.
                    mRealm.commitTransaction();
                    blockText.setText("تراجع");
                } else {
                    blockText.setText("حظر");
                    // Records are matched in the form the block action stores for the shown text.
                    // Deletion runs from the last index down, so removing an entry never shifts the
                    // indices still to be visited.
                    RealmResults<BlokedNumbers> results = mRealm.where(BlokedNumbers.class).equalTo("number", mobileTextView.getText().toString().startsWith("966") ? "+" + mobileTextView.getText().toString() : "+966" + mobileTextView.getText().toString().replaceFirst("^0", "")).findAll();
                    if (!results.isEmpty()) {
                        for (int index = results.size() - 1; index >= 0; index--) {
                            results.get(index).deleteFromRealm();
                        }
                    }
                    // The commit runs even when nothing matched, which closes the transaction
                    // begun above.
                    mRealm.commitTransaction();

                }
                break;
            // Same block and unblock logic as action_block, started from the label and working on
            // the same label state.
            case R.id.block_name:
                actionBlock.startAnimation(animation1);

                 if (!mRealm.isInTransaction()) {
                    mRealm.beginTransaction();
                }
                if (blockText.getText().toString().equals("حظر")) {
                    BlokedNumbers blocknum = mRealm.createObject(BlokedNumbers.class);
                    if (mobileTextView.getText().toString().startsWith("966")) {
                        blocknum.setNumber("+" + mobileTextView.getText().toString());
                    } else if (mobileTextView.getText().toString().startsWith("0")) {
                        blocknum.setNumber("+966" + mobileTextView.getText().toString().replaceFirst("0", ""));
                    } else {
                        blocknum.setNumber("+966" + mobileTextView.getText().toString());
                    }
                    blocknum.setName(namesList.isEmpty() ? name : namesList.get(0).name);
                    mRealm.commitTransaction();
                    blockText.setText("تراجع");
                } else {
                    blockText.setText("حظر");
                    RealmResults<BlokedNumbers> results = mRealm.where(BlokedNumbers.class).equalTo("number", mobileTextView.getText().toString().startsWith("966") ? "+" + mobileTextView.getText().toString() : "+966" + mobileTextView.getText().toString().replaceFirst("^0", "")).findAll();
                    if (!results.isEmpty()) {
                        for (int index = results.size() - 1; index >= 0; index--) {
                            results.get(index).deleteFromRealm();
                        }
                    }
                    mRealm.commitTransaction();

                }
                break;
            case R.id.action_message:
                view.startAnimation(animation1);

                // The "vnd.android-dir/mms-sms" type with "address" and "sms_body" extras opens a
                // messaging app with the recipient filled in and an empty body.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setType("vnd.android-dir/mms-sms");
                // "+966" is put before the shown text as it stands, e.g. "501234567" gives
                // "+966501234567".
                smsIntent.putExtra("address", "+966" + mobileTextView.getText().toString());
                smsIntent.putExtra("sms_body", "");
                try {
                    startActivity(smsIntent);
                } catch (Exception e) {
                    // no messaging app available; ignore
                }
                break;
            // Same message logic as action_message, started from the label.
            case R.id.message_name:
                actionMessage.startAnimation(animation1);
                Intent smsIntent2 = new Intent(Intent.ACTION_VIEW);
                smsIntent2.setType("vnd.android-dir/mms-sms");
                smsIntent2.putExtra("address", "+966" + mobileTextView.getText().toString());
                smsIntent2.putExtra("sms_body", "");
                try {
                    startActivity(smsIntent2);
                } catch (Exception e) {
                    // no messaging app available; ignore
                }
                break;
            case R.id.action_add:
                view.startAnimation(animation1);
                // The number is normalised as the block action does, except that a text with a
                // plus-966 prefix passes unchanged. For example, "012345678" becomes
                // "+96612345678".
                if (mobileTextView.getText().toString().startsWith("966") || mobileTextView.getText().toString().startsWith("+966")) {
                    addAsContactConfirmed(getContext(), mobileTextView.getText().toString());
                } else if (mobileTextView.getText().toString().startsWith("0")) {
                    addAsContactConfirmed(getContext(), "+966" + mobileTextView.getText().toString().replaceFirst("0", ""));
                } else {
                    addAsContactConfirmed(getContext(), "+966" + mobileTextView.getText().toString());
                }
                break;
            // Same add-contact logic as action_add, started from the label.
            case R.id.add_name:
                actionAdd.startAnimation(animation1);
                if (mobileTextView.getText().toString().startsWith("966") || mobileTextView.getText().toString().startsWith("+966")) {
                    addAsContactConfirmed(getContext(), mobileTextView.getText().toString());
                } else if (mobileTextView.getText().toString().startsWith("0")) {
                    addAsContactConfirmed(getContext(), "+966" + mobileTextView.getText().toString().replaceFirst("0", ""));
                } else {
                    addAsContactConfirmed(getContext(), "+966" + mobileTextView.getText().toString());

                }
            default:
                break;


        }
    }

    /**
     * Passed to ActivityCompat.requestPermissions, so the activity receives it in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Only CALL_PHONE is checked, and only before the dial actions.
     */
    String[] permision = {Manifest.permission.CALL_PHONE};

    /**
     * Returns false at the first permission that is not granted. On API 22 and lower the SDK test
     * fails first, so checkSelfPermission is never called and the result is true. An empty list
     * also returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermissions(Context context, @NonNull String... permissions) {
        for (String permission : permissions)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        return true;
    }

    /**
     * On API 22 and lower, permissions are granted at install time, so no request is made. On
     * newer versions the system shows its dialog and reports the result to the activity
     * asynchronously.
     */
    public static void requestPermissionsForActivity(Activity activity, int permission_request_code, String[] permision) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            ActivityCompat.requestPermissions(activity, permision, permission_request_code);
        }

    }

    /**
     * Opens the system insert-contact screen with the phone field filled in, leaving the user to
     * complete and save it. The given context must be able to start an activity, and a missing
     * handler is not caught here.
     */
    public static void addAsContactConfirmed(Context context, String mobileNumber) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobileNumber);
        context.startActivity(intent);

    }
}
