/*
 * Resets the password for a phone number in two steps: request a captcha, then submit the phone,
 * captcha and new password. Each button checks its fields, shows a new loading dialog and sends a
 * request through UpsHttpManager to its own Handler. Each handler dismisses the current
 * loadingDialog before looking at the reply, so the dialog field has to be set before every
 * request. A successful change opens the main screen and clears the screens above it.
 */
package com.daldarix.upsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.UpsMainActivity;
import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.utils.CaptchasDownTimer;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class UpsPasswordActivity extends Activity {

	EditText phoneEdit, captchasEdit, newPasswordEdit;
	TextView captchasView;
	Dialog loadingDialog;
	/**
	 * Created on the first captcha request and reused after that, so later taps restart the same
	 * countdown on captchasView.
	 */
	CaptchasDownTimer captchasTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ups_activity_password);
		TextView titleView = (TextView) findViewById(R.id.ups_tv_head_title);
		titleView.setText(getString(R.string.ups_title_password));
		findViewById(R.id.ups_tv_head_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		phoneEdit = (EditText) findViewById(R.id.ups_et_password_phone);
		captchasEdit = (EditText) findViewById(R.id.ups_et_password_captchas);
		newPasswordEdit = (EditText) findViewById(R.id.ups_et_password_newpass);
		captchasView = (TextView) findViewById(R.id.ups_tv_password_capthas);
		captchasView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString();
				// Captcha requests need a non-empty phone in a valid format, and each failure has
				// its own message.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(UpsPasswordActivity.this, getString(R.string.ups_password_phone_empty), Toast.LENGTH_SHORT).show();
				} else if (!TextStringUtils.isPhoneNumber(phone)) {
					Toast.makeText(UpsPasswordActivity.this, getString(R.string.ups_password_phone_right), Toast.LENGTH_SHORT).show();
				} else {
					loadingDialog = LoadingDialog.createLoadingDialog(UpsPasswordActivity.this, getString(R.string.ups_password_captching));
					loadingDialog.show();
					if (captchasTimer == null) {
						captchasTimer = new CaptchasDownTimer(captchasView);
					}
					// The countdown starts as soon as the request is sent, before any reply
					// arrives, so a failed request still starts it.
					captchasTimer.start();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					// The reply goes to captchasHandler, which closes the loading dialog created
					// just above.
					UpsHttpRunnableTask task = new UpsHttpRunnableTask(UpsPasswordActivity.this, "http://api.app-host.example/user/captchas", params, captchasHandler);
					UpsHttpManager.getInstance(UpsPasswordActivity.this).execute(task);
				}
			}
		});
		findViewById(R.id.ups_btn_password_login).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString();
				String password = newPasswordEdit.getText().toString();
				String captchas = captchasEdit.getText().toString();

				// The checks run in order (phone empty, phone format, password, captcha) and only
				// the first one that fails shows its message.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(UpsPasswordActivity.this, getString(R.string.ups_password_phone_empty), Toast.LENGTH_SHORT).show();
				} else if (!TextStringUtils.isPhoneNumber(phone)) {
					Toast.makeText(UpsPasswordActivity.this, getString(R.string.ups_password_phone_right), Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(UpsPasswordActivity.this, getString(R.string.ups_password_pass_empty), Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(captchas)) {
					Toast.makeText(UpsPasswordActivity.this, getString(R.string.ups_password_captchas_empty), Toast.LENGTH_SHORT).show();
				} else {
					loadingDialog = LoadingDialog.createLoadingDialog(UpsPasswordActivity.this, getString(R.string.ups_password_logining));
					loadingDialog.show();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					params.put("password", password);
					params.put("captchas", captchas);
					// The reply goes to changeLoginHandler. The same loadingDialog field is
					// reused, so it refers to the most recently shown dialog.
					UpsHttpRunnableTask task = new UpsHttpRunnableTask(UpsPasswordActivity.this, "http://api.app-host.example/user/change/login", params, changeLoginHandler);
					UpsHttpManager.getInstance(UpsPasswordActivity.this).execute(task);
				}
			}
		});
	}

	CaptchasHandler captchasHandler = new CaptchasHandler();

	/**
	 * Closes the dialog on every reply. Only a reply that parses with code 0 ends silently.
	 */
	class CaptchasHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case 200:
				try {
					JSONObject result = new JSONObject(msg.obj.toString());
					// A successful captcha request shows nothing, because the countdown started on
					// the tap is the only feedback.
					if (result.optInt("code") == 0) {
						result.optJSONObject("data");
						break;
					}
				} catch (JSONException e) {
				}
				// a malformed or rejected response falls through to the error toast
			case 100:
				Toast.makeText(UpsPasswordActivity.this, getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	ChangeLoginHandler changeLoginHandler = new ChangeLoginHandler();

	class ChangeLoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case 200:
				try {
					JSONObject result = new JSONObject(msg.obj.toString());
					// Any code other than 0 shows the generic error and does not navigate.
					if (result.optInt("code") != 0) {
						Toast.makeText(UpsPasswordActivity.this, getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
						break;
					}
					result.optJSONObject("data");

					// Unlike the login screen, no ids are saved and no main-screen type extra is
					// passed. The flags clear the screens above the main one.
					Intent intent = new Intent(UpsPasswordActivity.this, UpsMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					break;
				} catch (JSONException e) {
					// JSON that cannot be parsed shows the same generic error as a rejected code.
					Toast.makeText(UpsPasswordActivity.this, getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
				}
				break;
			case 100:
				// For code 100 this handler shows msg.obj's own text rather than the generic
				// message, so obj must not be null here.
				String error = msg.obj.toString();
				Toast.makeText(UpsPasswordActivity.this, error, Toast.LENGTH_SHORT).show();
				break;
			// Other codes do nothing beyond closing the dialog.
			default:
			}
		}
	}
}
