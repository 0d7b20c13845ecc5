/*
 * Binds BaseMgr to RegResultBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.RegResultBean;

public class RegResultMgr extends BaseMgr<RegResultBean> {

	public RegResultMgr(Context ctx) {
		super(ctx);
	}

}
