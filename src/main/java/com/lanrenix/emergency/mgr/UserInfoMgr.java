/*
 * Binds BaseMgr to UserInfoBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.UserInfoBean;

public class UserInfoMgr extends BaseMgr<UserInfoBean> {

	public UserInfoMgr(Context ctx) {
		super(ctx);
	}

}
