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
	public int bizType = -1;
	public int companyId = -1;
	public int status = 0;
	public int accountType = 1;

	public static LoginState getInstance() {
		if (instance == null) {
			instance = new LoginState();
		}
		return instance;
	}

	/**
	 * Restores the same defaults as the field initializers; keep the two in step when adding
	 * fields.
	 */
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
	}

	private static LoginState instance;
}
