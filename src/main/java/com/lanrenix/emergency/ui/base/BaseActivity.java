/*
 * Gives every screen shared helpers: short or timed toasts, one progress dialog at a time, and
 * starting an activity with optional extras. It also holds a context that is set in onCreate and a
 * log tag named after the concrete subclass.
 */
package com.lanrenix.emergency.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Base of every activity: toasts, the progress dialog and opening other activities. Subclasses
 * are click listeners and call super.onClick.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Simple name of the runtime subclass, for example "SendLocationActivity".
	 */
	protected final String TAG = getClass().getSimpleName();
	/**
	 * Null until onCreate runs.
	 */
	protected Context mContext;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	public void onClick(View v) {
	}

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	/**
	 * Any dialog already open is dismissed first, so the field never loses track of a shown
	 * dialog. The last two arguments make the dialog indeterminate and cancelable.
	 */
	public void showProgressDialog(String msg) {
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(this, null, msg, true, true);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next check starts from null.
		progressDialog = null;
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// With a null bundle the intent carries no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Closing the dialog before the window goes away keeps it from outliving the activity.
		dismissProgressDialog();
		super.onDestroy();
	}
}
