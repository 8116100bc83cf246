/*
 * Drives the login page of MainScreen's trade tab through Robolectric. It covers the phone-login
 * check, the account types and branch list from the server, the input checks, where a successful
 * login leads, saved accounts, and the notices shown after login. openTradeTab sets
 * PhoneConfig.phoneAccount, builds MainScreen on the trade tab, and stores both the controller and
 * the TradeLogin fragment in fields. The view, types and pickBranch helpers read those fields, so
 * an open method must run first. Most tests wait with typesListed, pick a branch through
 * RegionTable, fill in account, password and the shown code, tap login, and read the next started
 * intent.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.storage.config.PhoneConfig;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest
{
  @Rule
  public StandIns standIns = new StandIns();
  /**
   * Set by openTradeTab or openWithCallersRequest. findLogin replaces login whenever the page is
   * looked up again.
   */
  private ActivityController<MainScreen> controller;
  private TradeLogin login;
  
  @After
  public void defaultBroker()
  {
    // Two tests set brokerId to 8624, and this static field would otherwise carry into later
    // tests.
    ReflectionHelpers.setStaticField(AppConfig.class, "brokerId", 0);
  }
  
  // Start -> the trade tab, after a phone login with the given communication password.
  private TradeLogin openTradeTab(String phonePassword, Intent intent)
  {
    // Holds the phone number and communication password. Only the password changes between tests,
    // and wrongCommunicationPasswordIsRefused passes a different one.
    PhoneConfig.phoneAccount = new String[] { "13800138000", phonePassword };
    // A successful login's next intent carries back this same TAB_ID value.
    controller = Robolectric.buildActivity(MainScreen.class, intent.putExtra("TAB_ID", 0x40000000)).setup();
    return findLogin();
  }
  
  // The login page of the trade tab that MainScreen shows.
  private TradeLogin findLogin()
  {
    // Goes from MainScreen to its tab manager, to TradeMainFragment, to its current fragment. The
    // casts fail if the trade tab is not current or shows a page other than TradeLogin.
    TradeMainFragment trade = (TradeMainFragment)controller.get().getMainContainer().getTabManager().getCurrentFragment();
    login = (TradeLogin)trade.getCurrentFragment();
    return login;
  }
  
  private TradeLogin openPreparedTradeTab()
  {
    openTradeTab("123456", new Intent());
    // The account types arrive from the server, so every test that uses the form waits for them
    // first.
    StandIns.await(this::typesListed);
    return login;
  }
  
  private DropDownEditTextView types()
  {
    return (DropDownEditTextView)login.getView().findViewById(R.id.et_account_type);
  }
  
  // the account types have come from the server (no list until the page is prepared)
  private boolean typesListed()
  {
    // Both checks are needed: the list is null before the page is prepared, and it may exist but
    // still be empty.
    return types().getDataList() != null && !types().getDataList().isEmpty();
  }
  
  private <T> T view(int id)
  {
    // An unchecked cast to whatever the caller assigns, so a wrong type fails only at that
    // assignment with a ClassCastException.
    return (T)login.getView().findViewById(id);
  }
  
  // The branch picker: the list from the server, the choice handed back to the login page.
  private void pickBranch(String name)
  {
    ((TextView)view(R.id.et_depart)).performClick();
    // The branch click starts RegionTable, which the test builds from the same intent. It waits
    // for the server's two branches and clicks the matching one.
    Intent picker = shadowOf(controller.get()).getNextStartedActivity();
    RegionTable table = Robolectric.buildActivity(RegionTable.class, picker).setup().get();
    android.widget.ListView list = (android.widget.ListView)table.findViewById(R.id.region_table_list);
    StandIns.await(() -> list.getAdapter().getCount() == 2);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (name.equals(list.getAdapter().getItem(i))) {
        // Clicks every item equal to name. If none matches, nothing is clicked and the final wait
        // does not succeed.
        list.performItemClick(list.getChildAt(i), i, i);
      }
    }
    // Pausing and resuming MainScreen lets the login page take up the branch choice before the
    // test reads et_depart.
    controller.pause().resume();
    StandIns.await(() -> name.equals(((TextView)view(R.id.et_depart)).getText().toString()));
  }
  
  private void fillIn(String account, String password)
  {
    ((DropDownEditTextView2)view(R.id.et_account)).getMEditText().setText(account);
    ((EditText)view(R.id.et_passwords)).setText(password);
    ((EditText)view(R.id.et_yzm)).setText(((TextView)view(R.id.tv_yzm)).getText());
  }
  
  // The next screen the app starts, once it has started one.
  private Intent nextStarted()
  {
    // The one-element array lets the lambda keep the intent it found. Once it holds one, the
    // condition short-circuits, so getNextStartedActivity, which consumes intents, is not called
    // again.
    Intent[] next = new Intent[1];
    StandIns.await(() -> next[0] != null || (next[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
    return next[0];
  }
  
  private void tapLogin()
  {
    ((android.view.View)view(R.id.btn_login)).performClick();
  }
  
  @Test
  public void withoutAPhoneLoginTheTradeTabOpensThePhoneLogin()
  {
    PhoneConfig.phoneAccount = null;
    controller = Robolectric.buildActivity(MainScreen.class, new Intent().putExtra("TAB_ID", 0x40000000)).setup();
    StandIns.await(() -> true);
    // Without a phone account the trade tab starts MobileLogin instead of showing the login page.
    Intent next = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(MobileLogin.class.getName(), next.getComponent().getClassName());
  }
  
  @Test
  public void preparedPageOffersTheServersAccountTypes()
  {
    openPreparedTradeTab();
    // The types come in the server's order, and the branch field shows only its hint until a
    // branch is picked.
    assertEquals(Arrays.asList("资金账号", "深A股东", "沪A股东"), types().getDataList());
    assertEquals("点击选择营业部", ((TextView)view(R.id.et_depart)).getHint().toString());
  }
  
  @Test
  public void wrongCommunicationPasswordIsRefused()
  {
    openTradeTab("654321", new Intent());
    StandIns.await(() -> StandIns.dialogText("　　通信密码错误。") != null);
    // A refused communication password also sets MobileLogin.loginFailed.
    assertTrue(MobileLogin.loginFailed);
  }
  
  @Test
  public void marginModeListsOnlyItsAccountTypes()
  {
    openPreparedTradeTab();
    ((TextView)view(R.id.rb_mode_type_margin)).performClick();
    // Choosing margin mode narrows the list to the fund account type.
    StandIns.await(() -> types().getDataList().equals(Arrays.asList("资金账号")));
  }
  
  @Test
  public void loginWithTheBranchOpensTheTradeMenu()
  {
    openPreparedTradeTab();
    pickBranch("证券交易中心");
    fillIn("0100001", "111111");
    tapLogin();
    Intent next = nextStarted();
    assertTrue(RequestBuilder.isLoggedIn());
    // The login stores the account, and column 2 of accountRecords holds the account number here
    // and in the saved records below.
    assertEquals("0100001", PhoneConfig.accountRecords[0][2]);
    // Login leads back to MainScreen with the trade tab's TAB_ID.
    assertEquals(0x40000000, next.getIntExtra("TAB_ID", 0));
  }
  
  @Test
  public void loginChecksItsInputsAndTheServerRefusesAWrongPassword()
  {
    openPreparedTradeTab();
    // The checks run in order: the branch, then both account and password, then the verification
    // code. Only input that passes all three reaches the server, which then refuses the wrong
    // password.
    tapLogin();
    assertEquals("　　请先选择营业部。", ShadowToast.getTextOfLatestToast());
    pickBranch("证券交易中心");
    tapLogin();
    assertEquals("　　账号密码都必须填写。", ShadowToast.getTextOfLatestToast());
    fillIn("0100001", "111111");
    ((EditText)view(R.id.et_yzm)).setText("x");
    tapLogin();
    assertEquals("验证码输入错误。", ShadowToast.getTextOfLatestToast());
    fillIn("0100001", "999999");
    tapLogin();
    StandIns.await(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
  }
  
  @Test
  public void loginGoesWhereTheCallerAsked()
  {
    // an account saved by an earlier login brings its branch; a caller asks MainScreen for a
    // trade function, and MainScreen brings up the trade tab with it
    PhoneConfig.getInstance();
    PhoneConfig.accountRecords = new String[][] { { "0", "0001", "0100001", "0", "证券交易中心" } };
    // Saving before the activity is built lets the login page find the record and its branch when
    // it opens.
    PhoneConfig.getInstance().save(39);
    openTradeTab("123456", new Intent().putExtra("gotoFlag", "xgph"));
    // MainScreen starts itself again with the trade request. Feeding that intent back through
    // newIntent, between pause and resume, delivers it to the running screen.
    controller.pause().newIntent(shadowOf(controller.get()).getNextStartedActivity()).resume();
    StandIns.await(() -> "证券交易中心".equals(((TextView)view(R.id.et_depart)).getText().toString()));
    assertEquals("0100001", ((DropDownEditTextView2)view(R.id.et_account)).getmRealContent());
    StandIns.await(this::typesListed);
    fillIn("0100001", "111111");
    tapLogin();
    Intent next = nextStarted();
    assertEquals(TradeQueryActivity.class.getName(), next.getComponent().getClassName());
    // gotoFlag xgph leads to TradeQueryActivity with id_Mark 11148.
    assertEquals(11148, next.getIntExtra("id_Mark", 0));
  }
  
  // A caller's jump and account, handed to MainScreen, brought to the trade tab's login page.
  private void openWithCallersRequest(Intent request)
  {
    PhoneConfig.phoneAccount = new String[] { "13800138000", "123456" };
    // Unlike openTradeTab, MainScreen starts on its default tab, and the request arrives
    // afterwards as a new intent.
    controller = Robolectric.buildActivity(MainScreen.class).setup();
    controller.newIntent(request);
    // The intent MainScreen starts in answer is fed back to it, and only then is the login page
    // looked up.
    controller.pause().newIntent(shadowOf(controller.get()).getNextStartedActivity()).resume();
    findLogin();
    StandIns.await(this::typesListed);
  }
  
  @Test
  public void callersJumpSurvivesTheBranchPick()
  {
    // The gotoFlag and account must survive the trip out to RegionTable and back. chicang leads to
    // TradeCommonStock with type 3.
    openWithCallersRequest(new Intent().putExtra("gotoFlag", "chicang").putExtra("account", "0100001"));
    pickBranch("证券交易中心");
    fillIn("0100001", "111111");
    tapLogin();
    Intent next = nextStarted();
    assertEquals(TradeCommonStock.class.getName(), next.getComponent().getClassName());
    assertEquals(3, next.getIntExtra("type", 0));
  }
  
  @Test
  public void callersMarginModeStaysCheckedWhenThePageFirstShows()
  {
    openWithCallersRequest(new Intent().putExtra("gotoFlag", "xgph").putExtra("entrust_mode", 1));
    // The caller's entrust_mode 1 must leave margin checked even when the page first fills its
    // account types.
    assertTrue(((android.widget.RadioButton)view(R.id.rb_mode_type_margin)).isChecked());
    assertEquals(Arrays.asList("资金账号"), types().getDataList());
  }
  
  // A login of an assessed customer to whom the server has only this notice to show.
  private void loginWithNotice(String kind, String text, String url)
  {
    // Replaces the first seeded customer's notices with this one alone. It also gives the customer
    // a risk level and a validity that has not run out, so a due risk test does not put another
    // notice first.
    Map<String, String> notice = new HashMap<>();
    notice.put("TEXT", text);
    notice.put("KIND", kind);
    if (url != null) {
      notice.put("URL", url);
    }
    standIns.seed.customers.get(0).notices.clear();
    standIns.seed.customers.get(0).notices.add(notice);
    standIns.seed.customers.get(0).riskLevel = 3;
    standIns.seed.customers.get(0).riskValidUntil = "29991231";
    openPreparedTradeTab();
    pickBranch("证券交易中心");
    fillIn("0100001", "111111");
    tapLogin();
    StandIns.await(() -> StandIns.dialogText(text) != null);
  }
  
  // A customer whose risk test is due, with login notices but no risk notice, gets the login
  // information page and its trade notice.
  @Test
  public void dueRiskTestNoticeOfTheLoginInformationOpensTheQuestionnaire()
  {
    // Removes every seeded notice of KIND 1 and keeps the others.
    standIns.seed.customers.get(0).notices.removeIf(notice -> "1".equals(notice.get("KIND")));
    openPreparedTradeTab();
    pickBranch("证券交易中心");
    fillIn("0100001", "111111");
    tapLogin();
    Intent next = nextStarted();
    assertEquals(TradeLoginInfoScreen.class.getName(), next.getComponent().getClassName());
    // The login information screen is built from the intent the login started, and it shows the
    // risk-test notice on its own.
    TradeLoginInfoScreen info = Robolectric.buildActivity(TradeLoginInfoScreen.class, next).setup().get();
    StandIns.await(() -> StandIns.dialogText("您的风险承受能力测评尚未完成或已过期，请先完成测评。") != null);
    assertNotNull(StandIns.dialogText("信息提示"));
    assertNotNull(StandIns.dialogText("退出委托"));
    StandIns.dialogText("现在测评").performClick();
    // The confirm button of that notice opens the questionnaire.
    assertEquals(ApproriatenessTest.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
  }
  
  // Broker 8624 hides the branch row and logs in at the centre, with no branch code.
  @Test
  public void broker8624LogsInWithoutABranch()
  {
    ReflectionHelpers.setStaticField(AppConfig.class, "brokerId", 8624);
    openPreparedTradeTab();
    // For this broker the branch row is gone, yet the login still succeeds without a branch being
    // picked.
    assertEquals(android.view.View.GONE, ((android.view.View)view(R.id.rl_depart)).getVisibility());
    fillIn("0100001", "111111");
    tapLogin();
    nextStarted();
    assertTrue(RequestBuilder.isLoggedIn());
  }
  
  @Test
  public void aSinglePlainNoticeIsShownAfterTheLogin()
  {
    loginWithNotice("4", "系统将于今晚维护", null);
    assertNotNull(StandIns.dialogText("信息提示"));
  }
  
  // Choosing a type brings the first saved account of that type with its branch.
  @Test
  public void choosingAnAccountTypeBringsItsSavedAccount()
  {
    PhoneConfig.getInstance();
    PhoneConfig.accountRecords = new String[][] { { "0", "0001", "0100001", "0", "证券交易中心" },
        { "0", "0002", "0200001", "2", "上海营业部" } };
    PhoneConfig.getInstance().save(39);
    openPreparedTradeTab();
    // Selecting index 1 of the types fills in the saved record for that type, together with its
    // branch.
    types().setData(types().getDataList(), 1, true);
    assertEquals("0200001", ((DropDownEditTextView2)view(R.id.et_account)).getmRealContent());
    assertEquals("上海营业部", ((TextView)view(R.id.et_depart)).getText().toString());
  }
  
  @Test
  public void protectedAccountIsShownMasked()
  {
    openPreparedTradeTab();
    ((DropDownEditTextView2)view(R.id.et_account)).getMEditText().setText("0100001");
    ((android.view.View)view(R.id.protect_account_circle)).performClick();
    // 0100001 becomes 01***01: the first two and last two digits stay, the middle three are
    // masked. The choice is also stored in the IS_PROTECT_ACCOUNT preference.
    assertEquals("01***01", ((DropDownEditTextView2)view(R.id.et_account)).getMEditText().getText().toString());
    assertTrue(com.android.dazhihui.util.PrefsUtils.getInstance(controller.get()).getBoolean("IS_PROTECT_ACCOUNT", false));
  }
  
  @Test
  public void stayOnlineCircleKeepsTheLoginForTheLongestTime()
  {
    openPreparedTradeTab();
    ((android.view.View)view(R.id.online_time_circle)).performClick();
    assertEquals("180分钟", ((TextView)view(R.id.online_time_text)).getText().toString());
    assertEquals(180, PhoneConfig.onlineTime);
  }
  
  @Test
  public void onlineTimeReopenedAfterAnUnconfirmedSwitchToDaysKeepsMinutes()
  {
    openPreparedTradeTab();
    ((android.view.View)view(R.id.online_time_circle)).performClick();
    ((android.view.View)view(R.id.online_time_text_layout)).performClick();
    // The popup is read by reflection each time it opens, because a new one may be built when the
    // text is tapped again.
    android.widget.PopupWindow popup = ReflectionHelpers.getField(login, "onlineTimePopup");
    popup.getContentView().findViewById(R.id.ll_days).performClick();
    popup.dismiss();
    ((android.view.View)view(R.id.online_time_text_layout)).performClick();
    popup = ReflectionHelpers.getField(login, "onlineTimePopup");
    // Days were chosen but never confirmed, so confirming the reopened popup keeps minutes.
    popup.getContentView().findViewById(R.id.online_confirm_bt).performClick();
    assertEquals("180分钟", ((TextView)view(R.id.online_time_text)).getText().toString());
  }
  
  @Test
  public void loginBeforeTheAccountTypesCameAsksToTryAgain()
  {
    // Stops standIns.trade before the page is built, so the account types never arrive and login
    // gives the timeout toast.
    standIns.trade.stop();
    openTradeTab("123456", new Intent());
    ((TextView)view(R.id.et_depart)).setText("证券交易中心");
    fillIn("0100001", "111111");
    tapLogin();
    assertEquals("   网络连接超时请重试......", ShadowToast.getTextOfLatestToast());
  }
  
  @Test
  public void verificationByPasswordHidesTheCodeAndMasksTheField()
  {
    openPreparedTradeTab();
    DropDownEditTextView methods = view(R.id.et_yzfs);
    // The picture code is four digits. Choosing method 1 hides it and turns the code field into a
    // password field.
    assertTrue(((TextView)view(R.id.tv_yzm)).getText().toString().matches("\\d{4}"));
    methods.setData(methods.getDataList(), 1, true);
    assertEquals(android.view.View.GONE, ((TextView)view(R.id.tv_yzm)).getVisibility());
    assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
        ((EditText)view(R.id.et_yzm)).getInputType());
  }
  
  @Test
  public void savedAccountIsDeletedFromItsList()
  {
    PhoneConfig.getInstance();
    PhoneConfig.accountRecords = new String[][] { { "0", "0001", "0100001", "0", "证券交易中心" } };
    PhoneConfig.getInstance().save(39);
    openPreparedTradeTab();
    DropDownEditTextView2 accounts = view(R.id.et_account);
    accounts.findViewById(R.id.drop_down_edit_text_view_arrow).performClick();
    // The drop-down's popup is reached by reflection, and its content is the ListView of saved
    // accounts.
    android.widget.ListView list = (android.widget.ListView)((android.widget.PopupWindow)ReflectionHelpers.getField(accounts, "popup")).getContentView();
    list.getAdapter().getView(0, null, list).findViewById(R.id.drop_down_edit_text_view2_item_delete).performClick();
    StandIns.await(() -> StandIns.dialogText("确定要删除该账号？") != null);
    StandIns.dialogText("确定要删除该账号？").getRootView().findViewById(R.id.confirm_dialog_positive).performClick();
    // Deleting the only saved account, once the dialog is confirmed, leaves accountRecords empty.
    assertEquals(0, PhoneConfig.accountRecords.length);
  }
  
  @Test
  public void jumpNoticeOpensItsLink()
  {
    loginWithNotice("3", "新功能上线", "http://127.0.0.1:8414/notice.html");
    // The jump button of a notice of KIND 3 starts a screen whose nexturl extra is the notice's
    // URL.
    StandIns.dialogText("跳转").performClick();
    Intent browser = nextStarted();
    assertEquals("http://127.0.0.1:8414/notice.html", browser.getStringExtra("nexturl"));
  }
}
