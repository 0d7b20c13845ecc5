/*
 * Binds BaseMgr to MyEmergencyItemBean, passing the given Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.MyEmergencyItemBean;

public class MyEmergencyListMgr extends BaseMgr<MyEmergencyItemBean> {

	public MyEmergencyListMgr(Context ctx) {
		super(ctx);
	}

}
