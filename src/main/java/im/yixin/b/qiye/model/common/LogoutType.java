/*
 * Int constants naming the reasons a logout happened, numbered 0 through 11, plus DEF as a
 * separate default value.
 */
package im.yixin.b.qiye.model.common;

/**
 *
 * 退出时候原因
 *
 */
public interface LogoutType {

    int TYPE_UPDATE_PW = 0;

    int TYPE_ERROR_KEY2 = 1;

    int TYPE_DELETED = 2;

    int TYPE_ERROR_PW = 3;

    int TYPE_KICKOUT_BY_OTHER_CLIENT = 4;

    int TYPE_UPDATE_PW_FOR_TEST_MGR = 5;

    int TYPE_DISMISS_ENTERPRISE = 6;

    int TYPE_CLOSE_ENTERPRISE = 7;

    int TYPE_DISABLE = 8;

    int TYPE_REMOVE_MOBILE = 9;

    int TYPE_NORMOL = 10;

    int TYPE_REMOVE_MOBILE_ON_OTHER_CLIENT = 11;

    /**
     * Negative, so it cannot collide with any of the reason codes above.
     */
    int DEF = - 1;
}
