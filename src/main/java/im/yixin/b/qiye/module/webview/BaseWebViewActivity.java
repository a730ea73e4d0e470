/*
 * Base screen that hosts a web view fragment below a custom action bar holding a title, two
 * configurable title buttons and a popup menu. onCreate reads a serializable Option from the
 * intent, lets the subclass install the fragment, then builds the title bar and the default
 * six-item menu. The WebViewTitle methods let other code change the title, its background, the
 * buttons and the menu while the screen runs; button clicks and menu picks go back to
 * yxWebViewFragment as JS actions. Back presses, the home arrow and activity results are also
 * forwarded to the fragment.
 */
package im.yixin.b.qiye.module.webview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenu2;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.webview.action.TitleBtnClickAction;
import im.yixin.b.qiye.module.webview.menu.WVMenuItemFactory;
import im.yixin.b.qiye.module.webview.menu.WebViewMenuItem;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWebViewActivity extends TActionBarActivity
        implements View.OnClickListener, PopupMenu2.OnItemClickListener,
        WebViewTitle{

    public static final String EXTRA_PARAM = "EXTRA_PARAM";

    protected YXWebViewFragment.Option mOption;

    protected TextView mTitle;
    protected View mMenuBtn;
    protected TextView titleBtn1,titleBtn2;
    protected YXWebViewFragment yxWebViewFragment;

    private PopupMenu2 moreMenu;

    /**
     * Backing list shared with moreMenu's adapter; it is refilled in place, not replaced, so the
     * popup sees the new items.
     */
    private List<PopupMenuItem> menuItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_container);
        // mOption must be parsed before initMenu reads it, initTitle must run before initMenu
        // because that uses mMenuBtn, and every menu item is built with yxWebViewFragment, so
        // setFragment comes before createNormalMenu.
        parseIntentParam();
        setFragment();
        initTitle();
        initMenu();
        createNormalMenu();
    }

    protected abstract void setFragment();

    protected void initTitle() {
        View customView = ActionBarHelper.addCustomActionBarView(this, R.layout.common_webview_title_layout, ActionBar.LayoutParams.FILL_PARENT);
        mTitle = (TextView) customView.findViewById(R.id.title);
        mMenuBtn = customView.findViewById(R.id.menu_btn);
        mMenuBtn.setOnClickListener(this);
        titleBtn1 = (TextView) customView.findViewById(R.id.title_btn1);
        titleBtn1.setOnClickListener(this);
        titleBtn2 = (TextView) customView.findViewById(R.id.title_btn2);
        titleBtn2.setOnClickListener(this);
        mTitle.setTextColor(0xff000000);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null){
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
    }

    protected void createNormalMenu() {
        // A list of exactly six items counts as already built, whatever it holds, so a repeat call
        // does not reset it.
        if ( menuItemList!=null && menuItemList.size()==6 ){
            return ;
        }
        setMenuList(createMenuItem(new int[]{JsApiNameConfig.MENU_SHARE_CONTACT,
                JsApiNameConfig.MENU_SHARE_CIRCLE, JsApiNameConfig.MENU_SHARE_OPEN_BROWSER,
                JsApiNameConfig.MENU_SHARE_COPY_URL, JsApiNameConfig.MENU_FRONT_SIZE,
                JsApiNameConfig.MENU_SHARE_REFRESH}),this);
    }

    /**
     * Pairs each known menu id with its JS API name and label, keeping the order of btns; unknown
     * ids are skipped, and null input returns null, which setMenuList ignores.
     */
    public List<WebViewMenuItem> createMenuItem(int[] btns) {
        if ( btns == null ){
            return null;
        }
        List<WebViewMenuItem> menus = new ArrayList<>();
        for ( int btn : btns) {
            switch (btn){
                case JsApiNameConfig.MENU_SHARE_CONTACT:
                    menus.add(WVMenuItemFactory.create(this,yxWebViewFragment,
                            JsApiNameConfig.MENU_SHARE_CONTACT,JsApiNameConfig.SHARE2CONTACT,
                            getString(R.string.menu_share_to_contact)));
                    break;
                case JsApiNameConfig.MENU_SHARE_CIRCLE:
                    menus.add(WVMenuItemFactory.create(this,yxWebViewFragment,
                            JsApiNameConfig.MENU_SHARE_CIRCLE,JsApiNameConfig.MENU_CIRCLE,
                            getString(R.string.menu_circle)));
                    break;
                case JsApiNameConfig.MENU_SHARE_OPEN_BROWSER:
                    menus.add(WVMenuItemFactory.create(this,yxWebViewFragment,
                            JsApiNameConfig.MENU_SHARE_OPEN_BROWSER,JsApiNameConfig.OPEN_BROWSER,
                            getString(R.string.menu_open_brower)));
                    break;
                case JsApiNameConfig.MENU_SHARE_COPY_URL:
                    menus.add(WVMenuItemFactory.create(this,yxWebViewFragment,
                            JsApiNameConfig.MENU_SHARE_COPY_URL,JsApiNameConfig.COPYURL,
                            getString(R.string.menu_copy)));
                    break;
                case JsApiNameConfig.MENU_FRONT_SIZE:
                    menus.add(WVMenuItemFactory.create(this,yxWebViewFragment,
                            JsApiNameConfig.MENU_FRONT_SIZE,JsApiNameConfig.FRONT_SIZE,
                            getString(R.string.menu_front_size)));
                    break;
                case JsApiNameConfig.MENU_SHARE_REFRESH:
                    menus.add(WVMenuItemFactory.create(this,yxWebViewFragment,
                            JsApiNameConfig.MENU_SHARE_REFRESH,JsApiNameConfig.MENU_REFRESH,
                            getString(R.string.menu_refresh)));
                    break;
            }
        }
        return menus;
    }


    protected void initMenu() {
        // The menu button is shown only when an option was passed and its type is TYPE_PAGE (0).
        if ( mOption==null || mOption.type != WebViewActivity.TYPE_PAGE ){
            mMenuBtn.setVisibility(View.GONE);
        }else {
            mMenuBtn.setVisibility(View.VISIBLE);
        }
    }

    protected void showMenu() {
        if (moreMenu != null)
            moreMenu.show(mMenuBtn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item counts as handled; only the home arrow acts, closing the fragment.
        if (item.getItemId() == android.R.id.home) {
            yxWebViewFragment.close();
        }
        return true;
    }

    protected void setMenuList(final List<WebViewMenuItem> menuList, PopupMenu2.OnItemClickListener onItemClickListener) {
        if ( menuList == null ){
            return ;
        }
        if ( menuItemList == null ){
            menuItemList = new ArrayList<>();
        }
        menuItemList.clear();
        // moreMenu is built once around menuItemList, so the listener argument only matters on the
        // first call; later calls refill the same list and notify the adapter.
        if (moreMenu == null ){
            moreMenu = new PopupMenu2(this,menuItemList,onItemClickListener);
        }
        menuItemList.addAll(menuList);
        moreMenu.adapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // Back goes to the fragment only while it is visible; super is not called, so otherwise
        // the press is ignored.
        if ( yxWebViewFragment.isVisible()){
            yxWebViewFragment.onBackPressed();
        }
    }

    protected void parseIntentParam() {
        mOption = (YXWebViewFragment.Option) getIntent().getSerializableExtra(EXTRA_PARAM);
        if (mOption == null) {
            return;
        }
        // Adds searchBizKey with & or ? depending on whether the URL already has a query; e.g.
        // a/b?x=1 with key q w becomes a/b?x=1&searchBizKey=q%20w.
        if ( !TextUtils.isEmpty(mOption.searchKey)){
            mOption.url+=( mOption.url.contains("?") ? "&":"?")+"searchBizKey="+Uri.encode(mOption.searchKey);
        }
    }
    public int getLayout() {
        return R.layout.common_web_view;
    }

    /**
     * Applies trimmed name, color and bgColor from the JSON; the whole JSON string is kept in the
     * tag for onTitleBtn, and a hidden button's tag is cleared.
     */
    private void builtTitleButton(TextView button, boolean visible, JSONObject jsonObject) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        // 如果显示则解析参数
        if (visible) {

            String name = jsonObject.getString("name");
            if(null != name) {
                name = name.trim();
            }
            String color = jsonObject.getString("color");
            if(null != color) {
                color = color.trim();
            }
            String bgColor = jsonObject.getString("bgColor");
            if(null != bgColor) {
                bgColor = bgColor.trim();
            }

            button.setText(name);
            button.setTag(jsonObject.toJSONString());

            // 如果颜色为空设定默认黑色
            if (TextUtils.isEmpty(color)) {
                button.setTextColor(getResources().getColor(R.color.color_black_111111));
            }
            else {
                try {
                    // Colors come without a leading '#', e.g. ff3366 becomes #ff3366; a value
                    // parseColor rejects falls back to the default black.
                    button.setTextColor(Color.parseColor("#" + color));
                } catch (IllegalArgumentException e) {
                    button.setTextColor(getResources().getColor(R.color.color_black_111111));
                }
            }
            // 如果为空设为透明背景
            if (TextUtils.isEmpty(bgColor)) {
                button.setPadding(0, 0, 0, 0);
                ((GradientDrawable)button.getBackground()).setColor(getResources().getColor(R.color.transparent));
            }
            else {
                // A colored background gets 9 dp horizontal padding; the background is cast to
                // GradientDrawable, so the button layout must provide one.
                button.setPadding(ScreenUtil.dpToPx(9.0f), 0, ScreenUtil.dpToPx(9.0f), 0);
                try {
                    ((GradientDrawable)button.getBackground()).setColor(Color.parseColor("#" + bgColor));
                } catch (IllegalArgumentException e) {
                    ((GradientDrawable)button.getBackground()).setColor(getResources().getColor(R.color.transparent));
                }
            }
        }
        else {
            button.setTag(null);
        }
    }


    @Override
    public void afterLoaded(){}

    @Override
    public void onReceiveRemote(Remote msg) {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the fragment without calling super.
        yxWebViewFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(PopupMenuItem item) {

        // setMenuList accepts only WebViewMenuItem lists, so the cast holds; an item without a
        // jsAction does nothing.
        WebViewMenuItem webViewMenuItem = (WebViewMenuItem) item;
        if ( webViewMenuItem.jsAction!=null ){
            webViewMenuItem.jsAction.excute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu_btn:
                showMenu();
                break;
            case R.id.title_btn1:
            case R.id.title_btn2:
                onTitleBtn(v);
                break;
            default:
                break;
        }
    }

    private void onTitleBtn(View v) {
        // The tag holds the JSON string stored by builtTitleButton and becomes the BUILD_TITLE_BTN
        // message payload, with id 0.
        String tag = (String) v.getTag();
        JSMessage jsMessage = new JSMessage(0, JsApiNameConfig.BUILD_TITLE_BTN, tag);
        TitleBtnClickAction titleBtnClickAction = new TitleBtnClickAction(jsMessage, yxWebViewFragment);
        titleBtnClickAction.excute();
    }


    @Override
    public void setBackLocked(int flag, boolean locked) {

    }

    @Override
    public void setOptionMenuVisible(boolean visible) {

    }

    @Override
    public void setTitleBgColor(String bgColor) {
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar!=null ){
            // bgColor goes to parseColor unchanged, so unlike the title buttons a hex value needs
            // its '#'; an unparsable value throws IllegalArgumentException.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));
        }
    }

    @Override
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void builtMoreMenu(boolean hidden, int[] data) {
        if (hidden) {
            mMenuBtn.setVisibility(View.GONE);
        }
        else {
            // Re-enables the button and replaces the menu items; a null data array keeps the
            // previous items because setMenuList ignores null.
            mMenuBtn.setEnabled(true);
            mMenuBtn.setVisibility(View.VISIBLE);
            setMenuList(createMenuItem(data),this);
        }
    }

    @Override
    public void setFirstVisible(boolean visible, JSONObject jsonObject) {
        builtTitleButton(titleBtn1, visible, jsonObject);
    }

    @Override
    public void setSecondVisible(boolean visible, JSONObject jsonObject) {
        builtTitleButton(titleBtn2, visible, jsonObject);
    }

    @Override
    public void resetTitleUi() {
        mTitle.setText("");
        mTitle.setTextColor(getResources().getColor(R.color.color_black_111111));
        // Hides the menu button only for a non-page option; with no option or a page option its
        // visibility stays as it was.
        if ( mOption!=null && mOption.type != WebViewActivity.TYPE_PAGE ){
            mMenuBtn.setVisibility(View.GONE);
        }
        titleBtn1.setVisibility(View.GONE);
        titleBtn2.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super drops all saved state, fragment state included, so a
        // recreated activity starts again from its intent.
        outState.clear();
    }
}
