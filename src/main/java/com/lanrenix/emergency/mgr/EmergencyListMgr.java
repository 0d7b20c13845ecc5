/*
 * Binds BaseMgr to EmergencyItemBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.EmergencyItemBean;

public class EmergencyListMgr extends BaseMgr<EmergencyItemBean> {

	public EmergencyListMgr(Context ctx) {
		super(ctx);
	}

}
