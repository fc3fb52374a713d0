/*
 * Lets the user suggest a name for one listed contact and send it, with a message, to a report
 * service. onCreate reads the contact's name and id from the intent extras and the user id from
 * the "numberBook" preferences, then wires the buttons. The send click validates both fields,
 * posts them as body parameters through PostTask, and shows a spinner that cannot be cancelled
 * until a callback returns. On success the activity closes; a refusal or an unreadable reply is
 * shown in errorMsgTv, which is hidden before each send and whenever either field gains or loses
 * focus.
 */
package net.dalrolix.world.numberbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.evdavex.rest.request.PostTask;
import net.evdavex.rest.request.RestTaskCallback;
import net.evdavex.rest.request.ServiceParameter;
import net.evdavex.rest.request.ServiceParameter.ServiceType;
import net.evdavex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportNameActivity extends Activity implements View.OnFocusChangeListener {

	SharedPreferences pref;
	/**
	 * Stays 0 until onCreate reads "user_id"; if that preference is missing, 0 is sent to the
	 * service.
	 */
	int userId = 0;
	TextView headerTextView;
	TextView reportMsgTextView;
	TextView errorMsgTv;
	AdView adView;
	String mobile;
	Button cancelButton;
	Button sendButtton;
	EditText messageEditText;
	EditText nameEditText;
	Context context;
	/**
	 * Name and id of the listed contact being reported, as passed by the caller; the name the user
	 * types is sent as a separate field.
	 */
	String reportedName = "";
	String reportedContactId = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_reportname);
		Utils.changeStatusBar(this);
		headerTextView = (TextView) findViewById(R.id.HeaderTitle);
		reportMsgTextView = (TextView) findViewById(R.id.ReportMessageHint);
		errorMsgTv = (TextView) findViewById(R.id.appmsg);
		messageEditText = (EditText) findViewById(R.id.editText1);
		messageEditText.setOnFocusChangeListener(this);
		cancelButton = (Button) findViewById(R.id.CancelBtn);
		sendButtton = (Button) findViewById(R.id.SendBtn);
		nameEditText = (EditText) findViewById(R.id.editText2);
		nameEditText.setOnFocusChangeListener(this);
		// The caller must supply extras: getExtras returns null when there are none, and the next
		// line would then throw.
		Bundle bundle = getIntent().getExtras();
		reportedName = bundle.getString("contact_name");
		reportedContactId = bundle.getString("contact_id");
		// get admob banner view
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice("D68A4A99B4D98631844CC6CA166EBE66")
	    .addTestDevice("88A592334698054109F4815805551353")
	    .addTestDevice("2162DE1B8D3C7FF93D7DDD34727D8CB5")
	    .addTestDevice("F2F8BBA3A4952FBFAC3A61A9124F8755")
	    .addTestDevice("A3D4333C6FD684CB3F2753B6CA917D13")
        .build();
		 // A failed ad load is printed and swallowed, so the form still works without a banner.
		 try{
			 adView.loadAd(adRequest);
			 }catch(Exception e){
			 e.printStackTrace();
			 }
		pref = getSharedPreferences("numberBook", MODE_PRIVATE);
		userId = pref.getInt("user_id", 0);
		// Application context for the messages shown from the request callbacks, including the
		// success message shown just before finish().
		context = getApplicationContext();
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sendButtton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nameToReport = nameEditText.getText().toString();
				String userMessage = messageEditText.getText().toString();

				// Sending needs both fields non-empty; otherwise the else branch marks each empty
				// field on its own, so both errors can show together.
				if (!TextUtils.isEmpty(nameToReport) && !TextUtils.isEmpty(userMessage)) {

					// The name is checked first, so a bad name reports only the name error even
					// when the message is also blank.
					if (!isValidFullName(nameToReport)) {

						nameEditText.setError(getString(R.string.enter_right_name));

						nameToReport.replace("!@#$%^&*()!.+-~/'\"", "");

						return;
					}
					// A message of spaces alone counts as empty; any other text is accepted.
					if (TextUtils.isEmpty(userMessage.trim())) {

						messageEditText.setError(getString(R.string.enter_report_msg));

						nameToReport.replace("!@#$%^&*()!.+-~/'\"", "");

						return;
					}
					// The message is read again from the field without trimming, so surrounding
					// spaces are sent as typed.
					List<ServiceParameter> parameters = new ArrayList<ServiceParameter>();
					parameters.add(new ServiceParameter(ServiceType.BODY, "user_id_dd", userId));
					parameters.add(new ServiceParameter(ServiceType.BODY, "api_key_qw", "YOUR_API_KEY"));
					parameters.add(new ServiceParameter(ServiceType.BODY, "contact_name_lk", reportedName));
					parameters.add(new ServiceParameter(ServiceType.BODY, "contact_id_ei", reportedContactId));
					parameters.add(new ServiceParameter(ServiceType.BODY, "name_lf", nameToReport));
					parameters.add(new ServiceParameter(ServiceType.BODY, "user_message_dg", messageEditText.getText().toString()));

					final ProgressDialog progress = new ProgressDialog(ReportNameActivity.this);
					progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progress.setMessage(getString(R.string.sending_request));
					// The dialog cannot be dismissed while the request runs. Both callbacks dismiss
					// it.
					progress.setCancelable(false);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.show();

					errorMsgTv
							.setVisibility(View.GONE);
					PostTask sendReturnPostTask = new PostTask(
							"https://www.reports.example/api/v2/AddContactReport.php",
							ReportNameActivity.this, new RestTaskCallback() {
								@Override
								public void onTaskNotComplete() {
									// On a transport failure only a generic message is shown and
									// the form keeps its text, so the user can tap send again.
									progress.dismiss();
									Utils.showErrorMsg(context, getString(R.string.error_during_send_request));
								}

								@Override
								public void onTaskComplete(String response) {
									progress.dismiss();
									try {
										JSONObject res = new JSONObject(response);
										boolean isSuccess = res.getBoolean("success");
										if(isSuccess){
											Utils.showErrorMsg(context,getString(R.string.send_report_successfull));
											ReportNameActivity.this.finish();
										}else{
											errorMsgTv.setVisibility(View.VISIBLE);
											errorMsgTv.setText(res.getString("message"));
										}
									} catch (JSONException e) {
										errorMsgTv.setVisibility(View.VISIBLE);
										errorMsgTv.setText(getString(R.string.unexepected_response));
										e.printStackTrace();
									}
								}
							});
					// Runs the post in the background; the click handler returns at once, and the
					// blocking dialog stops a second send.
					sendReturnPostTask.execute(parameters);

				} else {
					if (TextUtils.isEmpty(nameToReport)) {
						nameEditText.setError(getString(R.string.enter_right_name));
					}
					if (TextUtils.isEmpty(userMessage)) {
						messageEditText.setError(getString(R.string.enter_report_msg));
					}

				}
			}
		});
	}

	/**
	 * Accepts 2 to 80 characters, each a Unicode letter or a space: "Sara Ali" passes, while "S",
	 * "Sara2" and "Jean-Luc" fail.
	 */
	private static final String USERNAME_PATTERN = "^[\\p{L} ]{2,80}$";
	private boolean isValidFullName(String username) {
		Pattern pattern = Pattern.compile(USERNAME_PATTERN);
		return pattern.matcher(username).matches();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
		errorMsgTv.setVisibility(View.GONE);
	}
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		errorMsgTv.setVisibility(View.GONE);
	}
}
