/*
 * Binds BaseMgr to ContactItemBean, passing the Context straight to its constructor.
 */
package com.lanrenix.emergency.mgr;

import android.content.Context;

import com.lanrenix.emergency.model.ContactItemBean;

public class ContactsListMgr extends BaseMgr<ContactItemBean> {

	public ContactsListMgr(Context ctx) {
		super(ctx);
	}

}
