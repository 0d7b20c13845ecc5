/*
 * Binds BaseMgr to UploadResultBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.UploadResultBean;

public class UploadResultMgr extends BaseMgr<UploadResultBean> {

	public UploadResultMgr(Context ctx) {
		super(ctx);
	}

}
