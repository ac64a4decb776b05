/*
 * Builds the settings screen and keeps it in step with the "pref" preference store. onCreateView
 * sets each toggle and radio group from its stored value and attaches the radio-group listeners
 * only afterwards. A toggle click writes back the inverse of the stored value, and a radio choice
 * stores an int code. The static helpers read the same keys with the same defaults for other code.
 * Releasing the kids lock runs a store login on a background thread, and loginResult posts its
 * result back to the UI thread; device management sends a "device_check" request that
 * connectionSuccess answers by opening the device screen.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sns.EvernoteFragment;
import com.garvirio.crema.lunar.sns.FacebookFragment;
import com.garvirio.crema.lunar.sns.TwitterFragment;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceCheck;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.common.StorageUtil;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.garvirio.crema.ui.contrasthelper.CremaContrastHelper;
import com.garvirio.crema.ui.contrasthelper.CremaPDFContrastHelper;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.LoginManagerStore;

public class SettingFragment extends CremaFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, LoginManagerStore.LoginManagerStoreResultInterface,
		BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener {

	public static final String TAG = "SettingFragment";

	CommonLogic cLogic;

	ScrollViewScrollControl mScrollViewScrollControl;

	/**
	 * KEY_SAVE_PATH is an instance constant, so it is set here instead of being static;
	 * onCreateView and onCheckedChanged both use it for the storage location code.
	 */
	public SettingFragment() {
		KEY_SAVE_PATH = "key_save_path";
	}

	TextView tvRegistedAccount;

	RadioGroup rg_btn_edit_area;
	RadioGroup mSavePahRadioGroup;
	RadioGroup mTouchAreaRadioGroup;

	static final String KEY_LAST_PAGE_SYNC = "KEY_LAST_PAGE_SYNC";
	static final String KEY_LAST_PAGE_SYNC_NEVER_SEEN_ALERT = "KEY_LAST_PAGE_SYNC_NEVER_SEEN_ALERT";
	static final String KEY_SYNC_AUTO = "KEY_SYNC_AUTO";
	static final String KEY_BOOKMARKOLD_YN = "KEY_BOOKMARKOLD_YN";
	final String KEY_SAVE_PATH;
	static final String KEY_LAST_PAGE_SYNC_VISIBLE_ALERT = "KEY_LAST_PAGE_SYNC_VISIBLE_ALERT";
	public static final String KEY_NEXT_BOOK_VISIBLE_ALERT = "KEY_NEXT_BOOK_VISIBLE_ALERT";
	static final String KEY_OTHER_SYNC_OPTION = "KEY_OTHER_SYNC_OPTION";

	View mCheckboxSyncLastPageSetting;
	View mCheckboxSyncAutoSetting;
	View mCheckboxVisibleAlertLastPageSetting;
	View mCheckboxVisibleAlertNextBookAuto;

	Button chkKidsLock;
	/**
	 * In this class it is assigned only in onCreateView, so the kids-lock, coupon and refresh
	 * logic all see the account as it was when the view was built.
	 */
	UserInfo info;

	/**
	 * Holds this fragment as the login callback, so the background thread in kidsLockRelease can
	 * register it with LoginManagerStore.
	 */
	private LoginManagerStore.LoginManagerStoreResultInterface listener;

	View mCheckboxEpubCommonSetting;
	View mCheckboxCpubCommonSetting;
	View mCheckboxPDFCommonSetting;
	TextView mEpubBottomStyle;

	LinearLayout layout_registed_coupon;
	LinearLayout layoutRegistedBookClubCoupon;

	View llBookClub;
	View llBookClubUserInfo;
	TextView tvBookClubDate;
	TextView tvBookClubUserInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.setting_fragment, null);

		llBookClub = view.findViewById(R.id.ll_book_club);
		tvBookClubDate = (TextView) view.findViewById(R.id.tv_book_club_date);
		llBookClubUserInfo = view.findViewById(R.id.ll_book_club_user_info);
		tvBookClubUserInfo = (TextView) view.findViewById(R.id.tv_book_club_user_info);

		view.findViewById(R.id.layout_registed_account_manage)
				.setOnClickListener(this);

		layout_registed_coupon = (LinearLayout) view
				.findViewById(R.id.layout_registed_coupon);
		layout_registed_coupon.setOnClickListener(this);

		// 도서관련
		layoutRegistedBookClubCoupon = (LinearLayout) view
				.findViewById(R.id.layout_registed_book_club_coupon);
		layoutRegistedBookClubCoupon.setOnClickListener(this);

		// Social Network Service Setting
		view.findViewById(R.id.button_twitter_authentication).setOnClickListener(
				this);
		view.findViewById(R.id.button_facebook_authentication).setOnClickListener(
				this);
		view.findViewById(R.id.button_evernote_authentication)
				.setOnClickListener(this);

		// Must be set before any kids-lock release runs, because kidsLockRelease hands this field
		// to LoginManagerStore.
		listener = this;

		mScrollViewScrollControl = new ScrollViewScrollControl(view);

		info = CremaAccountManager.getInstance().getYes24UserInfo();
		chkKidsLock = (Button) view.findViewById(R.id.cb_kidslock_onoff);
		chkKidsLock.setOnClickListener(this);

		tvRegistedAccount = (TextView) view
				.findViewById(R.id.tv_registed_account_manage);
		// refresh() touches chkKidsLock, tvRegistedAccount, the coupon layouts and the book club
		// views, so it must run after all of them are looked up; the info value read above decides
		// which branch it takes.
		refresh();

		TextView settingVersion = (TextView) view
				.findViewById(R.id.tv_viewer_version);
		settingVersion.setText(" (Ver. " + getString(R.string.app_version) + ")");

		mSavePahRadioGroup = (RadioGroup) view
				.findViewById(R.id.rg_save_path_area);

		mTouchAreaRadioGroup = (RadioGroup) view
				.findViewById(R.id.rg_page_area_touch);

		// 버튼의 편집 하단 부분을 감추기
		LinearLayout ll_btn_setting = (LinearLayout) view
				.findViewById(R.id.ll_btn_setting);
		ll_btn_setting.setVisibility(View.GONE);

		// The button-edit area is hidden by default and shown only when Utils.isOnyx() is true;
		// the direction is still restored below, even while the group is hidden.
		boolean isShowEditBottom = Utils.isOnyx();
		rg_btn_edit_area = (RadioGroup) view.findViewById(R.id.rg_btn_edit_area);
		rg_btn_edit_area.setVisibility(View.GONE);
		if (isShowEditBottom) {
			rg_btn_edit_area.setVisibility(View.VISIBLE);
			ll_btn_setting.setVisibility(View.VISIBLE);
		}

		mCheckboxSyncLastPageSetting = view
				.findViewById(R.id.check_sync_last_read_page);
		view.findViewById(R.id.button_sync_last_read_page).setOnClickListener(
				this);
		mCheckboxSyncLastPageSetting.setSelected(useLastPageSync(getActivity()));

		mCheckboxSyncAutoSetting = view
				.findViewById(R.id.check_sync_auto);
		view.findViewById(R.id.button_sync_auto).setOnClickListener(
				this);
		mCheckboxSyncAutoSetting.setSelected(useAutoSync(getActivity()));

		mCheckboxVisibleAlertLastPageSetting = view
				.findViewById(R.id.check_visible_alert_last_read_page);
		view.findViewById(R.id.button_visible_alert_last_read_page)
				.setOnClickListener(this);
		mCheckboxVisibleAlertLastPageSetting
				.setSelected(useLastPageSyncVisibleAlert(getActivity()));

		mCheckboxVisibleAlertNextBookAuto = view
				.findViewById(R.id.check_visible_alert_next_book);
		view.findViewById(R.id.button_visible_alert_next_book)
				.setOnClickListener(this);
		mCheckboxVisibleAlertNextBookAuto.setSelected(useNextBookVisibleAlert(getActivity()));

		mCheckboxEpubCommonSetting = view
				.findViewById(R.id.check_epub_viewer_common_style);
		view.findViewById(R.id.button_epub_viewer_common_style)
				.setOnClickListener(this);
		mCheckboxEpubCommonSetting.setSelected(useEpubCommonStyle(getActivity()));
		mCheckboxCpubCommonSetting = view
				.findViewById(R.id.check_cpub_viewer_common_style);
		view.findViewById(R.id.button_cpub_viewer_common_style)
				.setOnClickListener(this);
		mCheckboxCpubCommonSetting.setSelected(useCpubCommonStyle(getActivity()));
		mCheckboxPDFCommonSetting = view
				.findViewById(R.id.check_pdf_viewer_common_style);
		view.findViewById(R.id.button_pdf_viewer_common_style)
				.setOnClickListener(this);
		mCheckboxPDFCommonSetting.setSelected(usePdfCommonStyle(getActivity()));
		mEpubBottomStyle = (TextView) view.findViewById(R.id.tv_epub_bottom_style);
		// Resolves the stored style index to a string resource by name, e.g. a stored 0 picks the
		// first name in Const.EPUB_BOTTOM_STYLE. The stored index must therefore lie inside that
		// array.
		int id = getResources().getIdentifier(
				Const.EPUB_BOTTOM_STYLE[getEpubBottomStyle(getActivity())], "string",
				getActivity().getPackageName());
		mEpubBottomStyle.setText(" (" + getString(id) + ")");
		view.findViewById(R.id.rl_epub_viewer_bottom_style_area)
				.setOnClickListener(this);

		view.findViewById(R.id.button_user_guide).setOnClickListener(this);

		Button btnClose = (Button) view.findViewById(R.id.button_close);
		if (Utils.isTablet(getActivity())) {
			btnClose.setVisibility(View.GONE);
		} else {
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(this);
		}

		// 0 selects internal storage, and every other value selects external; onCheckedChanged
		// writes 2 for external.
		int storePath = JHPreferenceManager.getInstance(getActivity(), "pref")
				.getInt(KEY_SAVE_PATH, 0);
		if (storePath == 0) {
			mSavePahRadioGroup.check(R.id.rb_internal_path);
		} else {
			mSavePahRadioGroup.check(R.id.rb_external_path);
		}

		// The touch area is stored as a TOUCH_AREA ordinal, with LTOR as the default; a value
		// other than the three handled leaves the group with no button checked.
		int touchArea = JHPreferenceManager.getInstance(getActivity(), "pref")
				.getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
		if (touchArea == TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) {
			mTouchAreaRadioGroup.check(R.id.rb_left_to_right);
		} else if (touchArea == TouchAreaHelper.TOUCH_AREA.RTOL.ordinal()) {
			mTouchAreaRadioGroup.check(R.id.rb_right_to_left);
		} else if (touchArea == TouchAreaHelper.TOUCH_AREA.TTOB.ordinal()) {
			mTouchAreaRadioGroup.check(R.id.rb_top_to_bottom);
		}

		// 버튼방향 설정값 조회
		int btn = JHPreferenceManager.getInstance(getActivity(), "pref").getInt(
				"key_save_btn_direction", 0);
		if (btn == 1) {
			rg_btn_edit_area.check(R.id.rg_left_all);
		} else if (btn == 2) {
			rg_btn_edit_area.check(R.id.rg_right_all);
		} else {
			rg_btn_edit_area.check(R.id.rg_restore);
		}

		// Listeners are attached only after the check() calls above, because RadioGroup.check
		// fires the listener. Attaching earlier would write each value back and could show the SD
		// card alert when the screen opens.
		mSavePahRadioGroup.setOnCheckedChangeListener(this);
		mTouchAreaRadioGroup.setOnCheckedChangeListener(this);
		rg_btn_edit_area.setOnCheckedChangeListener(this);

		// The book club details that refresh() shows are updated when connectionSuccess receives
		// the IDENTIFIER_GET_BOOK_CLUB_USER_INFO reply.
		requestBookClubUserInfo(false, false);

		return view;
	}

	/**
	 * Page keys reach this fragment only while it is resumed; onPause removes the listener so the
	 * activity stops routing keys to a fragment that is no longer in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).addKeyPressedListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((BaseActivity) getActivity()).removeKeyPressedListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	@Override
	public void onClick(View v) {
		// Each toggle below reads the stored preference instead of the view's selected state,
		// inverts it, and writes the result to both, so the checkbox follows what is actually
		// saved.
		switch (v.getId()) {
		case R.id.layout_registed_account_manage:
			// Without a network an error is shown. With no logged-in user the login screen opens;
			// otherwise a device check is sent, and its reply opens device management.
			if (NetworkUtil.isNetworkStat(getActivity())) {
				if (CremaAccountManager.getInstance().getYes24UserInfo() == null) {
					StartLogin();
				} else {
					requestDeviceCheck();
				}
			} else {
				showNetNotUseError(com.radaee.viewlib.R.string.need_check_network);
			}
			break;
		case R.id.button_sync_auto:
			{
				boolean autoSync = useAutoSync(getActivity());
				mCheckboxSyncAutoSetting.setSelected(!autoSync);
				JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean(
						KEY_SYNC_AUTO, !autoSync);
			}
			break;
		case R.id.button_sync_last_read_page:
			{
				boolean lastPageSync = useLastPageSync(getActivity());
				mCheckboxSyncLastPageSetting.setSelected(!lastPageSync);
				JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean(
						KEY_LAST_PAGE_SYNC, !lastPageSync);
				// Each change of last-page sync sets the need-show flag back to true, so the
				// related option alert is shown again afterwards.
				setLastPageSyncOptionAlertNeedShow(getActivity(), true);
			}
			break;
		case R.id.button_visible_alert_last_read_page:
			{
				boolean visible = useLastPageSyncVisibleAlert(getActivity());
				mCheckboxVisibleAlertLastPageSetting.setSelected(!visible);
				JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean(
						KEY_LAST_PAGE_SYNC_VISIBLE_ALERT, !visible);
			}
			break;
		case R.id.button_visible_alert_next_book:
			{
				boolean visible = useNextBookVisibleAlert(getActivity());
				mCheckboxVisibleAlertNextBookAuto.setSelected(!visible);
				JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean(
						KEY_NEXT_BOOK_VISIBLE_ALERT, !visible);
			}
			break;
		case R.id.cb_kidslock_onoff:
			// Turning the lock off needs the account password, through isUnChecked. Turning it on
			// needs a logged-in user; without one, the lock is forced off and stored as false.
			if (chkKidsLock.isSelected()) {
				isUnChecked();
			} else {
				if (info != null) {
					chkKidsLock.setSelected(true);
					JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean(
							"kidsLock", true);
					Toast.makeText(getActivity(), R.string.text_kidslock_setted,
							Toast.LENGTH_SHORT).show();

					notiControlKidsLock(refreshIs19BanValue());
				} else {
					chkKidsLock.setSelected(false);
					JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean(
							"kidsLock", false);
					Toast.makeText(getActivity(), R.string.text_kidslock_nologin,
							Toast.LENGTH_SHORT).show();

					notiControlKidsLock(refreshIs19BanValue());
				}
			}
			refreshIs19BanValue();
			break;
		case R.id.layout_registed_coupon:
			// Coupon registration needs both a user and a userNo; CuponRegiestFragment is built
			// from the user id, store id and user number.
			if (info != null && info.userNo != null) {
				pushFragmentisTablet(new CuponRegiestFragment(info.userId,
						info.storeId, info.userNo));
			} else {
				Toast.makeText(getActivity(), "로그인 정보가 옳바르지 않습니다.",
						Toast.LENGTH_SHORT).show();
			}
			break;

		// 도서관련 발급받은 쿠폰 조회
		case R.id.layout_registed_book_club_coupon:
			pushFragment(R.id.fragment_container, new BookClubCouponRegisterFragment());
			break;

		case R.id.button_twitter_authentication:
			if (NetworkUtil.isNetworkStat(getActivity())) {
				pushFragmentisTablet(new TwitterFragment());
			} else {
				showNetworkDialog(getActivity());
			}
			break;
		case R.id.button_facebook_authentication:
			if (NetworkUtil.isNetworkStat(getActivity())) {
				pushFragmentisTablet(new FacebookFragment());
			} else {
				showNetworkDialog(getActivity());
			}
			break;
		case R.id.button_evernote_authentication:
			if (NetworkUtil.isNetworkStat(getActivity())) {
				pushFragmentisTablet(new EvernoteFragment(), "EvernoteFragment");
			} else {
				showNetworkDialog(getActivity());
			}
			break;
		case R.id.button_epub_viewer_common_style:
			{
				boolean commonStyle = useEpubCommonStyle(getActivity());
				mCheckboxEpubCommonSetting.setSelected(!commonStyle);
				JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean(
						"KEY_EPUB_COMMON_STYLE", !commonStyle);
			}
			break;
		case R.id.button_cpub_viewer_common_style:
			{
				boolean commonStyle = useCpubCommonStyle(getActivity());
				mCheckboxCpubCommonSetting.setSelected(!commonStyle);
				// Unlike the EPUB toggle, the comic and PDF common-style flags are stored through
				// the contrast helpers, the same source that useCpubCommonStyle and
				// usePdfCommonStyle read.
				new CremaContrastHelper(getActivity(), null)
						.setUseGlobalSetting(!commonStyle);
			}
			break;
		case R.id.button_pdf_viewer_common_style:
			{
				boolean commonStyle = usePdfCommonStyle(getActivity());
				mCheckboxPDFCommonSetting.setSelected(!commonStyle);
				new CremaPDFContrastHelper(getActivity(), null)
						.setUseGlobalSetting(!commonStyle);
			}
			break;
		case R.id.rl_epub_viewer_bottom_style_area:
			showEpubBottomStyle();
			break;
		case R.id.button_close:
			if (Utils.isTablet(getActivity())) {
				popupClose();
			} else {
				popBackStack();
			}
			break;

		case R.id.button_user_guide:
			AddModalFragment(R.id.fragment_container, new InfomationFragment());
			break;

		}
	}

	/**
	 * 자녀보호
	 */
	private void isUnChecked() {
		// Asks for the account password before releasing the lock. Accept passes the text to
		// kidsLockRelease, which reports the outcome through loginResult. Cancel selects the
		// checkbox again and stores the lock as on. Without a network nothing changes apart from
		// the network dialog.
		if (NetworkUtil.isNetworkStat(getActivity())) {

			CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialoglayout = inflater.inflate(R.layout.popup_input_layout, null);

			final EditText edtKidsLockPass = (EditText) dialoglayout.findViewById(R.id.et_content);
			final TextView textview = ((TextView)dialoglayout.findViewById(R.id.text_comment));
			textview.setText(getString(R.string.text_kidslock_setting_guide));
			// The password variation masks the typed characters; the selection call places the
			// cursor at the end of any existing text.
			edtKidsLockPass.setInputType(InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edtKidsLockPass.setSelection(edtKidsLockPass.getText().length());

			builder.setView(dialoglayout).setPositiveButton(getText(R.string.accept),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String kidsLockPass = edtKidsLockPass.getText().toString();
							kidsLockRelease(kidsLockPass);
						}

					}).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							chkKidsLock.setSelected(true);
							JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean(
									"kidsLock", true);
							refreshIs19BanValue();
						}
					}).show();

		} else {
			showNetworkDialog(getActivity());
		}
	}

	/**
	 * Spaces are removed before checking, e.g. " ab c " becomes "abc". If only spaces remain, code
	 * 99 with the empty-password message goes through the same listener, and loginResult keeps the
	 * lock. Otherwise the store login runs with the stored user id and reports through
	 * loginResult. The work runs on a new thread, which is why loginResult posts its UI changes
	 * with runOnUiThread.
	 */
	private void kidsLockRelease(final String kidsLockPass) {
		final String password = kidsLockPass.replace(" ", "");

		if (cLogic == null) {
			cLogic = new CommonLogic(getActivity());
		}

		// userId가 없으면 로그인도 안한 상태.
		if (info.userId != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoginManagerStore.getInstance(context)
							.LoginManagerStoreSetListener(listener);
					if (password.equals("")) {
						String ret = context.getString(R.string.msg_login_empty_password);
						listener.loginResult(99, ret);
					} else {
						LoginManagerStore.getInstance(context)
								.LoginManagerStoreSetListener(listener);
						LoginManagerStore.getInstance(context).Login(
								info.userId, password, true);
					}
				}
			}).start();
		}
	}

	/**
	 * Uses the fixed notification id 199, so showing and hiding always target the same kids-lock
	 * notification.
	 */
	private void notiControlKidsLock(boolean value) {
		if (value) {
			showNotification(199);
		} else {
			hideNotification(199);
		}
	}

	/**
	 * Builds the labels in the order of Const.EPUB_BOTTOM_STYLE, so the position a user picks is
	 * exactly the int stored under KEY_EPUB_BOTTOM_STYLE. The adapter marks the currently stored
	 * index, and a pick stores the new index, updates the label and closes the dialog.
	 */
	public void showEpubBottomStyle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final String[] bottomStyle = new String[Const.EPUB_BOTTOM_STYLE.length];
		for (int i = 0; i < Const.EPUB_BOTTOM_STYLE.length; i++) {
			int id = getResources().getIdentifier(Const.EPUB_BOTTOM_STYLE[i], "string",
					getActivity().getPackageName());
			String text = getString(id);
			bottomStyle[i] = text;
		}

		builder.setAdapter(new CustomCheckListAdapter(getActivity(),
				SettingFragment.getEpubBottomStyle(getActivity()), bottomStyle),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface di, final int selectedItemIndex) {
						JHPreferenceManager.getInstance(getActivity(), "pref").setInt(
								"KEY_EPUB_BOTTOM_STYLE", selectedItemIndex);
						mEpubBottomStyle.setText(" (" + bottomStyle[selectedItemIndex] + ")");
						di.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		// The list is styled between create() and show(), so the divider colour and height are in
		// place when the dialog first appears.
		dialog.getListView().setDivider(
				new ColorDrawable(getResources().getColor(R.color.Shine_DividerColor)));
		dialog.getListView().setDividerHeight(4);
		dialog.show();
	}

	/**
	 * Defaults to true when the key has never been written; setLastPageSync writes the same key.
	 */
	public static boolean useLastPageSync(Context context) {
		return JHPreferenceManager.getInstance(context, "pref").getBoolean(
				KEY_LAST_PAGE_SYNC, true);
	}

	public static boolean useLastPageSyncVisibleAlert(Context context) {
		return JHPreferenceManager.getInstance(context, "pref").getBoolean(
				KEY_LAST_PAGE_SYNC_VISIBLE_ALERT, true);
	}

	public static boolean useNextBookVisibleAlert(Context context) {
		return JHPreferenceManager.getInstance(context, "pref").getBoolean(KEY_NEXT_BOOK_VISIBLE_ALERT, true);
	}

	public static void setLastPageSync(Context context, boolean bSync) {
		JHPreferenceManager.getInstance(context, "pref").setBoolean(KEY_LAST_PAGE_SYNC, bSync);
	}

	/**
	 * Defaults to true, so the alert is due until something stores false; the last-page sync
	 * toggle sets it back to true.
	 */
	public static boolean getLastPageSyncOptionAlertNeedShow(Context context) {
		return JHPreferenceManager.getInstance(context, "pref").getBoolean(KEY_LAST_PAGE_SYNC_NEVER_SEEN_ALERT, true);

	}

	public static void setLastPageSyncOptionAlertNeedShow(Context context, boolean bChecked) {
		JHPreferenceManager.getInstance(context, "pref").setBoolean(KEY_LAST_PAGE_SYNC_NEVER_SEEN_ALERT, bChecked);
	}

	/**
	 * Auto sync is on unless the user has switched it off.
	 */
	public static boolean useAutoSync(Context context) {
		return JHPreferenceManager.getInstance(context, "pref").getBoolean(KEY_SYNC_AUTO, true);
	}

	/**
	 * Only a stored "Y" counts as the old bookmark format; a missing key reads as "N".
	 */
	public static boolean isOldBookmark(Context context) {
		return JHPreferenceManager.getInstance(context, "pref").getString(KEY_BOOKMARKOLD_YN, "N")
				.equals("Y");
	}

	/**
	 * Returns an index into Const.EPUB_BOTTOM_STYLE, with 0 as the default.
	 */
	public static int getEpubBottomStyle(Context context) {
		return JHPreferenceManager.getInstance(context, "pref").getInt(
				"KEY_EPUB_BOTTOM_STYLE", 0);
	}

	public static boolean useCpubCommonStyle(Context context) {
		return new CremaContrastHelper(context, null).useGlobalSetting();
	}

	/**
	 * Unlike the other viewer flags, this one is stored directly in "pref" under
	 * KEY_EPUB_COMMON_STYLE and defaults to false.
	 */
	public static boolean useEpubCommonStyle(Context context) {
		return JHPreferenceManager.getInstance(context, "pref").getBoolean(
				"KEY_EPUB_COMMON_STYLE", false);
	}

	public static boolean usePdfCommonStyle(Context context) {
		return new CremaPDFContrastHelper(context, null).useGlobalSetting();
	}

	/**
	 * One listener serves all three radio groups; this works because the switch keys on the
	 * checked button id, and the ids differ across groups.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rg_left_all:
			JHPreferenceManager.getInstance(getActivity(), "pref").setInt(
					"key_save_btn_direction", 1);
			break;
		case R.id.rg_right_all:
			JHPreferenceManager.getInstance(getActivity(), "pref").setInt(
					"key_save_btn_direction", 2);
			break;
		case R.id.rg_restore:
			JHPreferenceManager.getInstance(getActivity(), "pref").setInt(
					"key_save_btn_direction", 0);
			break;
		case R.id.rb_internal_path:
			JHPreferenceManager.getInstance(getActivity(), "pref").setInt(
					KEY_SAVE_PATH, 0);
			Const.setBookPath(getActivity(), Const.BOOK_PATH_INTERNAL);
			break;
		// The external choice is accepted only when a removable SD card is mounted; then the book
		// path moves to the secondary location, code 2 is stored and an info alert is shown.
		// Otherwise internal storage is stored and applied, a toast is shown, and
		// group.check(R.id.rb_internal_path) moves the selection back. That check re-enters this
		// method through the rb_internal_path case, which applies the internal path a second time.
		case R.id.rb_external_path: {
			String extState = Environment.getExternalStorageState();
			StorageUtil su = new StorageUtil();
			boolean check_sdcard = su.isRemovebleSDCardMounted(getActivity());
			String external_sdcard_state = "unmounted";

			if (check_sdcard) {
				external_sdcard_state = "mounted";
			} else {
				external_sdcard_state = "unmounted";
			}

			if (external_sdcard_state.contentEquals("mounted")) {
				Const.setBookPath(getActivity(), Const.BOOK_PATH_SECANDARY);
				JHPreferenceManager.getInstance(getActivity(), "pref").setInt(
						KEY_SAVE_PATH, 2);

				CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
				String alert_msg = getString(R.string.cremaChangeSdCardInfo1)
						+ "\n" + getString(R.string.cremaChangeSdCardInfo4)
						+ "\n" + getString(R.string.cremaChangeSdCardInfo2)
						+ "\n" + getString(R.string.cremaChangeSdCardInfo3);
				builder.setTitle(getText(R.string.alert)).setMessage(alert_msg);

				builder.setPositiveButton(getText(R.string.accept), null);
				builder.show();
			} else {
				JHPreferenceManager.getInstance(getActivity(), "pref").setInt(
						KEY_SAVE_PATH, 0);
				Const.setBookPath(getActivity(), Const.BOOK_PATH_INTERNAL);
				Toast.makeText(getActivity(),
						R.string.do_not_have_sdcard,
						Toast.LENGTH_LONG).show();
				group.check(R.id.rb_internal_path);
			}
		}
			break;
		case R.id.rb_left_to_right:
			JHPreferenceManager.getInstance(getActivity(), "pref").setInt(
					"key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
			break;
		case R.id.rb_right_to_left:
			JHPreferenceManager.getInstance(getActivity(), "pref").setInt(
					"key_touch_area", TouchAreaHelper.TOUCH_AREA.RTOL.ordinal());
			break;
		case R.id.rb_top_to_bottom:
			JHPreferenceManager.getInstance(getActivity(), "pref").setInt(
					"key_touch_area", TouchAreaHelper.TOUCH_AREA.TTOB.ordinal());
			break;
		}
	}

	@Override
	public void checkUnMountSdcard() {
	}

	/**
	 * Code 99 keeps the lock and shows msg, the empty-password text from kidsLockRelease. Code 0
	 * releases the lock and replaces msg with the release message. Any other code keeps the lock
	 * and shows msg as received. The callback can arrive on a background thread, so all view and
	 * preference updates are posted to the UI thread.
	 */
	@Override
	public void loginResult(final int resultCode, final String msg) {
		boolean chkValue = true; // true: 키즈락 유지 / false: 키즈락 해제

		String txtMessage = msg;
		if (resultCode == 99) {
			chkValue = true;
		} else if (resultCode == 0) {
			// 성공 (자녀 보호 해제)
			chkValue = false;
			txtMessage = context.getString(R.string.field_setting_kidslock_release_msg);
		}

		final boolean checkVal = chkValue;
		final String toast = txtMessage;

		((BaseActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chkKidsLock.setSelected(checkVal);

				// The stored kidsLock flag is taken from the checkbox just set, so the preference
				// and the view cannot differ after a login reply.
				JHPreferenceManager.getInstance(context, "pref").setBoolean(
						"kidsLock", chkKidsLock.isSelected());
				notiControlKidsLock(refreshIs19BanValue());

				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Returning false leaves Back and Menu to other handlers; the page keys below return true
	 * because they are used here to scroll the settings list.
	 */
	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public boolean onNextPage() {
		if (mScrollViewScrollControl != null) {
			mScrollViewScrollControl.runScrollDown();
		}
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		if (mScrollViewScrollControl != null) {
			mScrollViewScrollControl.runScrollUp();
		}
		return true;
	}

	/**
	 * storeIndex 0 matches the store used by requestDeviceCheck, which sends Const.STORE_CODES[0].
	 */
	private void StartLogin() {
		LoginFragment mLoginFragment = new LoginFragment();

		Bundle args = new Bundle();

		args.putInt("storeIndex", 0);
		mLoginFragment.setArguments(args);

		pushFragment(R.id.fragment_container, mLoginFragment);
	}

	/**
	 * Callers must make sure a user is logged in, since user fields are read without a null check;
	 * onClick checks this first. The loading dialog shown here is dismissed in both
	 * connectionSuccess and connectionFailed.
	 */
	void requestDeviceCheck() {
		showLoadingDialog(R.drawable.loading_circle_ani);

		ReqUserDeviceCheck req = new ReqUserDeviceCheck();

		UserInfo user = CremaAccountManager.getInstance().getYes24UserInfo();

		req.setData(Const.STORE_CODES[0], user.userId, user.userNo);
		CremaRequest.send(getActivity(), this, Const.AUTH_URL, req,
				"device_check", new CremaDataSet(ResAuthService.class));
	}

	@Override
	public void connectionProgress(int stat1, int stat2) {
	}

	/**
	 * A failed request only closes the loading dialog and shows no message.
	 */
	@Override
	public void connectionFailed(int stat, String detailMsg, String msg) {
		dismissLoadingDialog();
	}

	/**
	 * Replies are told apart by the identifier given to CremaRequest.send; the loading dialog is
	 * closed first whichever reply arrives.
	 */
	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet dataset, String identifer) {
		dismissLoadingDialog();

		// A device_delete reply that passes the success check removes that store's and user's
		// bookshelf books, then refresh() runs. Code -104 goes to resultCodeRemovedThisDevice, and
		// any other code shows the server message in an alert.
		if (identifer.equals("device_delete")) {
			ResAuthService res = (ResAuthService) ((CremaDataSet) dataset).getData();

			if (res.isSuccess()|| res.equals("-104")) {
				deleteAllBookshelfBooks(res.storeId, res.userNo);
				refresh();
			} else {
				if (res.resultCode.equals("-104")) {
					resultCodeRemovedThisDevice(res.storeId, res.userNo);
					refresh();
				} else {
					new CremaAlertBuilder(getActivity()).setTitle(getText(R.string.alert))
							.setMessage(res.resultMessage).setNegativeButton(getText(com.radaee.viewlib.R.string.close), null)
							.show();
				}
			}
		} else if (identifer.equals("device_check")) {
			// 기기체크 결과
			ResAuthService res = (ResAuthService) ((CremaDataSet) dataset).getData();

			if (res.isSuccess()) {
				// The device list from the reply replaces the cached one before
				// DeviceManageFragment opens, so that screen starts from current data; canUpdate
				// is passed as true.
				CremaAccountManager.getInstance().replaceDeviceInfoList(res.userNo,
						res.storeId, res.deviceList);

				DeviceManageFragment fr = new DeviceManageFragment();

				Bundle b = new Bundle();

				UserInfo user = CremaAccountManager.getInstance().getYes24UserInfo();

				b.putInt("storeIndex", 0);
				b.putString("userId", user.userId);
				b.putString("userNo", user.userNo);
				b.putBoolean("canUpdate", true);

				fr.setArguments(b);

				pushFragment(R.id.fragment_container, fr);
			} else {

				// The server message is the fallback, and known codes are mapped to localized
				// text. Code -104 instead hands over to resultCodeRemovedThisDevice and returns
				// before any alert.
				String errorMsg = res.resultMessage;

				if (res.resultCode.equals("-200")) {
					errorMsg = getString(R.string.error_User_Authentication_Insert_Update_Error);
				} else if (res.resultCode.equals("-100")) {
					errorMsg = getString(R.string.error_User_Authentication_Fail);
				} else if (res.resultCode.equals("-101")) {
					errorMsg = getString(R.string.error_User_Authentication_Incorrect_ID);
				} else if (res.resultCode.equals("-102")) {
					errorMsg = getString(R.string.error_User_Authentication_Incorrect_password);
				} else if (res.resultCode.equals("-103")) {
					errorMsg = getString(R.string.error_Device_Authentication_OverFlow);
				} else if (res.resultCode.equals("-200")) {
					errorMsg = getString(R.string.error_Device_Authentication_Update_Fail);
				} else if (res.resultCode.equals("-300")) {
					errorMsg = getString(R.string.error_Device_Authentication_Delete_Fail);
				} else if (res.resultCode.equals("-104")) {
					resultCodeRemovedThisDevice(res.storeId,
							res.userNo);
					return;
				}

				new CremaAlertBuilder(getActivity()).setTitle(getText(R.string.alert))
						.setMessage(errorMsg)
						.setPositiveButton(getText(R.string.accept), null).show();
			}
		} else if (identifer.equals("IDENTIFIER_GET_BOOK_CLUB_USER_INFO")) { // 도서관 이용권 구매/쿠폰 등록내역 조회
			setBookClubUserInfo(dataset);
			refresh();
		}
	}

	/**
	 * With a user, the kids-lock checkbox is read from the stored kidsLock flag and the coupon and
	 * book club rows are shown. The club details appear only when the stored use flag is true; the
	 * end date is reformatted from "yyyy-MM-dd HH:mm:ss.SSS" to "yyyy.MM.dd HH:mm" with "까지"
	 * appended. Without a user, the lock is forced off and stored as false, and the
	 * account-dependent rows are hidden.
	 */
	private void refresh() {
		if (info != null) {
			chkKidsLock.setSelected(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("kidsLock"));

			layout_registed_coupon.setVisibility(View.VISIBLE); // 등록된 쿠폰
			layoutRegistedBookClubCoupon.setVisibility(View.VISIBLE); // 등록된 도서관 쿠폰
			llBookClub.setVisibility(View.VISIBLE);
			if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
				llBookClubUserInfo.setVisibility(View.VISIBLE);

				String date = Yes24PrefrenceManager.getInstance(getActivity()).getString("KEY_BOOK_CLUB_USER_INFO_END_DATE");
				Log.v("qq", "qq aaaaa:" + date);
				date = Utils.DateFormatChanger(date, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy.MM.dd HH:mm");
				date = String.format("%s까지", date);
				tvBookClubDate.setText(date);
				tvBookClubUserInfo.setText(Yes24PrefrenceManager.getInstance(context).getString("KEY_BOOK_CLUB_USER_INFO_GOODS_NAME"));
			} else {
				llBookClubUserInfo.setVisibility(View.GONE);
			}
			tvRegistedAccount.setText(getActivity().getResources().getString(R.string.store_registed_account_manage)+ " " + info.userId);
		} else {
			JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean("kidsLock", false);
			chkKidsLock.setSelected(false);
			refreshIs19BanValue();
			layout_registed_coupon.setVisibility(View.GONE);
			layoutRegistedBookClubCoupon.setVisibility(View.GONE);

			tvRegistedAccount.setText(getActivity().getResources().getString(R.string.store_registed_account_manage_nothing));
			llBookClub.setVisibility(View.GONE);
		}
	}

}
