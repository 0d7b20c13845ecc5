/*
 * Binds BaseMgr to LoginResultBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.LoginResultBean;

public class LoginResultMgr extends BaseMgr<LoginResultBean> {

	public LoginResultMgr(Context ctx) {
		super(ctx);
	}

}
