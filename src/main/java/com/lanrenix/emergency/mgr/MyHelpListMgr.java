/*
 * Binds BaseMgr to MyHelpItemBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.MyHelpItemBean;

public class MyHelpListMgr extends BaseMgr<MyHelpItemBean> {

	public MyHelpListMgr(Context ctx) {
		super(ctx);
	}

}
