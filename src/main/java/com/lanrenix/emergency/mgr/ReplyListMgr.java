/*
 * Binds BaseMgr to ReplyItemBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.ReplyItemBean;

public class ReplyListMgr extends BaseMgr<ReplyItemBean> {

	public ReplyListMgr(Context ctx) {
		super(ctx);
	}

}
