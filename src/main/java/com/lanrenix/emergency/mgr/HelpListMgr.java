/*
 * Binds BaseMgr to HelpItemBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.HelpItemBean;

public class HelpListMgr extends BaseMgr<HelpItemBean> {

	public HelpListMgr(Context ctx) {
		super(ctx);
	}

}
