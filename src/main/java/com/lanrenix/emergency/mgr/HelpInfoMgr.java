/*
 * Binds BaseMgr to HelpInfoBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.HelpInfoBean;

public class HelpInfoMgr extends BaseMgr<HelpInfoBean> {

	public HelpInfoMgr(Context ctx) {
		super(ctx);
	}

}
