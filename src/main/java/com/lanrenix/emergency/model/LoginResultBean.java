package com.lanrenix.emergency.model;

/**
 * The answer to loginOn.do: the logged-in user comes with a success.
 */
public class LoginResultBean extends RegResultBean {
	private Appuser appuser;

	public Appuser getAppuser() {
		return appuser;
	}

	public void setAppuser(Appuser appuser) {
		this.appuser = appuser;
	}
}
