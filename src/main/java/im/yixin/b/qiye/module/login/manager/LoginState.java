/*
 * Holds the values gathered during a login in progress, in one shared instance created on first
 * use. saveLoginInfo reads accountType and bizType from it. reset puts every field back to its
 * initial value; it is called after NIM login succeeds and during logout cleanup.
 */
package im.yixin.b.qiye.module.login.manager;

import im.yixin.b.qiye.module.login.model.AuthUserModel;

/**
 * 登录过程中的保留状态，不是持久稳定的状态
 */
public final class LoginState {
	public String account;
	public String password;
	public String nimToken;
	public String sessionKey;

	public AuthUserModel user;

	public int loginType = 1;
	/**
	 * -1 means no business type is set; saveLoginInfo treats only 2 as business.
	 */
	public int bizType = -1;
	public int companyId = -1;
	public int status = 0;
	public int accountType = 1;
	/** 验证账号时服务器给出的是否需要绑定 */
	public int needBind = 0;
	/** 企业登录时服务器给出的姓名 */
	public String userName;

	public static LoginState getInstance() {
		if (instance == null) {
			instance = new LoginState();
		}
		return instance;
	}

	public final void reset() {
		sessionKey = null;
		account = null;
		password = null;
		status = 0;
		bizType = -1;
		companyId = -1;
		nimToken = null;
		user = null;
		loginType = 1;
		accountType = 1;
		needBind = 0;
		userName = null;
	}

	private static LoginState instance;
}
