/*
 * Binds BaseMgr to AlarmItemBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.AlarmItemBean;

public class AlarmListMgr extends BaseMgr<AlarmItemBean> {

	public AlarmListMgr(Context ctx) {
		super(ctx);
	}

}
