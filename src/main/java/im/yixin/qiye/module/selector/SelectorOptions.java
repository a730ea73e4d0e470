/*
 * Serializable settings for the contact selector, read by SelectorRequestHelper and
 * SelectorResultCache. mode picks the submit path (100, 101, 103 or 105 in submitSelection).
 * teamId names the team used by the add-member and add-admin checks. contactType 65543 makes
 * department expansion build number-carrying contacts. Each of the three filters removes the items
 * it matches. By default minCount is 1 and maxCount is Integer.MAX_VALUE, so there is no upper
 * limit. Every object placed in resultHandler, extra or customization must itself be serializable
 * for the options to serialize.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.module.contact.ContactsCustomization;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系人选择器的配置项
 */
public final class SelectorOptions implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3042592359050086420L;

    /**
     * 联系人类型
     */
    public int contactType = 65540;

    /**
     * 群ID
     */
    public String teamId = null;

    /**
     * 是否是多选模式
     */
    public boolean multiSelect = false;

    /**
     * 标题
     */
    public String title = "联系人选择器";

    /**
     * 是否需要显示搜索bar
     */
    public boolean showSearchBar = true;

    /**
     * 最少选中数量
     */
    public int minCount = 1;

    /**
     * 少于最少数量时的提示
     */
    public String minCountTip = null;

    /**
     * 最大可选中数量
     */
    public int maxCount = Integer.MAX_VALUE;

    /**
     * 超过最大数量时的提示
     */
    public String exceedHint = null;

    /**
     * 预选的联系人id列表
     */
    public ArrayList<String> preselectedIds = null;

    /**
     * 过滤器
     */
    public ContactItemFilter itemFilter = null;

    /**
     * 第二个过滤器
     */
    public ContactItemFilter secondaryFilter = null;

    /**
     * 第三个过滤器
     */
    public ContactItemFilter tertiaryFilter = null;

    /**
     * 是否显示搜索
     */
    public boolean searchEnabled = false;

    /**
     * 空白文本
     */
    public String emptyHint = "";

    /**
     * 是否显示标题栏
     */
    public boolean showHeader = true;

    /**
     * 是否显示多选底栏
     */
    public boolean showFooter = true;

    /**
     * 是否需要二次确认
     */
    public boolean confirmRequired = false;

    /**
     * 自定义结果处理
     */
    public ResultHandler resultHandler;

    /**
     * 模式
     */
    public int mode;

    /**
     * 额外参数
     */
    public Object extra;

    /**
     * 个性化配置
     */
    public ContactsCustomization customization;

}
