/*
 * Search screen that filters contacts and teams as the user types and can ask the server for more
 * users. Each text change resets the server-search state and calls mAdapter.query. The adapter
 * pulls items through the overridden dataProvider, which uses cloudSearchResult for type index 0
 * once it is set. Tapping the cloud item sends searchUserList, and if needed a visibility request.
 * onReceiveRemote turns the reply into items with createSearchItem and runs the query again. The
 * "more" items open a new instance of this activity with a narrower SearchOption.
 */
package im.yixin.b.qiye.module.contact.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.SearchUserListReqInfo;
import im.yixin.b.qiye.network.http.res.SearchUserListResInfo;
import im.yixin.b.qiye.network.http.trans.GetVisiblePermissionTrans;
import im.yixin.b.qiye.network.http.trans.SearchUserListTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class GlobalSearchActivity extends TActionBarActivity implements AdapterView.OnItemClickListener{

	/**
	 * onItemClick ignores a click that comes no more than 800 ms after the last accepted click.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 800;

	private static final String EXTRA_OPTION = "EXTRA_OPTION";

	private static final String EXTRA_CLOUD_RESULT = "EXTRA_CLOUD_RESULT";

	/**
	 * Static, so all instances share it: onResume stores the resumed instance's hashCode, and
	 * action 2076 is handled only by that instance. A covered instance that started a nested
	 * search therefore ignores the reply.
	 */
	private static int objectId;

	private SearchOption option;

	private ImageView mBackBtn;

	private ClearableEditText mSearchView;

	private ListView mListView;

	private View mBackgroundView;

	private GlobalSearchAdapter mAdapter;

	private ContactSearchDataProvider dataProvider;

	/**
	 * Server results, or the list handed in through the intent. When it is non-null and the query
	 * is non-empty, it replaces the provider's results for type index 0.
	 */
	private ArrayList<BaseContactItem> cloudSearchResult;

	private View mEmptyView;

	private boolean isLoading = false;

	/**
	 * Raw server list held until visibility info exists; action 2122 converts it.
	 */
	private List<SearchUserListResInfo.SearchResult> results;//暂存

	private long lastClickTime = 0;

	private View mRootView;

	public static final void start(Context context) {
		// Contacts and teams, at most 3 of each, with "more" items enabled.
		SearchOption option = new SearchOption(null, new int[]{ItemTypes.CONTACT, ItemTypes.TEAM},
				new int[]{3 ,3}, true);
		start(context, option, null);
	}

	public static final void start(Context context, SearchOption option, ArrayList<BaseContactItem> cloudSearchResult) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_OPTION, option);
		// The extra is left out when null, so the hasExtra check in afterTextChanged stays false.
		if(cloudSearchResult != null) {
			intent.putExtra(EXTRA_CLOUD_RESULT, cloudSearchResult);
		}
		intent.setClass(context, GlobalSearchActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_search_layout);
		findViews();
		setViewListeners();
		initView();

	}

	private void setViewListeners() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		mSearchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String query = editable.toString();
				// Every edit drops earlier server results so they are not shown for a new query.
				// The list passed in the intent is used once, on the first non-empty text, and
				// then removed so later edits do not bring it back.
				cloudSearchResult = null;
				results = null;
				if(!TextUtils.isEmpty(query)) {
					if(getIntent().hasExtra(EXTRA_CLOUD_RESULT)){
						cloudSearchResult = (ArrayList<BaseContactItem>) getIntent().getSerializableExtra(EXTRA_CLOUD_RESULT);
						getIntent().removeExtra(EXTRA_CLOUD_RESULT);
					}
					mBackgroundView.setVisibility(View.VISIBLE);
				} else {
					mBackgroundView.setVisibility(View.GONE);
				}

				// Back to state 0, so the cloud item can start a request again for the new text.
				mAdapter.setCloudSearchState(0);
				isLoading = false;
				if (TextUtils.isEmpty(query)) {
					mListView.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mAdapter.query(query);
				}
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

		});

		mListView.setOnItemClickListener(this);

		// Returning false lets the list still scroll and take clicks after the keyboard hides.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showKeyboard(false);
				return false;
			}
		});

		// Set here, before initView can set any text, because afterTextChanged reads
		// mBackgroundView.
		mBackgroundView = findViewById(R.id.listview_bg);
		mRootView = findViewById(R.id.global_search_root);
		mRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A press that reaches the root view closes the screen.
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	private void findViews() {
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mSearchView = (ClearableEditText) findViewById(R.id.search_view);
		mListView = (ListView) findViewById(R.id.searchResultList);
		mEmptyView = findView(R.id.empty_view);
	}

	private void initView() {
		// Must be read before getSearchTextHint and initAdapter, which both use option.
		option = (SearchOption) getIntent().getSerializableExtra(EXTRA_OPTION);
		mSearchView.requestFocus();
		mSearchView.setHint(getSearchTextHint());
		initAdapter();
		mListView.setVisibility(View.GONE);
		mListView.setAdapter(mAdapter);
		// A preset query is typed in after 200 ms. This fires afterTextChanged and runs the
		// search, with the cursor at the end.
		if (!TextUtils.isEmpty(option.query)) {
			getHandler().postDelayed(new Runnable(){
				@Override
				public void run() {
					mSearchView.setText(option.query);
					mSearchView.setSelection(option.query.length());
				}
			}, 200);
			
		} else {
			showKeyboardDelayed(mSearchView);
		}
		
	}

	private void initAdapter() {
		SearchGroupStrategy searchGroupStrategy = new SearchGroupStrategy();
		dataProvider = new ContactSearchDataProvider(option) {
			@Override
			public List<BaseContactItem> provide(TextClassifier query, int typeIndex) {
				// For the default option, index 0 is CONTACT. Example: showMax[0] = 3, five server
				// items and isShowMore true give 3 items plus a SEARCH_CONTACT_MORE item.
				if (cloudSearchResult != null && typeIndex == 0) {
					if (query == null || TextUtils.isEmpty(query.text)) {
						return super.provide(query, typeIndex);
					} else {
						List<BaseContactItem> more = new ArrayList<BaseContactItem>();
						for (int i = 0; i < cloudSearchResult.size() && i < option.showMax[0]; i++) {
							more.add(cloudSearchResult.get(i));
						}
						if (option.isShowMore && cloudSearchResult.size() > option.showMax[0]) {//存在 云查找结果数量大于showMax，则显示更多
							more.add(new MoreItem(ItemTypes.SEARCH_CONTACT_MORE));
						}
						// With isShowMore false, the list is cleared after one use, so the next
						// query falls back to the local search.
						if (!option.isShowMore) {
							cloudSearchResult = null;
						}

						// An empty server list sets state 2 and still adds a SEARCH_CLOUD item.
						if (more.size() == 0) {
							mAdapter.setCloudSearchState(2);
							MoreItem item = new MoreItem(ItemTypes.SEARCH_CLOUD);
							more.add(item);
						} 
						
						return more;
					}
				}

				return super.provide(query, typeIndex);
			}
		};
		// Shows the empty view whenever a load ends with no results.
		mAdapter = new GlobalSearchAdapter(this, searchGroupStrategy, dataProvider) {
			@Override
			protected void onPostLoad(boolean emptyResult, String query, boolean all, int count) {
				super.onPostLoad(emptyResult, query, all, count);
				updateEmptyView(emptyResult);
			}
		};
		mAdapter.addViewHolder(ItemTypes.LABEL, LabelViewHolder.class);
		mAdapter.addViewHolder(ItemTypes.CONTACT, ContactSearchViewHolder.class);
		// Type 65536 uses the same holder as CONTACT, and onItemClick handles both the same way.
		mAdapter.addViewHolder(65536, ContactSearchViewHolder.class);
		mAdapter.addViewHolder(ItemTypes.TEAM, TeamSearchViewHolder.class);
		/**更多项*/
		mAdapter.addViewHolder(ItemTypes.SEARCH_CONTACT_MORE, MoreViewHolder.class);
		mAdapter.addViewHolder(ItemTypes.SEARCH_TEAM_MORE, MoreViewHolder.class);
		mAdapter.addViewHolder(ItemTypes.SEARCH_CLOUD, CloudMoreViewHolder.class);
	}
	
	private void updateEmptyView(boolean isEmpty) {
		mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	private String getSearchTextHint() {
		// A single type other than CONTACT gets the team hint.
		if (option.types.length == 1) {
			if (option.types[0] == ItemTypes.CONTACT) {
				return getString(R.string.search_contact);
			} else {
				return getString(R.string.search_team);
			}
		} else {
			return getString(R.string.search_contact_team);
		}
	}

	@Override
	public void onReceiveRemote(Remote result) {
		switch (result.action) {
			case 2076:
				if (objectId != this.hashCode()) {
					return;
				}
				final SearchUserListTrans friendTrans = (SearchUserListTrans) result.getObject();
				SearchUserListReqInfo requestParams = (SearchUserListReqInfo)friendTrans.getReqData();
				HttpResHintUtils.showHint(this, friendTrans);
				ProgressDialogs.dismiss();
				// A hint is shown and the dialog is dismissed for every reply. Results are used
				// only if the keyword still equals the adapter's current query, so stale replies
				// are dropped.
				if (friendTrans.isSuccess() && TextUtils.equals(mAdapter.getQuery().text, requestParams.getKeyword())) {
					SearchUserListResInfo resInfo = (SearchUserListResInfo)friendTrans.getResData();
					results = resInfo.getList();
					// Without visibility info, results stays set until action 2122 succeeds.
					if (VisiblePermissionHelper.visibleInfo != null || FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0) != 0) {
						cloudSearchResult = createSearchItem(results);
						mAdapter.query(mAdapter.getQuery().text);
						results = null;
					}
				}
				
				break;
			case 2122:
				final GetVisiblePermissionTrans trans = (GetVisiblePermissionTrans) result.getObject();
				if (trans.isSuccess()) {
					// Non-null only when the search reply came before visibility info.
					// afterTextChanged clears it on any edit.
					if (results != null) {
						cloudSearchResult = createSearchItem(results);
						mAdapter.query(mAdapter.getQuery().text);
						results = null;
					}
				}
				break;
		}
	}

	private ArrayList<BaseContactItem> createSearchItem(List<SearchUserListResInfo.SearchResult> jsonList) {
		ArrayList<BaseContactItem> cloudSearchResult = new ArrayList<BaseContactItem>();

		if (jsonList == null) {
			return cloudSearchResult;
		}
		// Merging checks only the previous contact, so rows merge only when equal G values sit
		// next to each other after sorting.
		Collections.sort(jsonList);
		Contact contactsContact = null;
		for (SearchUserListResInfo.SearchResult result : jsonList) {
			// Rows whose U equals the session account are skipped.
			if(!TextUtils.equals(UserSession.getAccount(), result.getU())){
				// A row whose G matches the previous contact adds a DepInfo to that contact. It
				// replaces the contact's state unless that state is 1 or 5.
				if (contactsContact != null && TextUtils.equals(contactsContact.getGuid(), result.getG())) {
					List<Contact.DepInfo> depInfos = contactsContact.getDepInfos();
					Contact.DepInfo depInfo = new Contact.DepInfo();
					depInfo.setDepId(result.getD());
					depInfo.setContactId(result.getC());
					depInfo.setState(result.getS());
				
					depInfos.add(depInfo);
					contactsContact.setDepInfos(depInfos);
					if(contactsContact.getState().intValue() != 1 && contactsContact.getState().intValue() != 5){
						contactsContact.setState(result.getS());
					}
				} else {
					contactsContact = new Contact();
					contactsContact.setContactId(result.getC());
					// An empty U or a U of "0" leaves the user id unset, so onItemClick opens the
					// profile by contact id.
					if(!TextUtils.isEmpty(result.getU())&& !TextUtils.equals("0",result.getU())){
						contactsContact.setUserId(result.getU());
					}
					contactsContact.setName(result.getN());
					contactsContact.setIcon(result.getI());
					contactsContact.setEmail(result.getE());
					contactsContact.setGuid(result.getG());
					contactsContact.setState(result.getS());
					List<Contact.DepInfo> depInfos = new ArrayList<Contact.DepInfo>();
					Contact.DepInfo depInfo = new Contact.DepInfo();
					depInfo.setDepId(result.getD());
					depInfo.setContactId(result.getC());
					depInfo.setState(result.getS());
					depInfos.add(depInfo);
					contactsContact.setDepInfos(depInfos);
					// When CAN_SEARCH is 2, and also when it is unset, contacts that fail
					// VisiblePermissionHelper.visible are left out.
					if (FNPreferences.CAN_SEARCH.getInt(2) == 2) {
						if (!VisiblePermissionHelper.visible(contactsContact)) {
							continue;
						}
					}
					ContactsContact item = new ContactsContact(contactsContact);
					cloudSearchResult.add(new ContactItem(item, ItemTypes.CONTACT));
				}
			}
		}
		return cloudSearchResult;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this instance as the one that handles search replies.
		objectId = this.hashCode();
	}

	/**********************
	 * 搜索列表分组策略
	 ***********************/
	private class SearchGroupStrategy extends ContactGroupStrategy {

		public static final String GROUP_CONTACT = "CONTACT";
		public static final String GROUP_TEAM = "TEAM";
		public static final String GROUP_BIZ = "BIZ";
		public static final String GROUP_CONTACTS_MORE = "GROUP_CONTACTS_MORE";
		public static final String GROUP_TEAMS_MORE = "GROUP_TEAMS_MORE";

		/**
		 * The numbers set group order. The "?" group catches unknown types first.
		 */
		SearchGroupStrategy() {
			add("?", 0, "");
			add(GROUP_CONTACT, 1, getString(R.string.group_colleague));
			add(GROUP_CONTACTS_MORE, 2, "");
			add(GROUP_TEAM, 3, getString(R.string.group_team));
			add(GROUP_TEAMS_MORE, 4, "");
			add(GROUP_BIZ, 5, getString(R.string.group_more));
		}

		@Override
		public String belongs(BaseContactItem baseContact) {
			switch (baseContact.getItemType()) {
				case ItemTypes.CONTACT:
					return GROUP_CONTACT;
				case ItemTypes.TEAM:
					return GROUP_TEAM;
				case ItemTypes.SEARCH_CONTACT_MORE:
					return GROUP_CONTACTS_MORE;
				case ItemTypes.SEARCH_TEAM_MORE:
					return GROUP_TEAMS_MORE;
				// The cloud entry is grouped with colleagues.
				case ItemTypes.SEARCH_CLOUD:
					return GROUP_CONTACT;
				default:
					return "?";
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long curTime = Calendar.getInstance().getTimeInMillis();

		if (curTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = curTime;

			BaseContactItem item = (BaseContactItem) mAdapter.getItem(position);
			switch (item.getItemType()) {
				case ItemTypes.CONTACT://联系人
				// A non-empty user id opens the profile with true; otherwise the contact id is
				// used with false.
				case 65536:
					Contact contact = ((ContactsContact) ((ContactItem) item).getContact()).getContact();
					if (!TextUtils.isEmpty(contact.getUserId())) {
						ProfileCardActivity.start(this, contact.getUserId(), true);
					} else {
						ProfileCardActivity.start(this, contact.getContactId(), false);
					}
					break;

				case ItemTypes.TEAM:
					SessionLauncher.startTeam(this, ((ContactItem) item).getContact().getContactId());
					// Opening a team session also closes the search.
					finish();
					break;

				case ItemTypes.SEARCH_CONTACT_MORE:
					// 进入更多同事
					GlobalSearchActivity.start(this, new SearchOption(mAdapter.getQuery().text,
							new int[]{ItemTypes.CONTACT}, new int[]{50}, false), cloudSearchResult);
					break;

				case ItemTypes.SEARCH_TEAM_MORE:
					GlobalSearchActivity.start(this, new SearchOption(mAdapter.getQuery().text,
							new int[]{ItemTypes.TEAM}, new int[]{50}, false), null);
					break;

				case ItemTypes.SEARCH_CLOUD:
					// Only state 0 sends a request. It then moves to state 1 and redraws, so
					// repeated taps do not send duplicate requests.
					isLoading = true;
					if (mAdapter.getCloudSearchState() == 0) {
						mAdapter.setCloudSearchState(1);
						mAdapter.notifyDataSetChanged();
						FNHttpClient.searchUserList(mAdapter.getQuery().text);
						// Visibility info is fetched when none is known, so action 2122 can
						// convert the pending results.
						if (VisiblePermissionHelper.visibleInfo == null && FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0) == 0) {
							FNHttpClient.getVisiblePermission();
						}
					}

			}
		}
	}

}
