/*
 * Binds BaseMgr to HelperItemBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.HelperItemBean;

public class HelperListMgr extends BaseMgr<HelperItemBean> {

	public HelperListMgr(Context ctx) {
		super(ctx);
	}

}
