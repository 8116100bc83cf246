package com.android.dazhihui.ui.delegate.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.UserSession;
import com.android.dazhihui.app.AppSession;
import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.storage.config.PhoneConfig;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PrefsUtils;
import com.android.dazhihui.util.RandomCode;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.manager.TradeJumpManager;
import com.android.dazhihui.ui.delegate.UserManager;
import com.android.dazhihui.ui.delegate.common.AccountConstants;
import com.android.dazhihui.ui.delegate.data.ActivityRouter;
import com.android.dazhihui.ui.delegate.data.DynaMenuItem;
import com.android.dazhihui.ui.delegate.data.RouteRequest;
import com.android.dazhihui.ui.delegate.data.UserInfo;
import com.android.dazhihui.ui.delegate.model.CipherUtils;
import com.android.dazhihui.ui.delegate.model.PacketWriter;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.model.SignUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonScreen;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonScreen2;
import com.android.dazhihui.ui.delegate.screen.margin.MarginQuery;
import com.android.dazhihui.ui.delegate.screen.margin.MarginQueryActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcEntrust;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQuery;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.view.TradeHeader;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;
import com.android.dazhihui.ui.widget.KeyboardPopup;
import com.android.dazhihui.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TradeLogin extends AdvertBaseFragment implements TradeJumpManager.Callback,
		UserManager.UserCallback, UserManager.UserListener {
	//region 账户数据
	protected ArrayList<String> tradeAccounts;
	protected ArrayList<String> marginAccounts;
	protected ArrayList<String> optionAccounts;
	protected int accountMode;
	protected String departName;
	protected String departHz;
	protected String departCode;
	protected String departNameShort;
	protected String accountNo;
	protected boolean pendingSelect;
	public static boolean pendingRefresh = false;
	public static int lastMode = 0;
	public static boolean needRefresh;
	public static boolean checkAccountMismatch = false;
	public static boolean isOrderConfirmed = false;
	public static String lastAccount = null;
	/** 各模式的账户类型代码列表 */
	private static String[] stockCodes, marginCodes, optionCodes, accountTypeCodes;
	/** 各模式的账户类型名称列表 */
	private static String[] stockNames, marginNames, optionNames, accountTypeNames;
	/** 校验密钥时使用 */
	private String phonePassword = "";
	//endregion

	//region View定义
	private View rootView;
	private ScrollView scrollView;
	protected DropDownEditTextView2 accountView;
	protected DropDownEditTextView accountTypeView;
	protected DropDownEditTextView yzfsView;
	private EditText passwordEdit;
	private EditText yzmEdit;
	private TextView yzmText;
	protected EditText departEdit;
	private Button loginButton;
	/** 消息 */
	private Toast toast;
	/** 在线时长图标 */
	private ImageView onlineTimeCircle;
	/** 在线时长View */
	private View onlineTimeTextLayout;
	private TextView onlineTimeText;
	private View onlineTimeButton;
	protected RadioGroup modeTypeGroup;
	protected RadioButton tradeModeRadio;
	protected RadioButton marginModeRadio;
	protected RadioButton stockOptionsModeRadio;
	/** 保护账户图标 */
	private ImageView protectAccountCircle;
	private LinearLayout protectAccountLayout;
	/** 是否保护账户 */
	private boolean isProtectAccount = false;
	//endregion

	//region 验证码定义
	private String yzmCode;
	/** 登录后跳转标识 */
	private String gotoFlag;
	private String dynaMenu;
	protected RelativeLayout modeTypeLayout;
	private RelativeLayout yzmLayout, yzfsLayout;
	private View departLayout;
	/** 标题栏View */
	protected TradeHeader header;
	/** 传入的委托模式 */
	protected int entrustMode = -1;
	/** 隐藏Fragment标识 */
	protected boolean isFragmentHidden = false;
	/** 是否清空账户 */
	protected boolean clearAccount = false;
	//endregion

	//region 键盘定义
	// 自定义键盘
	private KeyboardPopup keyboard, keyboardExtra;
	private byte[] randomKey;
	private NetRequest2 loginRequest = null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				attemptLogin();
			} else if (msg.what == 1) {
				String account = (String) msg.obj;
				ArrayList<UserInfo> userList = UserManager.getInstance().getUserList();

				if (userList == null) {
					if (AccountConstants.isVerifyEnabled()) {
						yzfsLayout.setVisibility(View.VISIBLE);
						yzmLayout.setVisibility(View.VISIBLE);
						yzfsView.setVisibility(View.VISIBLE);
						yzmEdit.setVisibility(View.VISIBLE);
					}
					return;
				}
				for (int i = 0; i < userList.size(); i++) {
					if (userList.get(i).getAccount().equals(account)
							&& userList.get(i).getMode() == accountMode) {
						passwordEdit.setText(userList.get(i).getPassword());
						yzfsLayout.setVisibility(View.GONE);
						yzmLayout.setVisibility(View.GONE);
						yzfsView.setVisibility(View.GONE);
						yzmEdit.setVisibility(View.GONE);
						return;
					}
				}
				if (AccountConstants.isVerifyEnabled()) {
					yzfsLayout.setVisibility(View.VISIBLE);
					yzmLayout.setVisibility(View.VISIBLE);
					yzfsView.setVisibility(View.VISIBLE);
					yzmEdit.setVisibility(View.VISIBLE);
				}
			}
			super.handleMessage(msg);
		}
	};
	private NetRequest2 verifyRequest = null;
	private NetRequest2 accountRequest = null;
	//endregion

	//region 时间选择弹窗定义
	// 时间选择
	private final int maxMinutes = AppConfig.getMaxOnlineMinutes();
	private final int minMinutes = 5;
	private int maxDays = 365;
	private int minDays = 1;
	/** 在线时长 */
	protected int onlineTime = 0;
	/** 分钟变天时保存progress的变量 */
	private int savedMinuteProgress = 175;
	/** 天变分钟时保存progress的变量 */
	private int savedDayProgress = 2;
	private TextView tv_today, tv_dw, tv_days;
	private ImageView img_today, img_days;
	private TextView mintext, maxtext, timetext;
	// 自定义时间弹窗
	private Button ensureBtn;
	private SeekBar timeSetterBar;
	private LinearLayout ll_today, ll_days;
	private PopupWindow onlineTimePopup;
	/** true：是分钟模式；false：是按天模式 */
	private boolean isMinuteMode = false;
	//endregion

	//region 生命周期 onCreateView onResume setUserVisibleHint onHiddenChanged

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			header = (TradeHeader) bundle.getParcelable("title");
		}
		rootView = inflater.inflate(R.layout.tradelogin_layout, container, false);
		ConnectionManager.getInstance().setReconnect(false);

		initViews();
		setListeners();
		initTouchListeners();
		// 手机号已登录才进入交易登录流程
		if (!MobileLogin.loginFailed
				&& PhoneConfig.phoneAccount != null
				&& PhoneConfig.phoneAccount.length >= 2
				&& PhoneConfig.phoneAccount[0].length() == 11
				&& !PhoneConfig.phoneAccount[1].equals("")) {
			readPendingArgs();
			restoreProtectState();
			queryAccountTypes();
			if (UserSession.getInstance().getLoginInfo() == null) {
				UserSession.getInstance().init(AppConfig.getLoginConfig(), null, null);
				TradeJumpManager.getInstance().setCallback(new TradeJumpManager.Callback() {
					@Override
					public void onReady() {
						if (AppConfig.isNewTradeLogin()) {
							UserManager.getInstance().connect(TradeLogin.this, false);
						} else {
							sendLoginRequest();
						}
					}

					@Override
					public void onError() {

					}
				});
			} else {
				if (AppConfig.isNewTradeLogin()) {
					UserManager.getInstance().connect(this, false);
				} else {
					sendLoginRequest();
				}
			}
		} else {
			RequestBuilder.startMobileLogin(AppSession.getInstance().getCurrentActivity());
			pendingRefresh = true;
		}
		return rootView;
	}

	/**
	 * 恢复保护账号状态
	 */
	private void restoreProtectState() {
		isProtectAccount = PrefsUtils.getInstance(getActivity()).getBoolean("IS_PROTECT_ACCOUNT", false);
		accountView.setHiddenPartContentFlag(isProtectAccount);
		if (isProtectAccount) {
			protectAccountCircle.setImageResource(R.drawable.trade_online_selected);
		} else {
			protectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//当前页面
		if (isActive()) {
			//登录页面刷新
			if (MobileLogin.loginFailed
					|| PhoneConfig.phoneAccount == null
					|| PhoneConfig.phoneAccount.length < 2
					|| PhoneConfig.phoneAccount[0].length() != 11
					|| PhoneConfig.phoneAccount[1].equals("")) {
				RequestBuilder.startMobileLogin(AppSession.getInstance().getCurrentActivity());
				pendingRefresh = true;
			} else {
				readPendingArgs();
				queryAccountTypes();
				if (AppConfig.isNewTradeLogin()) {
					UserManager.getInstance().connect(this, false);
				} else {
					sendLoginRequest();
				}
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isFragmentHidden = !isVisibleToUser;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!isFragmentHidden && pendingRefresh) ((TradeMainFragment) getParentFragment()).refreshLoginState();
	}

	//endregion

	//region 控件初始化 readPendingArgs queryAccountTypes

	/**
	 * 初始化控件
	 */
	private void initViews() {
		scrollView = (ScrollView) rootView.findViewById(R.id.sv_login);

		modeTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mode_type);
		modeTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_mode_type);
		tradeModeRadio = (RadioButton) rootView.findViewById(R.id.rb_mode_type_trade);
		marginModeRadio = (RadioButton) rootView.findViewById(R.id.rb_mode_type_margin);
		stockOptionsModeRadio = (RadioButton) rootView.findViewById(R.id.rb_mode_type_stockoptions);

		departEdit = (EditText) rootView.findViewById(R.id.et_depart);
		accountTypeView = (DropDownEditTextView) rootView.findViewById(R.id.et_account_type);
		accountView = (DropDownEditTextView2) rootView.findViewById(R.id.et_account);
		passwordEdit = (EditText) rootView.findViewById(R.id.et_passwords);
		yzfsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yzfs);
		yzfsView = (DropDownEditTextView) rootView.findViewById(R.id.et_yzfs);
		yzmLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yzm);
		yzmEdit = (EditText) rootView.findViewById(R.id.et_yzm);
		yzmText = (TextView) rootView.findViewById(R.id.tv_yzm);

		onlineTimeButton = rootView.findViewById(R.id.online_time_bt);
		onlineTimeTextLayout = rootView.findViewById(R.id.online_time_text_layout);
		onlineTimeText = (TextView) rootView.findViewById(R.id.online_time_text);
		onlineTimeCircle = (ImageView) rootView.findViewById(R.id.online_time_circle);
		protectAccountCircle = (ImageView) rootView.findViewById(R.id.protect_account_circle);
		loginButton = (Button) rootView.findViewById(R.id.btn_login);
		//营业部
		departLayout = rootView.findViewById(R.id.rl_depart);
		departLayout.setVisibility(AppConfig.getBrokerId() == 8624 ? View.GONE : View.VISIBLE);

		// 改密码
		if (AppConfig.getBrokerId() == 8617) {
			txPassChangeText = (TextView) rootView.findViewById(R.id.tv_txpass_change);
			txPassChangeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txPassChangeText.getPaint().setAntiAlias(true);
			txPassChangeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putString("nexturl", AppConfig.txPasswordUrl);
					bundle.putString("names", txPassChangeText.getText().toString());
					intent.putExtras(bundle);
					intent.setClass(getActivity(), BrowserActivity.class);
					startActivity(intent);
				}
			});
		}

		if (AppConfig.getBrokerId() == 8682) {
			departLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_account_type).setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.tv_account)).setText("资金账号");
			((TextView) rootView.findViewById(R.id.tv_passwords)).setText("交易密码");
		}

		protectAccountLayout = (LinearLayout) rootView.findViewById(R.id.protect_account_bt);
		protectAccountLayout.setVisibility(View.VISIBLE);

		if (AccountConstants.isVerifyEnabled()) {
			yzfsLayout.setVisibility(View.VISIBLE);
			yzmLayout.setVisibility(View.VISIBLE);
			yzfsView.setVisibility(View.VISIBLE);
			yzmEdit.setVisibility(View.VISIBLE);
			yzmText.setVisibility(View.VISIBLE);
			yzfsView.setDestET(yzmEdit);
		} else {
			yzfsLayout.setVisibility(View.GONE);
			yzmLayout.setVisibility(View.GONE);
			yzfsView.setVisibility(View.GONE);
			yzmEdit.setVisibility(View.GONE);
			yzmText.setVisibility(View.GONE);
		}

	}

	/**
	 * 读取跳转传入的参数
	 */
	private void readPendingArgs() {
		if (TradeJumpManager.getInstance().getPendingBundle() != null) {

			Bundle bundle = TradeJumpManager.getInstance().getPendingBundle();
			if (bundle != null) {
				departName = bundle.getString("depart");
				if (departName == null) {
					departName = "";
				}
				departHz = bundle.getString("depart_hz");
				if (departHz == null) {
					departHz = "";
				}
				accountNo = bundle.getString("account");
				lastAccount = accountNo;
				gotoFlag = bundle.getString("gotoFlag");
				entrustMode = bundle.getInt("entrust_mode", -1);
				dynaMenu = bundle.getString("DynaMenu");
				clearAccount = bundle.getBoolean("clearaccount", false);
			}
			TradeJumpManager.getInstance().setPendingBundle((Bundle) null);
		} else {
			departName = null;
			departHz = null;
			clearAccount = false;
		}
	}

	/**
	 * 查询账户类型
	 */
	protected void queryAccountTypes() {
		PhoneConfig.getInstance().close();

		if (AppConfig.isMarginEnabled() || AppConfig.isStockOptionsEnabled()) {
			if (!AppConfig.isMarginEnabled()) {// 信用两融
				marginModeRadio.setVisibility(View.GONE);
			} else if (!AppConfig.isStockOptionsEnabled()) {// 股指期权
				stockOptionsModeRadio.setVisibility(View.GONE);
			}
		} else {
			modeTypeLayout.setVisibility(View.GONE);
		}

		// 重新构建账户列表
		buildAccountLists();
		modeTypeGroup.clearCheck();
		// 按传入的委托模式选中
		if (entrustMode != -1 && accountNo == null) {
			switch (entrustMode) {
			case 0:
				tradeModeRadio.setChecked(true);
				break;
			case 1: {
				if (AppConfig.isMarginEnabled()) {
					marginModeRadio.setChecked(true);
				}
				break;
			}
			case 2: {
				if (AppConfig.isStockOptionsEnabled()) {
					stockOptionsModeRadio.setChecked(true);
				}

				break;
			}
			default:
				break;
			}
			entrustMode = -1;
		} else {
			// 判断缓存中是否有用户账号数据
			if (PhoneConfig.accountRecords == null || PhoneConfig.accountRecords.length <= 0) {

				tradeModeRadio.setChecked(true);
			} else {
				if (accountNo == null) {
					String mode = PhoneConfig.accountRecords[0][0];

					if (mode.equals("1") && AppConfig.isMarginEnabled()) {
						marginModeRadio.setChecked(true);
					} else if (mode.equals("2") && AppConfig.isStockOptionsEnabled()) {
						stockOptionsModeRadio.setChecked(true);
					} else {
						tradeModeRadio.setChecked(true);
					}
				} else {
					for (int i = 0; i < PhoneConfig.accountRecords.length; i++) {

						if (PhoneConfig.accountRecords[i][2].equals(accountNo)
								&& PhoneConfig.accountRecords[i][0].equals("" + entrustMode)) {

							String mode = PhoneConfig.accountRecords[i][0];

							pendingSelect = true;
							if (mode.equals("1") && AppConfig.isMarginEnabled()) {
								marginModeRadio.setChecked(true);
							} else if (mode.equals("2") && AppConfig.isStockOptionsEnabled()) {
								stockOptionsModeRadio.setChecked(true);
							} else {
								tradeModeRadio.setChecked(true);
							}
						}
					}
				}
			}
		}

		if (AccountConstants.isVerifyEnabled()) {
			ArrayList<String> typeList = new ArrayList<String>();
			for (int i = 0; i < AccountConstants.getVerifyNames().length; i++) {
				typeList.add(AccountConstants.getVerifyNames()[i]);
			}
			yzfsView.setData(typeList, 0, true);
			yzfsView.setEditable(false);
		}

		if (TradeJumpManager.getInstance().getCenterFlag() != null
				&& TradeJumpManager.getInstance().getCenterFlag().equals("1")) {
			if (TradeJumpManager.getInstance().getCenterDepartCode() == null) {
				TradeJumpManager.getInstance().setCenterDepartCode("");

			}
			departEdit.setText("证券交易中心");
			departEdit.setClickable(false);
			departEdit.setOnClickListener(null);
		} else if (TradeJumpManager.getInstance().getCenterFlag() != null) {
			if ((departName == null || departHz == null)
					|| (departName.equals("") || departHz.equals(""))) {
				if (clearAccount) {
					departCode = null;
					departNameShort = null;
					departEdit.setText("");
				}
			} else {
				departEdit.setText(departHz);
				departCode = departName;
				departNameShort = departHz;
			}
			departEdit.setHint("点击选择营业部");
			departEdit.setClickable(true);
		}

		if (clearAccount) {
			accountView.clearContent();
			clearInputs();
		}
		onlineTime = PhoneConfig.onlineTime;

		updateOnlineTime();

		if (RequestBuilder.clientIdentity == null
				|| RequestBuilder.clientIdentity.equals("")) {
			RequestBuilder.clientIdentity = RequestBuilder.buildClientIdentity();
		}
		if (RequestBuilder.clientDetail == null
				|| RequestBuilder.clientDetail.equals("")) {
			RequestBuilder.clientDetail = RequestBuilder.buildClientDetail();
		}
	}

	//endregion

	//region 密码键盘初始化

	/**
	 * 密码键盘初始化
	 */
	private void initTouchListeners() {
		// 防系统键盘弹出
		disableSoftKeyboard(yzmEdit);
		keyboard = new KeyboardPopup(getActivity(), getActivity(), yzmEdit,
				scrollView);
		keyboard.hide();
		yzmEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboard.show();
				keyboard.setTarget(yzmEdit);
				yzmEdit.requestFocus();
				keyboard.locateCursor(event.getX());
				return true;
			}
		});
		yzmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keyboard.setTarget(yzmEdit);
					keyboard.show();
					keyboard.setCallback(new KeyboardPopup.KeyboardCallback() {
						@Override
						public void onDone() {
							keyboard.hide();
							handler.sendEmptyMessage(0);
						}
					});
				} else {
					keyboard.hide();
				}
			}
		});

		// 密码键盘
		// 防系统键盘弹出
		disableSoftKeyboard(passwordEdit);

		passwordEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboard.show();
				keyboard.setTarget(passwordEdit);
				passwordEdit.requestFocus();
				keyboard.locateCursor(event.getX());
				return true;
			}
		});
		passwordEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							keyboard.setTarget(passwordEdit);
							keyboard.show();
							keyboard.setCallback(new KeyboardPopup.KeyboardCallback() {
								@Override
								public void onDone() {
									keyboard.setTarget(yzmEdit);
									yzmEdit.requestFocus();
								}
							});
						} else {
							keyboard.hide();
						}
					}
				});

		disableSoftKeyboard(accountView.getMEditText());
		accountView.setMyOnTouchListener(new DropDownEditTextView2.OnTouchListener() {
			@Override
			public void onTouch(View v, MotionEvent event) {
				keyboard.show();
				keyboard.setTarget(accountView.getMEditText());
				accountView.getMEditText().requestFocus();
				keyboard.locateCursor(event.getX());
			}
		});
		accountView.setMyOnFocusChangeListener(new DropDownEditTextView2.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keyboard.setTarget(accountView.getMEditText());
					keyboard.show();
					keyboard.setCallback(new KeyboardPopup.KeyboardCallback() {
						@Override
						public void onDone() {
							keyboard.setTarget(passwordEdit);
							passwordEdit.requestFocus();
						}
					});
				} else {
					keyboard.hide();
				}
			}
		});
	}

	/**
	 * 禁止系统键盘
	 *
	 * @param editText
	 */
	private void disableSoftKeyboard(EditText editText) {
		int sdkInt = Build.VERSION.SDK_INT;
		String methodName = null;
		if (sdkInt >= 16) {
			methodName = "setShowSoftInputOnFocus";
		} else if (sdkInt >= 14) {
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			Activity self = getActivity();
			self.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod(methodName,
						boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(editText, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isKeyboardShowing() {
		return (keyboard != null && keyboard.isShowing()) || (keyboardExtra != null && keyboardExtra.isShowing());
	}

	public void hideKeyboard() {
		keyboard.hide();
	}

	//endregion

	//region 各种监听

	private void setListeners() {
		departEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int entrustMode = 0;

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				if (tradeModeRadio.isChecked()) {
					entrustMode = 0;
				} else if (marginModeRadio.isChecked()) {
					entrustMode = 1;
				} else if (stockOptionsModeRadio.isChecked()) {
					entrustMode = 2;
				}
				bundle.putInt("entrust_mode", entrustMode);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), RegionTable.class);
				startActivity(intent);
			}
		});

		onlineTimeCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 当前状态为手动登录状态
				if (onlineTime == 0) {
					onlineTime = AppConfig.getMaxOnlineMinutes();
					saveOnlineTime();
					// 如果有自定义时间弹窗
					if (onlineTimePopup != null) {
						onlineTimePopup = null;
					}
					onlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
					if (onlineTime >= 24 * 60) {
						onlineTimeText.setText((String.valueOf(onlineTime / 24 / 60)) + "天");
					} else {
						onlineTimeText.setText(String.valueOf(onlineTime) + "分钟");
					}
					onlineTimeTextLayout.setVisibility(View.VISIBLE);
				} else {
					onlineTime = 0;
					saveOnlineTime();
					onlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
					onlineTimeTextLayout.setVisibility(View.GONE);
				}
			}
		});

		onlineTimeTextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOnlineTimeSetter(onlineTime);
			}
		});

		// 保护账号圈圈
		protectAccountCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果没选中，将保护账号打上勾
				if (!isProtectAccount) {
					isProtectAccount = true;
					accountView.setHiddenPartContentFlag(isProtectAccount);
					accountView.refreshContent();
					if (!TextUtils.isEmpty(accountView.getmHiddenContent())) {
						accountView.getMEditText().setText(accountView.getmHiddenContent());
					}
					protectAccountCircle.setImageResource(R.drawable.trade_online_selected);
				} else {
					isProtectAccount = false;
					accountView.setHiddenPartContentFlag(isProtectAccount);
					accountView.refreshContent();
					if (!TextUtils.isEmpty(accountView.getmRealContent())) {
						accountView.getMEditText().setText(accountView.getmRealContent());
					}
					protectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
				}
				PrefsUtils.getInstance(getActivity()).putBoolean("IS_PROTECT_ACCOUNT", isProtectAccount);
			}
		});

		modeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				clearInputs();
				keyboard.hide();
				if (checkedId == tradeModeRadio.getId() && tradeAccounts != null) {
					accountView.setData(tradeAccounts, 0, true);
					accountMode = 0;
				} else if (checkedId == marginModeRadio.getId() && marginAccounts != null) {
					// 重新填充资金账号列表
					accountView.setData(marginAccounts, 0, true);
					accountMode = 1;
				} else if (checkedId == stockOptionsModeRadio.getId() && optionAccounts != null) {
					// 重新填充资金账号列表
					accountView.setData(optionAccounts, 0, true);
					accountMode = 2;
				}
				refreshAccountTypes();
				int default_index = 0;
				if (pendingSelect && accountNo != null) {
					if (accountMode == 0 && tradeAccounts != null && tradeAccounts.contains(accountNo)) {
						default_index = tradeAccounts.indexOf(accountNo);
					} else if (accountMode == 1 && marginAccounts != null && marginAccounts.contains(accountNo)) {
						default_index = marginAccounts.indexOf(accountNo);
					} else if (accountMode == 2 && optionAccounts != null && optionAccounts.contains(accountNo)) {
						default_index = optionAccounts.indexOf(accountNo);
					} else {
						default_index = 0;
					}
					accountNo = null;
					pendingSelect = false;
				}

				if (accountView.getDataList() != null && accountView.getDataList().size() > 0) {
					accountView.setCanDelItem(true);
					accountView.setData(accountView.getDataList(), default_index, true);
				} else {

					accountView.setCanDelItem(false);
				}
			}
		});

		// 账户类型选择后刷新已有资金账号列表
		accountTypeView.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
			@Override
			public void onItemChange(String itemContent, int position) {
				if (!matchAccount(itemContent)) {

					accountView.clearContent();
					clearInputs();
				}
			}
		});

		accountView.setAddTextChangedListener(new DropDownEditTextView2.OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				handler.removeMessages(1);
				String account = s.toString();
				Message message = handler.obtainMessage(1, account);
				handler.sendMessageDelayed(message, 800);
				//清空密码和验证码
				clearInputs();
			}
		});
		accountView.setOnItemChangeListener(new DropDownEditTextView2.OnItemChangeListener() {
			@Override
			public void onItemChange(String itemContent, int position) {
				int recordIndex = -1;
				for (int i = 0; i < PhoneConfig.accountRecords.length; i++) {
					if (PhoneConfig.accountRecords[i][2].equals(itemContent) && PhoneConfig.accountRecords[i][0].equals("" + accountMode)) {
						recordIndex = i;
					}
				}
				if (recordIndex != -1) {
					// 判断营业部框是否可以用
					if (departEdit.isClickable()) {
						// 设置营业部信息
						departCode = PhoneConfig.accountRecords[recordIndex][1];
						departNameShort = PhoneConfig.accountRecords[recordIndex][4];
						departEdit.setText(PhoneConfig.accountRecords[recordIndex][4]);
					}
					// 找账户类型
					if (accountTypeCodes != null) {
						for (int i = 0; i < accountTypeCodes.length; i++) {
							if (PhoneConfig.accountRecords[recordIndex][3]
									.equals(accountTypeCodes[i])) {
								accountTypeView.setData(accountTypeView.getDataList(), i, false);
								//加载过滤器
								updateFilter((String) accountTypeView.getDataList().get(i));
							}
						}
					}
					if (UserManager.getInstance().getUserList() == null) {
					}
				}
			}
		});

		accountView.setMyOnItemClickedListener(new DropDownEditTextView2.OnItemClickedListener() {
			@Override
			public void onItemClicked() {
				keyboard.hide();
			}
		});

		// 账户删除监听
		accountView.setOnListItemImageClickListener(new DropDownEditTextView2.OnImageClickListener() {
			@Override
			public void onImageClick(String content) {
				ConfirmDialog dialog = new ConfirmDialog();
				dialog.setTitle(getString(R.string.warn));
				dialog.setMessage("确定要删除该账号？");
				dialog.setPositiveButton(getString(R.string.confirm),
						new ConfirmDialog.DialogCallback() {
							@Override
							public void onClick() {
								removeAccount(content);
							}
						});
				dialog.setNegativeButton(getString(R.string.cancel),
						null);
				dialog.show(getActivity());
			}
		});

		//密码监听
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					attemptLogin();
					return true;
				} else {
					return false;
				}
			}
		});

		//验证码方式选择监听
		yzfsView.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {

			@Override
			public void onItemChange(String itemContent, int position) {
				if (itemContent != null) {
					if (AccountConstants.getVerifyIds()[position]
							.equals(getString(R.string.YZM_ID))) {
						yzmText.setVisibility(View.VISIBLE);
						// 生成验证码
						RandomCode randomCode = new RandomCode();
						yzmCode = randomCode.generate();
						yzmText.setText(String.valueOf(yzmCode));
					} else {
						yzmText.setVisibility(View.GONE);
					}
					if (AccountConstants.getVerifyIds()[position]
							.equals(getString(R.string.RZKL_ID))) {
						yzmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						yzmEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					//改密码
					if (txPassChangeText != null) {
						if (AccountConstants.getVerifyIds()[position]
								.equals(getString(R.string.RZKL_ID))) {
							txPassChangeText.setVisibility(View.VISIBLE);
						} else {
							txPassChangeText.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		yzmEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					attemptLogin();
					return true;
				} else {
					return false;
				}
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				attemptLogin();
			}
		});
	}

	private TextView txPassChangeText;

	/**
	 * 按账户类型筛选当前模式下的账户并刷新显示
	 *
	 * @param accountType 账户类型名称
	 * @return 是否找到对应账户
	 */
	private boolean matchAccount(String accountType) {
		// 过滤账户
		ArrayList<String> accounts = new ArrayList<String>();

		String typeCode = "";
		int recordIndex = -1;
		int listIndex = -1;
		boolean found = false;

		for (int i = 0; i < accountTypeNames.length; i++) {
			if (accountType.equals(accountTypeNames[i])) {
				typeCode = accountTypeCodes[i];
			}
		}
		updateFilter(accountType);
		if (PhoneConfig.accountRecords != null && PhoneConfig.accountRecords.length > 0) {
			for (int i = 0; i < PhoneConfig.accountRecords.length; i++) {
				if (PhoneConfig.accountRecords[i][0].equals("" + accountMode)) {

					accounts.add(PhoneConfig.accountRecords[i][2]);
					if (listIndex == -1 && typeCode.equals(PhoneConfig.accountRecords[i][3])) {
						listIndex = accounts.size() - 1;
						recordIndex = i;
					}
				}
			}
		}

		if (accounts.size() == 0 || listIndex == -1) {
			found = false;
		} else {
			this.accountView.setData(accounts, listIndex, false);
			found = true;
			clearInputs();
			// 判断营业部框是否可以用
			if (departEdit.isClickable()) {
				// 设置营业部信息
				departCode = PhoneConfig.accountRecords[recordIndex][1];
				departNameShort = PhoneConfig.accountRecords[recordIndex][4];
				departEdit.setText(PhoneConfig.accountRecords[recordIndex][4]);

			}
			ArrayList<UserInfo> userList = UserManager.getInstance().getUserList();
			if (userList == null) {

				return found;
			}
			for (int j = 0; j < userList.size(); j++) {
				if (userList.get(j).getAccount().equals(this.accountView.getmRealContent())
						&& userList.get(j).getMode() == accountMode) {
					passwordEdit.setText(userList.get(j).getPassword());
				}

			}

		}
		return found;
	}

	/**
	 * 在线时长弹窗
	 *
	 * @param time
	 */
	private void showOnlineTimeSetter(int time) {
		View popupView = getActivity().getLayoutInflater().inflate(
				R.layout.online_time_set_layout, null);

		isMinuteMode = (time < 24 * 60) ? true : false;

		if (onlineTimePopup == null) {
			onlineTimePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			ll_today = (LinearLayout) popupView.findViewById(R.id.ll_today);
			tv_today = (TextView) popupView.findViewById(R.id.tv_today);
			img_today = (ImageView) popupView.findViewById(R.id.img_today);
			ll_days = (LinearLayout) popupView.findViewById(R.id.ll_days);
			tv_days = (TextView) popupView.findViewById(R.id.tv_days);
			img_days = (ImageView) popupView.findViewById(R.id.img_days);
			tv_dw = (TextView) popupView.findViewById(R.id.tv_dw);
			mintext = (TextView) popupView.findViewById(R.id.mintext);
			maxtext = (TextView) popupView.findViewById(R.id.maxtext);
			timeSetterBar = (SeekBar) popupView.findViewById(R.id.online_set_Seekbar);

			// 显示滑动时的数字
			timetext = (TextView) popupView.findViewById(R.id.timetext);
			ensureBtn = (Button) popupView.findViewById(R.id.online_confirm_bt);

			ensureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (isMinuteMode) {
						// 设置分钟的时候
						onlineTime = Integer.parseInt(timetext.getText().toString());
					} else {
						// 设置天的时候
						onlineTime = Integer.parseInt(timetext.getText().toString()) * 24 * 60;
					}
					updateOnlineTime();
					onlineTimePopup.dismiss();
				}
			});

			onlineTimePopup.setFocusable(true);
			onlineTimePopup.setTouchable(true);
			onlineTimePopup.setOutsideTouchable(true);
			onlineTimePopup.setBackgroundDrawable(new ColorDrawable(0xb2000000));
			// A closed popup is built again when it reopens, in the unit of the saved time.
			onlineTimePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					onlineTimePopup = null;
				}
			});

			timeSetterBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					int base = isMinuteMode ? minMinutes : minDays;
					int timeprogress = progress + base;
					timetext.setText(String.valueOf(timeprogress));
				}
			});

			// 改成天
			ll_days.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isMinuteMode) {
						isMinuteMode = false;
						savedMinuteProgress = timeSetterBar.getProgress();
						tv_dw.setText("天");
						mintext.setText("" + minDays);
						maxtext.setText("" + maxDays);
						tv_days.setTextColor(Color.BLACK);
						img_days.setImageResource(R.drawable.keeplogining_selected);
						tv_today.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
						img_today.setImageResource(R.drawable.keeplogining_unselected);
						timeSetterBar.setMax(maxDays - minDays);
						timeSetterBar.setProgress(savedDayProgress);
					}
				}
			});

			// 改成分钟
			ll_today.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isMinuteMode) {
						isMinuteMode = true;
						savedDayProgress = timeSetterBar.getProgress();
						tv_dw.setText("分钟");
						mintext.setText("5");
						maxtext.setText("" + maxMinutes);
						tv_today.setTextColor(Color.BLACK);
						img_today.setImageResource(R.drawable.keeplogining_selected);
						tv_days.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
						img_days.setImageResource(R.drawable.keeplogining_unselected);
						timeSetterBar.setMax(maxMinutes - minMinutes);
						timeSetterBar.setProgress(savedMinuteProgress);
					}
				}
			});

			if (isMinuteMode) {
				tv_dw.setText("分钟");
				mintext.setText(minMinutes + "");
				maxtext.setText(maxMinutes + "");
				tv_today.setTextColor(Color.BLACK);
				img_today.setImageResource(R.drawable.keeplogining_selected);
				tv_days.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
				img_days.setImageResource(R.drawable.keeplogining_unselected);
				timeSetterBar.setMax(maxMinutes - minMinutes);
				timeSetterBar.setProgress(time - minMinutes);
			} else {
				tv_dw.setText("天");
				mintext.setText("" + minDays);
				maxtext.setText("" + maxDays);
				tv_days.setTextColor(Color.BLACK);
				img_days.setImageResource(R.drawable.keeplogining_selected);
				tv_today.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
				img_today.setImageResource(R.drawable.keeplogining_unselected);
				timeSetterBar.setMax(maxDays - minDays);
				timeSetterBar.setProgress((time / 24 / 60) - minDays);
			}
		}
		onlineTimePopup.showAsDropDown(header);
	}

	/** 更新ui显示的在线时长 */
	protected void updateOnlineTime() {
		if (onlineTime != PhoneConfig.onlineTime) {
			saveOnlineTime();
		}
		if (onlineTime != 0) {
			onlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
			if (onlineTime >= 24 * 60) {
				onlineTimeText.setText((String.valueOf(onlineTime / 24 / 60)) + "天");
			} else {
				onlineTimeText.setText(String.valueOf(onlineTime) + "分钟");
			}
			onlineTimeTextLayout.setVisibility(View.VISIBLE);
		} else {
			onlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
			onlineTimeTextLayout.setVisibility(View.GONE);
		}
	}

	/** 本地存储在线时长设置值 */
	private void saveOnlineTime() {
		PhoneConfig config = PhoneConfig.getInstance();
		PhoneConfig.onlineTime = onlineTime;
		config.save(47);
		config.close();
	}

	//endregion

	private void attemptLogin() {

		if(!AppConfig.isNewTradeLogin()&&RequestPacket.serverIp==null||(AppConfig.isNewTradeLogin()&&RequestPacket.getTradeServer()==null)){
			showTip(3);
			((TradeMainFragment)getParentFragment()).refreshLoginState();
		}else if (accountTypeCodes == null) {
			// The account types have not come (yet, or their query failed).
			showTip(1);
		}else if (departEdit.getText().toString().equals("")) {
			showTip(4);
		} else if (TextUtils.isEmpty(accountView.getmRealContent()) || passwordEdit.getText().toString().length() == 0) {
			showTip(0);
		} else if(8704==(AppConfig.getBrokerId())&&(passwordEdit.getText().toString().length()>8||passwordEdit.getText().toString().length()<6)){
			showToast("交易密码必须是6-8位");
		}else {

			// 判断验证码
			if (yzfsView.getVisibility() == View.VISIBLE && yzfsView.getCurrentItem().equals("验证码")) {
				if (!yzmCode.equals(yzmEdit.getText().toString())) {
					RandomCode randomCode = new RandomCode();
					yzmCode = randomCode.generate();
					yzmText.setText(yzmCode);
					showToast("验证码输入错误。");
					return;
				}
			} else if (yzfsView.getVisibility() == View.VISIBLE
					&& yzmEdit.getText().toString().equals("")) {
				showTip(5);
				return;
			}

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (AppConfig.isPreOrderCheckEnabled()) {

				if (checkAccountMismatch && !TextUtils.isEmpty(TradeLogin.lastAccount)) {

					if (!TradeLogin.lastAccount.equals(accountView.getmRealContent())) {

						ConfirmDialog dialog = new ConfirmDialog();
						dialog.setTitle("信息提示");
						dialog.setMessage("当前登录账号与预埋单账号不符，是否登陆?");
						dialog.setPositiveButton("登陆", new ConfirmDialog.DialogCallback() {
							@Override
							public void onClick() {

								TradeLogin.isOrderConfirmed = false;
								showTip(6);
								imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
								doLogin();
							}
						});
						dialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog.DialogCallback() {
							@Override
							public void onClick() {
							}
						});
						dialog.show(getActivity());
					} else {

						TradeLogin.isOrderConfirmed = true;
						showTip(6);
						imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
						doLogin();
					}

				} else {
					TradeLogin.checkAccountMismatch = false;
					showTip(6);
					imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
					doLogin();
				}
			} else {

				showTip(6);
				imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
				doLogin();
			}
		}
	}

	/** 更新账户列表 */
	protected void buildAccountLists() {
		tradeAccounts = new ArrayList<String>();
		marginAccounts = new ArrayList<String>();
		optionAccounts = new ArrayList<String>();

		if (PhoneConfig.accountRecords != null && PhoneConfig.accountRecords.length > 0) {
			for (int i = 0; i < PhoneConfig.accountRecords.length; i++) {
				String mode = PhoneConfig.accountRecords[i][0];

				if (mode.equals("0")) {
					tradeAccounts.add(PhoneConfig.accountRecords[i][2]);
				} else if (mode.equals("1")) {
					marginAccounts.add(PhoneConfig.accountRecords[i][2]);
				} else if (mode.equals("2")) {
					optionAccounts.add(PhoneConfig.accountRecords[i][2]);
				}
			}
		}
	}

	/**
	 * 移除账户
	 *
	 * @param id
	 */
	protected void removeAccount(String id) {
		String[][] accountList = new String[PhoneConfig.accountRecords.length - 1][3];
		int count = 0, count2 = 0;

		for (int i = 0; i < PhoneConfig.accountRecords.length; i++) {
			if (!id.equals(PhoneConfig.accountRecords[i][2])
					|| !("" + accountMode).equals(PhoneConfig.accountRecords[i][0])) {
				accountList[count2] = PhoneConfig.accountRecords[i];
				count2++;
				count++;
			}
		}
		if (accountList != null) {
			PhoneConfig config = PhoneConfig.getInstance();
			PhoneConfig.accountRecords = accountList;
			config.save(39);
		}

		queryAccountTypes();
	}

	/** 刷新交易缓存中的账户类型 */
	private void refreshAccountTypes() {
		if (accountTypeCodes == null || accountTypeNames == null) {
			return;
		}

		ArrayList<String> accountList = null;

		if (accountMode == 0) {
			accountList = tradeAccounts;

			accountTypeCodes = stockCodes;
			accountTypeNames = stockNames;
		} else if (accountMode == 1) {
			accountList = marginAccounts;

			accountTypeCodes = marginCodes;
			accountTypeNames = marginNames;
		} else if (accountMode == 2) {
			accountList = optionAccounts;

			accountTypeCodes = optionCodes;
			accountTypeNames = optionNames;
		}

		ArrayList<String> names = new ArrayList<String>();

		for (int i = 0; i < accountTypeNames.length; i++) {
			names.add(accountTypeNames[i]);
		}

		// View中位置
		int default_index = 0;
		// PhoneConfig中位置
		if (accountList != null && accountList.size() > 0 && PhoneConfig.accountRecords != null && PhoneConfig.accountRecords.length > 0) {
			for (int i = 0; i < accountTypeCodes.length; i++) {

				if (PhoneConfig.accountRecords[0][0].equals(String.valueOf(accountMode)) && PhoneConfig.accountRecords[0][3].equals(accountTypeCodes[i])) {
					default_index = i;
					break;
				}

			}
		}

		accountTypeView.setData(names, default_index, false);
		accountTypeView.setEditable(false);

		updateFilter(accountTypeNames[default_index]);
	}

	private void updateFilter(String accountType) {

		if (accountTypeNames == null || accountTypeNames.length == 0 || accountTypeCodes == null || accountTypeCodes.length == 0) {
			return;
		}

		String account_code = "";
		for (int i = 0; i < accountTypeNames.length; i++) {
			if (accountType.equals(accountTypeNames[i])) {
				account_code = accountTypeCodes[i];
			}
		}

		if (8704 == (AppConfig.getBrokerId())) {
			// 类型代码为0时限制账号长度为12位
			if (account_code.equals("0")) {
				accountView.getMEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			} else {
				accountView.getMEditText().setFilters(new InputFilter[] {});
			}
		}
	}

	// 组装登录信息并发起交易登录
	protected void doLogin() {
		String account = accountView.getmRealContent();
		String password = passwordEdit.getText().toString();

		UserInfo ui = new UserInfo();
		ui.setPhone(PhoneConfig.phoneAccount[0]);
		ui.setPhonePassword(PhoneConfig.phoneAccount[1]);

		ui.setAccount(account);
		ui.setPassword(password);
		ui.setDepartCode((departCode == null) ? "" : departCode);
		ui.setDepartName(departEdit.getText().toString());
		ui.setAccountTypeCode(accountTypeCodes[accountTypeView.getSelectedItemPosition()]);
		ui.setAccountTypeName(accountTypeView.getCurrentItem());
		ui.setMode(accountMode);
		ui.setAppName(AppConfig.getAppName());

		if (yzfsView.getVisibility() == View.GONE) {
			ui.setVerifyType("");
			ui.setVerifyCode("");
		} else {
			ui.setVerifyType(AccountConstants.getVerifyIds()[yzfsView.getSelectedItemPosition()]);
			ui.setVerifyCode(yzmEdit.getText().toString());
		}

		UserManager.getInstance().login(this, ui);
		((BaseActivity) getActivity()).getProgressDialog().show();
	}

	public void showTip(int which) {
		if (toast == null) {
			toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		switch (which) {
		case 0:
			toast.setText("　　账号密码都必须填写。");
			break;
		case 1:
			toast.setText("   网络连接超时请重试......");
			break;
		case 2:
			toast.setText("　　验证码输入错误。");
			break;
		case 3:
			toast.setText("　　未读取到服务器IP。");
			break;
		case 4:
			toast.setText("　　请先选择营业部。");
			break;
		case 5:
			toast.setText("　　请输入"
					+ AccountConstants.getVerifyNames()[yzfsView
							.getSelectedItemPosition()] + "。");
			break;
		case 6:
			toast.setText("　　正在登录，请稍候……");
			break;
		default:
			return;
		}
		toast.show();
	}

	protected void clearInputs() {
		passwordEdit.setText("");
		yzmEdit.setText("");
	}

	/**
	 * 发送密钥交换请求
	 */
	private void sendLoginRequest() {
		ConnectionManager.getInstance().resetTradeConnection();


		RequestPacket.reset();
		randomKey = RequestPacket.randomBytes(16);

		String phone = PhoneConfig.phoneAccount[0];
		phonePassword = PhoneConfig.phoneAccount[1];

		PacketWriter pack = new PacketWriter();
		pack.writeBytes(RequestPacket.toFixedBytes(RequestBuilder.formatClientId(AppConfig.getClientId()),20));
		pack.writeInt(0);
		pack.writeBytes(RequestPacket.toFixedBytes(phone,20));
		pack.writeBytes(randomKey);
		int seed = RequestPacket.getSeed();
		int nonZeroSeed = 0x7f7f7f7f;
		try {
			byte[] seedBytes = AccountConstants.toBytes(seed);
			for (int i = 0; i < seedBytes.length; i++) {
				if (seedBytes[i] == 0) {
					seedBytes[i] = 1;
				}
			}
			nonZeroSeed = AccountConstants.toInt(seedBytes);
		} catch (Exception e) {
		}

		pack.writeInt(nonZeroSeed);

		RequestPacket[] requestList = { new RequestPacket(13, pack.toByteArray()) };
		loginRequest = new NetRequest2(requestList);

		loginRequest.setListener(this);

		ConnectionManager.getInstance().send(loginRequest);
		((BaseActivity) getActivity()).getProgressDialog().show();

		StringUtils.debug("tradelogin", "send_D()");
	}


	public void requestLoginInfo() {
		QueryResult query = RequestBuilder.create("13008")
				.put("1205", "13").put("2002", PhoneConfig.phoneAccount[0])
				.put("2007", PhoneConfig.phoneAccount[1])
				.put("32003", "-1")
				.put("1750", RequestBuilder.getLoginToken());
		RequestPacket[] requestList = { new RequestPacket(query.build()) };
		verifyRequest = new NetRequest2(requestList);
		registRequestListener(verifyRequest);
		sendRequest(verifyRequest, true);
	}

	/** 查询账户类型列表 */
	public void requestAccountList() {
		QueryResult query = RequestBuilder.create("12010")
				.put("1205", "13").put("1208", "0").put("1750", RequestBuilder.getLoginToken());

		RequestPacket[] requestList = { new RequestPacket(query.build()) };
		accountRequest = new NetRequest2(requestList);
		registRequestListener(accountRequest);
		sendRequest(accountRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {

		((BaseActivity) getActivity()).getProgressDialog().dismiss();

		RequestPacket packet = ((NetResponse) response).getPacket();
		if (!RequestPacket.isValid(packet, getActivity())) {

			return;
		}

		if (request == loginRequest) {
			PacketWriter rd = new PacketWriter(packet.getData());

			boolean ok = rd.readBoolean();
			byte[] servkey = rd.readBytes(16);
			byte[] servtest = rd.readBytes(16);
			int v = rd.readInt();
			if (ok) {
				byte[] secret = phonePassword.getBytes();
				byte[] test = new byte[servkey.length + secret.length
						+ randomKey.length];

				System.arraycopy(servkey, 0, test, 0, servkey.length);
				System.arraycopy(secret, 0, test, servkey.length, secret.length);
				System.arraycopy(randomKey, 0, test, servkey.length
						+ secret.length, randomKey.length);
				byte[] key = CipherUtils.digest(test);
				byte[] res = SignUtils.decrypt(servtest, key);
				if (!RequestPacket.bytesEqual(servkey, res)) {
					ConfirmDialog dialog = new ConfirmDialog();
					dialog.setTitle(getString(R.string.warn));
					dialog.setMessage("　　通信密码错误。");
					dialog.setPositiveButton(getString(R.string.confirm),
							new ConfirmDialog.DialogCallback() {
								@Override
								public void onClick() {
									((TradeMainFragment)getParentFragment()).refreshLoginState();
									RequestBuilder.startMobileLogin(AppSession.getInstance().getCurrentActivity());
								}
							});
					dialog.setOnCancelCallback(new ConfirmDialog.DialogCallback() {
								@Override
								public void onClick() {
									((TradeMainFragment)getParentFragment()).refreshLoginState();
									RequestBuilder.startMobileLogin(AppSession.getInstance().getCurrentActivity());
								}
							});
					dialog.show(getActivity());
					MobileLogin.loginFailed = true;
				}else {
					RequestPacket.storeKey(key, v);
					switch (AppConfig.getBrokerId()) {
					case 8624:
					case 8671:
						if (TradeJumpManager.getInstance().getCenterDepartCode() == null) {
							TradeJumpManager.getInstance().setCenterDepartCode("");

						}
						departCode = TradeJumpManager.getInstance().getCenterDepartCode();
						departEdit.setText("证券交易中心");
						departEdit.setClickable(false);
						departEdit.setOnClickListener(null);
						requestAccountList();
						break;
					default:
						if(TradeJumpManager.getInstance().getCenterFlag()==null){
							requestLoginInfo();
						}else if (accountTypeCodes == null) {
							requestAccountList();
						}
						break;
					}

				}
			} else if (!ok) {
				ConfirmDialog dialog = new ConfirmDialog();
				dialog.setTitle(getString(R.string.warn));
				dialog.setMessage("验证失败");
				dialog.setPositiveButton(getString(R.string.confirm),
						new ConfirmDialog.DialogCallback() {
							@Override
							public void onClick() {
								RequestBuilder.startMobileLogin(AppSession.getInstance().getCurrentActivity());
							}
						});
				dialog.setOnCancelCallback(new ConfirmDialog.DialogCallback() {
							@Override
							public void onClick() {
								((TradeMainFragment)getParentFragment()).refreshLoginState();
								RequestBuilder.startMobileLogin(AppSession.getInstance().getCurrentActivity());
							}
						});
				dialog.show(getActivity());
				MobileLogin.loginFailed = true;
			}
		}

		if (request == verifyRequest) {
			String strb = PacketWriter.decodeString(packet.getData());

			QueryResult qr = QueryResult.parse(strb);
			if (qr.isSuccess()) {

				TradeJumpManager.getInstance().setCenterFlag(null);
				TradeJumpManager.getInstance().setCenterDepartCode(null);
				int index = strb.indexOf("\u000132003=");
				if (index != -1) {
					int index_start = index + 1 + 2 + 4;
					int index_end = strb.indexOf("\u0001", index_start);
					if (index_end != -1 && index_end > index_start) {

						TradeJumpManager.getInstance().setCenterFlag(strb.substring(index_start, index_end).trim());
					}
				}

				index = strb.indexOf("\u000132002=");
				if (index != -1) {
					int index_start = index + 1 + 2 + 4;
					int index_end = strb.indexOf("\u0001", index_start);
					if (index_end != -1 && index_end > index_start) {

						TradeJumpManager.getInstance().setCenterDepartCode(strb.substring(index_start, index_end).trim());
					}
				}
				boolean flag = TradeJumpManager.getInstance().getCenterFlag()!=null&&TradeJumpManager.getInstance().getCenterFlag().equals("1");
				if(flag){
					if (TradeJumpManager.getInstance().getCenterDepartCode() == null) {
						TradeJumpManager.getInstance().setCenterDepartCode("");
					}
					departCode = TradeJumpManager.getInstance().getCenterDepartCode();
					departEdit.setText("证券交易中心");
					departEdit.setClickable(false);
					departEdit.setOnClickListener(null);
				}else{
					if (TradeJumpManager.getInstance().getCenterFlag() == null) {
						TradeJumpManager.getInstance().setCenterFlag("");
					}
					if (departEdit.getText().toString().equals("")){
						departEdit.setText(null);
						departEdit.setHint("点击选择营业部");
						departEdit.setClickable(true);
					}
				}
				requestAccountList();
			} else {
				Toast toast = Toast.makeText(getActivity(), "　　验证失败。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		}

		if (request == accountRequest) {
			String strb = PacketWriter.decodeString(packet.getData());
			QueryResult result = QueryResult.parse(strb);

			if (!result.isSuccess()) {
				Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				stockCodes = AccountConstants.defaultTypeCodes;
				stockNames = AccountConstants.defaultTypeNames;
				marginCodes = AccountConstants.defaultTypeCodes;
				marginNames = AccountConstants.defaultTypeNames;
				optionCodes = AccountConstants.defaultTypeCodes;
				optionNames = AccountConstants.defaultTypeNames;

				accountTypeCodes = AccountConstants.defaultTypeCodes;
				accountTypeNames = AccountConstants.defaultTypeNames;
				refreshAccountTypes();
				return;
			} else {
				int rows = result.getRowCount();

				List<String> stockCodeList = new ArrayList<String>();
				List<String> stockNameList = new ArrayList<String>();
				List<String> marginCodeList = new ArrayList<String>();
				List<String> marginNameList = new ArrayList<String>();
				List<String> optionCodeList = new ArrayList<String>();
				List<String> optionNameList = new ArrayList<String>();

				for (int i = 0; i < rows; i++) {
					String code = result.getString(i, "1021") == null ? "" : result.getString(i,"1021");
					String name = result.getString(i, "1004") == null ? "" : result.getString(i,"1004");

					String remark = result.getString(i, "6004");
					if (remark == null || remark.equals("")) {
						remark = "1111";
					} else if (remark.length() == 1) {
						remark += "111";
					} else if (remark.length() == 2) {
						remark += "11";
					} else if (remark.length() == 3) {
						remark += "1";
					}

					if (remark.substring(0, 1).equals("1")) {
						stockCodeList.add(code);
						stockNameList.add(name);
					}

					// 两融
					if (remark.substring(1, 2).equals("1")) {
						marginCodeList.add(code);
						marginNameList.add(name);
					}

					if (remark.substring(2, 3).equals("1")) {
						optionCodeList.add(code);
						optionNameList.add(name);
					}
				}

				if (stockCodeList.size() == 0) {
					stockCodes = AccountConstants.defaultTypeCodes;
					stockNames = AccountConstants.defaultTypeNames;
				} else {
					stockCodes = stockCodeList.toArray(new String[stockCodeList.size()]);
					stockNames = stockNameList.toArray(new String[stockNameList.size()]);
				}

				if (marginCodeList.size() == 0) {
					marginCodes = AccountConstants.defaultTypeCodes;
					marginNames = AccountConstants.defaultTypeNames;
				} else {
					marginCodes = marginCodeList.toArray(new String[marginCodeList.size()]);
					marginNames = marginNameList.toArray(new String[marginNameList.size()]);
				}

				if (optionCodeList.size() == 0) {
					optionCodes = AccountConstants.defaultTypeCodes;
					optionNames = AccountConstants.defaultTypeNames;
				} else {
					optionCodes = optionCodeList.toArray(new String[optionCodeList.size()]);
					optionNames = optionNameList.toArray(new String[optionNameList.size()]);
				}

				if (accountMode == 0) {
					accountTypeCodes = stockCodes;
					accountTypeNames = stockNames;
				} else if (accountMode == 1) {
					accountTypeCodes = marginCodes;
					accountTypeNames = marginNames;
				} else if (accountMode == 2) {
					accountTypeCodes = optionCodes;
					accountTypeNames = optionNames;
				}
				refreshAccountTypes();
			}
 		}
	}

	@Override
	public void handleTimeout(Request request) {
		if (isActive()) {
			if (((BaseActivity) getActivity()).getProgressDialog().isShowing()) ((BaseActivity) getActivity()).getProgressDialog().dismiss();
			if (getActivity() == AppSession.getInstance().getCurrentActivity()) {
				showTip(1);
			}
		}
	}

	@Override
	public void netException(Request request, Exception e) {
		if (isActive()) {

			if (((BaseActivity) getActivity()).getProgressDialog().isShowing()) ((BaseActivity) getActivity()).getProgressDialog().dismiss();
			if (getActivity() == AppSession.getInstance().getCurrentActivity()) {
				showTip(1);
			}
		}
	}

	@Override
	public void onLoginFinished() {
		if (isActive()) {
			((BaseActivity) getActivity()).getProgressDialog().dismiss();

			if (!showNoticeIfNeeded()) {
				// 跳转主屏
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				boolean hasGoneto = false;
				boolean goTradeQuery = false;
				if (gotoFlag != null) {
					if (gotoFlag.equals("138")) {
						String scode = TradeJumpManager.getInstance().getStockCode();
						if (RequestBuilder.currentMode == 0) {
							bundle.putInt("type", 0); // 买入
							if (scode != null) {
								bundle.putString("scode", scode);
							}
							intent.setClass(getActivity(), TradeCommonStock.class);
							intent.putExtras(bundle);
						} else if (RequestBuilder.currentMode == 1) {
							bundle.putInt("type", 0); // 买入
							if (scode != null) {
								bundle.putString("scode", scode);
							}
							intent.setClass(getActivity(), MarginCommonScreen.class);
							intent.putExtras(bundle);

						}
					} else if (gotoFlag.equals("putong_138") && RequestBuilder.currentMode == 0) {
						String scode = TradeJumpManager.getInstance().getStockCode();
						bundle.putInt("type", 0); // 买入
						if (scode != null) {
							bundle.putString("scode", scode);
						}
						intent.setClass(getActivity(), TradeCommonStock.class);
						intent.putExtras(bundle);
					} else if (gotoFlag.equals("margin_138") && RequestBuilder.currentMode == 1) {
						String scode = TradeJumpManager.getInstance().getStockCode();
						bundle.putInt("type", 0); // 买入
						if (scode != null) {
							bundle.putString("scode", scode);
						}
						intent.setClass(getActivity(), MarginCommonScreen.class);
						intent.putExtras(bundle);
					} else if (gotoFlag.equals("139")) {

						String scode = TradeJumpManager.getInstance().getStockCode();
						if (RequestBuilder.currentMode == 0) {

							bundle.putInt("type", 1);

							if (scode != null) {

								bundle.putString("scode", scode);
							}

							intent.setClass(getActivity(), TradeCommonStock.class);
							intent.putExtras(bundle);

						} else if (RequestBuilder.currentMode == 1) {

							bundle.putInt("type", 1);

							if (scode != null) {

								bundle.putString("scode", scode);
							}

							intent.setClass(getActivity(), MarginCommonScreen.class);
							intent.putExtras(bundle);
						}
					} else if (gotoFlag.equals("putong_139") && RequestBuilder.currentMode == 0) {
						String scode = TradeJumpManager.getInstance().getStockCode();
						bundle.putInt("type", 1);
						if (scode != null) {
							bundle.putString("scode", scode);
						}
						intent.setClass(getActivity(), TradeCommonStock.class);
						intent.putExtras(bundle);
					} else if (gotoFlag.equals("margin_139") && RequestBuilder.currentMode == 1) {
						String scode = TradeJumpManager.getInstance().getStockCode();
						bundle.putInt("type", 1);
						if (scode != null) {
							bundle.putString("scode", scode);
						}
						intent.setClass(getActivity(), MarginCommonScreen.class);
						intent.putExtras(bundle);
					} else if (gotoFlag.equals("chedan")) {

						if (RequestBuilder.currentMode == 0) {
							bundle.putInt("type", 2); // 撤单
							intent.setClass(getActivity(), TradeCommonStock.class);
							intent.putExtras(bundle);

						} else if (RequestBuilder.currentMode == 1) {
							bundle.putInt("type", 2);
							intent.setClass(getActivity(), MarginCommonScreen.class);
							intent.putExtras(bundle);
						}

					} else if (gotoFlag.equals("chicang")) {
						if (RequestBuilder.currentMode == 0) {
							bundle.putInt("type", 3); // 持仓
							intent.setClass(getActivity(),
									TradeCommonStock.class);
							intent.putExtras(bundle);

						} else if (RequestBuilder.currentMode == 1) {

							bundle.putInt("type", 3); // 持仓
							intent.setClass(getActivity(),
									MarginCommonScreen.class);
							intent.putExtras(bundle);

						}
					} else if (gotoFlag.equals("putong_chicang") && RequestBuilder.currentMode == 0) {

						bundle.putInt("type", 3); // 持仓
						intent.setClass(getActivity(),
								TradeCommonStock.class);
						intent.putExtras(bundle);
					} else if (gotoFlag.equals("margin_chicang") && RequestBuilder.currentMode == 1) {

						bundle.putInt("type", 3); // 持仓
						intent.setClass(getActivity(),
								MarginCommonScreen.class);
						intent.putExtras(bundle);
					} else if (gotoFlag.equals("bank")) {
						if (RequestBuilder.currentMode == 0) {
							intent.setClass(getActivity(), TransferMenuNew.class);

						} else if (RequestBuilder.currentMode == 1) {
							intent.setClass(getActivity(), TransferMenuNew.class);
						}
					} else if (gotoFlag.equals("putong_bank") && RequestBuilder.currentMode == 0) {

						intent.setClass(getActivity(), TransferMenuNew.class);
					} else if (gotoFlag.equals("margin_bank") && RequestBuilder.currentMode == 1) {

						intent.setClass(getActivity(), TransferMenuNew.class);
					} else if (gotoFlag.equals("137") && RequestBuilder.currentMode == 0) {

						bundle.putInt("screenId", 16385);
						String scode = TradeJumpManager.getInstance().getOtcCode();
						if (scode != null) {
							bundle.putString("scode", scode);
						}
						intent.setClass(getActivity(), OtcEntrust.class);
						intent.putExtras(bundle);

                    } else if (gotoFlag.equals("ggtbuy") && RequestBuilder.currentMode == 0) {
                        bundle.putInt("type", 0); // 买入

                        String code = TradeJumpManager.getInstance().getGgtCode();
                        if (code != null) {
                            bundle.putString("codes", code);
                        }

                        intent.setClass(getActivity(), GgtEntrust.class);
                        intent.putExtras(bundle);
                    } else if (gotoFlag.equals("ggtsell") && RequestBuilder.currentMode == 0) {
                        bundle.putInt("type", 1); // 卖出

                        String code = TradeJumpManager.getInstance().getGgtCode();
                        if (code != null) {
                            bundle.putString("codes", code);
                        }

                        intent.setClass(getActivity(),
                                GgtEntrust.class);
                        intent.putExtras(bundle);
                    } else if (gotoFlag.equals("ggtchedan") && RequestBuilder.currentMode == 0) {

                        bundle.putInt("id_Mark", 12656);
                        bundle.putString("name_Mark", getResources().getString(
                                R.string.SH_AND_HK_ENTRUST_CANCEL));
                        bundle.putInt("sh_sz_type", 0);
                        bundle.putInt("mark_type", 1);
                        intent.setClass(getActivity(),
                                GgtQuiryActivity.class);
                        intent.putExtras(bundle);

                    } else if (gotoFlag.equals("margin_rzmr") && RequestBuilder.currentMode == 1) {

                        String scode = TradeJumpManager.getInstance().getStockCode();
                        bundle.putInt("mode", 0);
                        bundle.putInt("type", 0);
                        if (scode != null) {
                            bundle.putString("scode", scode);
                        }
                        intent.setClass(getActivity(),
                                MarginCommonScreen2.class);
                        intent.putExtras(bundle);
                    } else if (gotoFlag.equals("margin_rqmc") && RequestBuilder.currentMode == 1) {
                        String scode = TradeJumpManager.getInstance().getStockCode();
                        bundle.putInt("mode", 1);
                        bundle.putInt("type", 0);
                        if (scode != null) {
                            bundle.putString("scode", scode);
                        }
                        intent.setClass(getActivity(),
                                MarginCommonScreen2.class);
                        intent.putExtras(bundle);
                    } else if (gotoFlag.equals("margin_rzcd") && RequestBuilder.currentMode == 1) {

                        bundle.putInt("type", 2);
                        intent.setClass(getActivity(),
                                MarginCommonScreen.class);
                        intent.putExtras(bundle);
                    } else if (gotoFlag.equals("margin_mqhq") && RequestBuilder.currentMode == 1) {
                        String scode = TradeJumpManager.getInstance().getStockCode();
                        bundle.putInt("mode", 3);
                        bundle.putInt("type", 1);
                        if (scode != null) {
                            bundle.putString("scode", scode);
                        }
                        intent.setClass(getActivity(),
                                MarginCommonScreen2.class);
                        intent.putExtras(bundle);
                    } else if (gotoFlag.equals("margin_mqhk") && RequestBuilder.currentMode == 1) {
                        String scode = TradeJumpManager.getInstance().getStockCode();
                        bundle.putInt("mode", 2);
                        bundle.putInt("type", 1);
                        if (scode != null) {
                            bundle.putString("scode", scode);
                        }
                        intent.setClass(getActivity(),
                                MarginCommonScreen2.class);
                        intent.putExtras(bundle);
                    } else if (gotoFlag.equals("xgph")) {
                        if (RequestBuilder.currentMode == 0) {

                            if (AppConfig.getQueryStyle() == 0) {
                                bundle.putInt("id_Mark", 11148);
                                bundle.putInt("mark_type", 1);
                                bundle.putString("name_Mark", getResources().getString(
                                        R.string.TradeQueryMenu_PH));
                                intent.setClass(getActivity(),
                                        TradeQueryActivity.class);
                                intent.putExtras(bundle);
                            } else {
                                bundle.putInt("category", 11148);
                                intent.setClass(getActivity(),
                                        TradeQuery.class);
                                intent.putExtras(bundle);
                            }

                        } else if (RequestBuilder.currentMode == 1) {

                            if (AppConfig.getQueryStyle() == 0) {

                                bundle.putInt("id_Mark", 12510);
                                bundle.putInt("mark_type", 1);
                                bundle.putString("name_Mark", getResources().getString(
                                        R.string.MarginCommonQueryMenu_XGPH));
                                intent.setClass(getActivity(),
                                        MarginQueryActivity.class);
                                intent.putExtras(bundle);

                            } else {

                                bundle.putInt("category", 12510);
                                intent.setClass(getActivity(),
                                        MarginQuery.class);
                                intent.putExtras(bundle);

                            }
                        }
                    } else if (gotoFlag.equals("xgzq")) {

                        if (RequestBuilder.currentMode == 0) {
                            if (AppConfig.getQueryStyle() == 0) {
                                bundle.putInt("id_Mark", 12024);
                                bundle.putInt("mark_type", 1);
                                bundle.putString("name_Mark", getResources().getString(
                                        R.string.TradeQueryMenu_ZQ));
                                intent.setClass(getActivity(),
                                        TradeQueryActivity.class);
                                intent.putExtras(bundle);
                            } else {
                                bundle.putInt("category", 12024);
                                intent.setClass(getActivity(),
                                        TradeQuery.class);
                                intent.putExtras(bundle);
                            }
                        } else if (RequestBuilder.currentMode == 1) {
                            if (AppConfig.getQueryStyle() == 0) {
                                bundle.putInt("id_Mark", 12522);
                                bundle.putInt("mark_type", 1);
                                bundle.putString("name_Mark", getResources().getString(
                                        R.string.MarginCommonQueryMenu_XGZQ));
                                intent.setClass(getActivity(),
                                        MarginQueryActivity.class);
                                intent.putExtras(bundle);

                            } else {

                                bundle.putInt("category", 12522);
                                intent.setClass(getActivity(),
                                        MarginQuery.class);
                                intent.putExtras(bundle);
                            }
                        }
                    } else if (NumberUtils.toInt(gotoFlag) != 0 && dynaMenu != null) {
                        DynaMenuItem menuItem = new DynaMenuItem(dynaMenu);
                        hasGoneto = DynaMenuItem.open(getActivity(), menuItem);
                        if (!hasGoneto) {
                            goTradeQuery = true;
                        }
                    } else {
                        goTradeQuery = true;
                    }
                } else {
                    goTradeQuery = true;
                }

                if (!hasGoneto) {
                    // A flag with no screen in the current mode goes to the trade tab, as an unknown flag does.
                    if (goTradeQuery || intent.getComponent() == null) {
                        bundle.putInt("TAB_ID", 1073741824);
                        intent.putExtras(bundle);
                        RouteRequest routeRequest = new RouteRequest(
                                getActivity(), intent,
                                RouteRequest.KIND_TAB);
                        intent = ActivityRouter.route(routeRequest);
                    }

                    if (gotoFlag != null
                            && (gotoFlag.equals("141") || gotoFlag
                            .equals("putong_141"))
                            && RequestBuilder.currentMode == 0) {
                        if (AppConfig.isNewStockEnabled()) {
                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                ((BaseActivity) getActivity()).startScreen(NewStockTwoMainActivity.class, bundle);
                            } else {
                                bundle.putString("name_Mark", getString(R.string.TradeHeaderMenu_NewStock));
                                bundle.putInt("mark_type", 0x1234);
                                intent.setClass(getActivity(), NewStockFragmentActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else {
                            bundle.putInt("type", 0);

                            String scode = TradeJumpManager.getInstance().getStockCode();
                            if (scode != null) {
                                bundle.putString("scode", scode);
                            }
                            intent.setClass(getActivity(), TradeCommonStock.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else if (gotoFlag != null
                            && (gotoFlag.equals("141") || gotoFlag
                            .equals("margin_141"))
                            && RequestBuilder.currentMode == 1) {
                        if (AppConfig.isMarginNewStockEnabled()) {
                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                ((BaseActivity) getActivity()).startScreen(NewStockTwoMainActivity.class, bundle);
                            } else {
                                bundle.putString("name_Mark", getString(R.string.MarginMenuMain_XG));
                                bundle.putInt("mark_type", 0x1234);
                                intent.setClass(getActivity(), NewStockFragmentActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else {
                            String scode = TradeJumpManager.getInstance().getStockCode();
                            bundle.putInt("type", 0);
                            if (scode != null) {
                                bundle.putString("scode", scode);
                            }
                            intent.setClass(getActivity(), MarginCommonScreen.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        TradeJumpManager.getInstance().setStockCode(null);
                        TradeJumpManager.getInstance().setOtcCode(null);
                        startActivity(intent);
                    }
                }
                clearPendingState();
                clearInputs();

                showAppropriatenessDialog();
            }
		}
	}

	/**
	 * 显示账户风险提示信息
	 *
	 * @return
	 */
	private boolean showNoticeIfNeeded() {
		String text = "";
		if (TradeLoginInfoScreen.hasInfo()) {
			for (int i = 0; i < TradeLoginInfoScreen.infoList.length; i++) {
				String remark = TradeLoginInfoScreen.infoList[i][1];
				if (remark.equals("0")) {
					text = TradeLoginInfoScreen.infoList[i][0];
					showConfirmDialog("提示", text, "确定", null, null, null, null);
					clearPendingState();
					clearInputs();
					RequestBuilder.exitTrade();
					UserManager.getInstance().logout(UserManager.getInstance().getCurrentUser());
					sendLoginRequest();
                    return true;
                }
			}
		}
		return false;
	}

	/**
	 * 登录后显示提示信息
	 *
	 */
	private void showAppropriatenessDialog() {
		if (TradeLoginInfoScreen.hasInfo()) {
			if (TradeLoginInfoScreen.getRiskNotice() != null) {
				// 适当性匹配
				showRiskDialog();
			} else {
				String text = "";
				if (TradeLoginInfoScreen.pendingJump) {
					for (int i = 0; i < TradeLoginInfoScreen.infoList.length; i++) {
						if (TradeLoginInfoScreen.infoList[i][1].equals("2")) {
							text = TradeLoginInfoScreen.infoList[i][0];
							break;
						}
					}

					TradeLoginInfoScreen.pendingJumpText = text;
					TradeLoginInfoScreen.pendingJump = true;
					return;
				}
				if (TradeLoginInfoScreen.getJumpNotice() != null) {
					showJumpDialog();
				}
				// 弹出公告
				else if (TradeLoginInfoScreen.infoList.length == 1
						&& "4".equals(TradeLoginInfoScreen.infoList[0][1])) {
					final ConfirmDialog dialog = new ConfirmDialog();
					dialog.setMessage(TradeLoginInfoScreen.infoList[0][0]);
					dialog.setTitle("信息提示");
					dialog.setPositiveButton("确定", new ConfirmDialog.DialogCallback() {
						@Override
						public void onClick() {
							dialog.dismiss();
						}
					});
					dialog.show(getActivity());
				}
				// 其余情况打开提示信息页面
				else {
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), TradeLoginInfoScreen.class);
					startActivity(intent2);
				}
			}
		}
	}

	private void showRiskDialog() {
		String[] data = TradeLoginInfoScreen.getRiskNotice();
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setMessage(data[0]);
		dialog.setTitle("信息提示");
		if (AppConfig.getBrokerId() != 8679
				&& AppConfig.canRetest()) {
			dialog.setPositiveButton("重新测评", new ConfirmDialog.DialogCallback() {
				@Override
				public void onClick() {
					AppropriatenessFlow aflow = AppropriatenessFlow.getInstance();
					aflow.startQuery("2");
					Intent intent = new Intent();
					intent.setClass(getActivity(), ApproriatenessTest.class);
					startActivity(intent);
				}
			});
			dialog.setNegativeButton("确认", new ConfirmDialog.DialogCallback() {
				@Override
				public void onClick() {
					AppropriatenessFlow aflow = AppropriatenessFlow.getInstance();
					aflow.startQuery("1");
				}
			});
		} else {
			dialog.setPositiveButton("拒绝", new ConfirmDialog.DialogCallback() {
				@Override
				public void onClick() {
					AppropriatenessFlow aflow = AppropriatenessFlow.getInstance();
					aflow.startQuery("2");

				}
			});
			dialog.setNegativeButton("确认", new ConfirmDialog.DialogCallback() {
				@Override
				public void onClick() {
					AppropriatenessFlow aflow = AppropriatenessFlow.getInstance();
					aflow.startQuery("1");
				}
			});
		}
		dialog.setCancelable(false);
		dialog.show(getActivity());
	}

	private void showJumpDialog() {
		String[] data = TradeLoginInfoScreen.getJumpNotice();
		char value = 2;
		final String[] parts = data[0].split("\\" + value, -1);
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setMessage(parts[0]);
		dialog.setTitle("信息提示");
		dialog.setPositiveButton("跳转", new ConfirmDialog.DialogCallback() {
			@Override
			public void onClick() {
				if (TextUtils.isEmpty(parts[1])) {
					Toast.makeText(getActivity(), "跳转链接不存在", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(),
							BrowserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("nexturl", parts[1]);
					bundle.putString("names", AppConfig.getAppName());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		dialog.setNegativeButton("取消", new ConfirmDialog.DialogCallback() {
			@Override
			public void onClick() {
			}
		});
		dialog.setCancelable(false);
		dialog.show(getActivity());
	}

	public static void resetAccountTypes() {
		accountTypeCodes = null;
	}

	private void clearPendingState() {
		gotoFlag = null;
		dynaMenu = "";
		TradeJumpManager.getInstance().setRefreshFlag(true);
		TradeJumpManager.getInstance().setGotoFlag(null);
		TradeJumpManager.getInstance().setDynaMenu(null);
		TradeJumpManager.getInstance().setStockCode(null);
	}

	@Override
	public void onLoginFailed() {
		if (isActive()) {
			((BaseActivity) getActivity()).getProgressDialog().dismiss();
		}
		resetYzm();
	}

	@Override
	public void onLoginStart() {

	}

	@Override
	public void onReady() {

	}

	@Override
	public void onError() {

	}

	@Override
	public void onPrepared() {
		switch (AppConfig.getBrokerId()) {
			case 8624:
			case 8671:
				if (TradeJumpManager.getInstance().getCenterDepartCode() == null) {
					TradeJumpManager.getInstance().setCenterDepartCode("");
				}
				departCode = TradeJumpManager.getInstance().getCenterDepartCode();
				departEdit.setText("证券交易中心");
				departEdit.setClickable(false);
				departEdit.setOnClickListener(null);
				requestAccountList();
				break;
			default:
				if(TradeJumpManager.getInstance().getCenterFlag()==null){
					requestLoginInfo();
				}else if (accountTypeCodes == null) {
					requestAccountList();
				}
				break;
		}
	}

	@Override
	public void onClear() {

	}


	//region 主题事件


	@Override
	public void changeColor(ColorEvent event) {
		super.changeColor(event);
		if (isActive()) {
			if (event == null) {
				return;
			}
            header.refreshSkin();
        }
	}

	//endregion

	public EditText getPasswordEdit(){
		return passwordEdit;
	}

    public void resetYzm() {
        yzmEdit.setText("");

        RandomCode randomCode = new RandomCode();
        yzmCode = randomCode.generate();
        yzmText.setText(yzmCode);
    }
}
