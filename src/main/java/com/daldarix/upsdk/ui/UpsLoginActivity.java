/*
 * Signs a user in with a phone number and password, and links to the password reset screen and a
 * help page. The login button checks the input, shows a loading dialog and sends the request
 * through UpsHttpManager. The reply reaches LoginHandler, which first closes that dialog and then
 * either stores the returned ids, opens the main screen and sets up the task SDKs, or shows an
 * error. loadingDialog therefore has to be set before any request is sent. When the cached
 * "user_binded" flag is 0, a BinderDialog is shown as soon as the screen opens.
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
import com.daldarix.upsdk.tasks.MyTaskManager;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.view.BinderDialog;
import com.daldarix.upsdk.utils.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class UpsLoginActivity extends Activity {

	EditText phoneEdit, passwordEdit;
	/**
	 * Created again for each login attempt and dismissed by LoginHandler on every reply.
	 */
	Dialog loadingDialog;
	BinderDialog binderDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ups_activity_login);
		TextView titleView = (TextView) findViewById(R.id.ups_tv_head_title);
		titleView.setText(getString(R.string.ups_title_login));
		findViewById(R.id.ups_tv_head_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phoneEdit = (EditText) findViewById(R.id.ups_et_login_phone);
		passwordEdit = (EditText) findViewById(R.id.ups_et_login_password);
		findViewById(R.id.ups_tv_login_forget).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UpsLoginActivity.this,UpsPasswordActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.ups_tv_login_onekey_register).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UpsLoginActivity.this, UpsBrowserActivity.class);
				intent.putExtra("title", getString(R.string.ups_title_question));
				intent.putExtra("url", "http://www.app-host.example/user/login/help");
				startActivity(intent);
			}
		});
		findViewById(R.id.ups_btn_login_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				// An empty phone or an empty password both lead to the phone-empty message. The
				// phone format is checked only once both fields are filled.
				if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
					if (!TextStringUtils.isPhoneNumber(phone)) {
						Toast.makeText(UpsLoginActivity.this, getString(R.string.ups_login_phone_right), Toast.LENGTH_SHORT).show();
					} else {
						// The dialog has to exist before the request is sent, because LoginHandler
						// dismisses it without a null check.
						loadingDialog = LoadingDialog.createLoadingDialog(UpsLoginActivity.this, getString(R.string.ups_login_loading));
						loadingDialog.show();
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("phone", phone);
						params.put("password", password);
						// The reply is posted to loginHandler, which was created when the activity
						// was built, so it is never null here.
						UpsHttpRunnableTask task = new UpsHttpRunnableTask(UpsLoginActivity.this, "http://api.app-host.example/user/login", params,
								loginHandler);
						UpsHttpManager.getInstance(UpsLoginActivity.this).execute(task);
					}
				} else {
					Toast.makeText(UpsLoginActivity.this, getString(R.string.ups_login_phone_empty), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Defaults to -1 when nothing is cached. Only a stored 0 shows the dialog, while 1 or a
		// missing value skip it.
		int userBinded = Proxy_Common_CacheManager.getInt(UpsLoginActivity.this, "user_binded", -1);
		if (userBinded == 0) {
			// The listener given here closes both the dialog and the login screen.
			binderDialog = new BinderDialog(UpsLoginActivity.this, new OnClickListener() {
				@Override
				public void onClick(View view) {
					binderDialog.dismiss();
					finish();
				}
			}, R.style.ups_exit_dialog, getString(R.string.ups_dialog_login_body), "暂不切换", "我要切换");
			binderDialog.show();
		}
	}

	/**
	 * Built during construction on the main thread, so the Handler is tied to the main looper and
	 * its messages are handled on the UI thread.
	 */
	LoginHandler loginHandler = new LoginHandler();

	class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so the dialog closes for every reply code, including the
			// ones that are ignored.
			loadingDialog.dismiss();
			switch (msg.what) {
			case 200:
				try {
					JSONObject result = new JSONObject(msg.obj.toString());
					int code = result.optInt("code");
					JSONObject data = result.optJSONObject("data");
					if (code == 0 && data != null) {
						String uid = data.optString("uid");
						String userId = data.optString("user_id");
						// Both ids are saved only when uid is non-empty. If uid is present,
						// user_id is saved even when it is empty.
						if (!TextStringUtils.isEmpty(uid)) {
							Proxy_Common_CacheManager.saveString(UpsLoginActivity.this, "ups_uid", uid);
							Proxy_Common_CacheManager.saveString(UpsLoginActivity.this, "ups_user_id", userId);
						}
						// The main screen opens on success even if no uid was saved. Type 3001 and
						// the clear-top and new-task flags replace the screens above it.
						Intent intent = new Intent(UpsLoginActivity.this, UpsMainActivity.class);
						intent.putExtra("ups_main_type", 3001);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						// The task SDKs are set up after the main screen starts, now that the
						// login ids may be in the cache.
						MyTaskManager.getInstance(UpsLoginActivity.this).initSdks();
						Toast.makeText(UpsLoginActivity.this, getString(R.string.ups_login_succeed), Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Covers both a non-zero code and a 0 code without data. The server's
						// err.msg is used when present, otherwise a generic network message.
						JSONObject error = result.optJSONObject("err");
						String errorText = error == null ? getString(R.string.ups_net_data_exception) : error.optString("msg");
						Toast.makeText(UpsLoginActivity.this, errorText, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
				}
				// a malformed response falls through to the error toast
			case 100:
				// Code 100 and JSON that cannot be parsed both end in the generic network error
				// toast.
				Toast.makeText(UpsLoginActivity.this, getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
				break;
			// Any other code is ignored, apart from the dialog already being closed.
			default:
				break;
			}
		}
	}
}
