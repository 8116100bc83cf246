/*
 * Runs the appropriateness flows end to end under Robolectric: the risk notice after a trade
 * login, the ApproriatenessTest questionnaire, the RiskAbilityQuery level screen, and the
 * suitability check that a margin contract extension starts. Each test logs in through StandIns,
 * then builds each next screen from the intent the previous one started, and finds dialog buttons
 * by their visible text through shown and click. AppropriatenessFlow is a singleton and
 * AppConfig.brokerId is a static field, so both outlive a test and forget resets them after every
 * one. Answers are given as 1-based question and option numbers.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.storage.config.PhoneConfig;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionMain;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AppropriatenessFunctions;

@RunWith(RobolectricTestRunner.class)
public class AppropriatenessJobsTest
{
  /**
   * Maps option numbers 1 to 4 to a row's answer views; pick indexes it with option - 1, so an
   * option of 0 or 5 throws ArrayIndexOutOfBoundsException.
   */
  private static final int[] OPTIONS = {R.id.ll_answer1, R.id.ll_answer2, R.id.ll_answer3, R.id.ll_answer4};
  
  @Rule
  public StandIns standIns = new StandIns();
  
  /**
   * Without this reset, a navigated flag or a broker id set by one test would change which dialogs
   * the next test sees.
   */
  @After
  public void forget()
  {
    AppropriatenessFlow.getInstance().release();
    ReflectionHelpers.setStaticField(AppConfig.class, "brokerId", 0);
  }
  
  @Test
  public void loginRiskNoticeRetestsInTheQuestionnaire()
  {
    MainScreen screen = loginThroughTradeTab();
    // The notice appears only after the login finishes, so the test polls until its text is on
    // screen rather than checking once.
    StandIns.await(() -> shown("您尚未完成风险承受能力测评或测评已过期，请重新测评。") != null);
    assertNotNull(shown("确认"));
    click("重新测评");
    // started drains every queued intent, so this holds even when the main screen started other
    // activities first.
    assertTrue(started(screen).contains(ApproriatenessTest.class.getName()));
  }
  
  @Test
  public void loginRiskNoticeOffersOnlyRefuseAndConfirmFor8679()
  {
    // With this broker id the notice offers a refuse button in place of the retest one, and
    // refusing starts no questionnaire.
    ReflectionHelpers.setStaticField(AppConfig.class, "brokerId", 8679);
    MainScreen screen = loginThroughTradeTab();
    StandIns.await(() -> shown("拒绝") != null);
    assertNull(shown("重新测评"));
    click("拒绝");
    assertFalse(started(screen).contains(ApproriatenessTest.class.getName()));
  }
  
  @Test
  public void questionnaireShowsItsNoticeThenTheNumberedQuestions()
  {
    StandIns.loginTrade(0);
    ApproriatenessTest test = buildTest();
    // Before the questions load, tv_tip holds the notice; pressing btn then fetches the four
    // questions and hides sv_tip.
    assertTrue(((TextView)test.findViewById(R.id.tv_tip)).getText().toString().startsWith("尊敬的客户"));
    test.findViewById(R.id.btn).performClick();
    ListView list = (ListView)test.findViewById(R.id.listview);
    StandIns.await(() -> list.getAdapter().getCount() == 4);
    assertEquals("提交", ((TextView)test.findViewById(R.id.btn)).getText().toString());
    assertEquals(View.GONE, test.findViewById(R.id.sv_tip).getVisibility());
    assertEquals("1.您的年龄段（单选）", title(list, 0));
    assertEquals("3.您投资过的品种（多选）", title(list, 2));
  }
  
  @Test
  public void answersAreScoredAndTheLevelOpensTheRiskLevelQuery()
  {
    StandIns.loginTrade(0);
    // The login leaves the trade info screen pending; a finished questionnaire clears the flag, as
    // checked after the level is confirmed.
    assertTrue(TradeLoginInfoScreen.isPending);
    // "2,;1,;1,3,;1,;" scores 8
    ApproriatenessTest test = takeTest(1, new int[] {1, 3}, 1);
    // Confirming the level dialog finishes the questionnaire and opens the level query; its
    // category extra is the level that score 8 lands in.
    click("确定");
    Intent next = shadowOf(test).getNextStartedActivity();
    assertEquals(RiskAbilityQuery.class.getName(), next.getComponent().getClassName());
    assertEquals(2, next.getIntExtra("category", 0));
    assertTrue(test.isFinishing());
    assertFalse(TradeLoginInfoScreen.isPending);
    
    // Building the query from the started intent keeps its category extra, and its table then
    // loads the single level row.
    RiskAbilityQuery query = Robolectric.buildActivity(RiskAbilityQuery.class, next).setup().get();
    TableLayoutGroup table = (TableLayoutGroup)query.findViewById(R.id.tableLayout);
    StandIns.await(() -> table.getDataModel().size() == 1);
    assertEquals("谨慎型", table.getDataModel().get(0).values[0]);
  }
  
  @Test
  public void singleChoiceReplacesMultipleTogglesAndAKnownAnswerStaysLocked()
  {
    StandIns.loginTrade(0);
    ApproriatenessTest test = openTest();
    // Question 1 already has a known answer, so clicking option 1 leaves option 2 selected. On
    // single-choice question 2, option 2 replaces option 1. On multiple-choice question 3, clicks
    // on 1, 3, 2 and 3 toggle 3 on and then off again, leaving options 1 and 2.
    pick(test, 1, 1);
    pick(test, 2, 1, 2);
    pick(test, 3, 1, 3, 2, 3);
    assertArrayEquals(new boolean[] {false, true, false, false}, selections(test, 1));
    assertArrayEquals(new boolean[] {false, true, false, false}, selections(test, 2));
    assertArrayEquals(new boolean[] {true, true, false, false}, selections(test, 3));
    test.findViewById(R.id.btn).performClick();
    // Question 4 is still unanswered, so submitting is refused with a toast.
    assertEquals("请先完成做题。", ShadowToast.getTextOfLatestToast());
  }
  
  @Test
  public void withoutATradeSessionNoQuestionsComeAndSubmitSaysSo()
  {
    // No loginTrade call here, so the question request fails with the session toast, and a later
    // submit finds no questions.
    ApproriatenessTest test = buildTest();
    test.findViewById(R.id.btn).performClick();
    StandIns.await(() -> "会话已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    test.findViewById(R.id.btn).performClick();
    assertEquals("未取到题目。", ShadowToast.getTextOfLatestToast());
  }
  
  @Test
  public void broker8665VerifiesAnSmsCodeBeforeSubmitting()
  {
    // With this broker id, submitting opens an SMS verification dialog before the answers go out.
    ReflectionHelpers.setStaticField(AppConfig.class, "brokerId", 8665);
    StandIns.loginTrade(0);
    takeTest(1, new int[] {1, 3}, 1);
    StandIns.await(() -> shown("短信认证") != null);
    Dialog sms = ShadowDialog.getLatestDialog();
    TextView resend = (TextView)sms.findViewById(R.id.verify_dialog_resend);
    // Resending starts a 30-second countdown on the button and disables it until the countdown
    // ends.
    resend.performClick();
    StandIns.await(() -> "验证码已发送至尾号8000的手机".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("请稍候30'", resend.getText().toString());
    assertFalse(resend.isEnabled());
    ((EditText)sms.findViewById(R.id.verify_dialog_input)).setText(AppropriatenessFunctions.lastSmsCode);
    sms.findViewById(R.id.verify_dialog_confirm).performClick();
    StandIns.await(() -> shown("您的风险承受能力等级为：谨慎型") != null);
    assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
    // Idling the main looper for the full 30 seconds runs the countdown out, so the label returns
    // to its resend text.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    assertEquals("重新发送", resend.getText().toString());
  }
  
  @Test
  public void levelBelowTheBusinessWarnsThenAsksToConfirmTheMismatch()
  {
    marginMenu();
    // Score 8 gives 谨慎型, which is below the business's 中风险, so the check warns first and then asks
    // for the mismatch confirmation.
    takeTest(1, new int[] {1, 3}, 1);
    StandIns.await(() -> shown("您的风险承受能力等级为：谨慎型") != null);
    startCheck();
    StandIns.await(() -> shown("风险警示") != null);
    assertNotNull(shown("您的风险承受能力等级（谨慎型）低于该业务的风险等级（中风险），请审慎决定。"));
    assertNotNull(shown("谨慎型"));
    click("继续交易");
    StandIns.await(() -> shown("不适当性确认") != null);
    assertNotNull(shown("不匹配"));
  }
  
  @Test
  public void lowestLevelIsRefusedAndOffersARetest()
  {
    marginMenu();
    // Ticking only option 1 on question 3 lowers the score to the lowest level, 保守型, which the
    // check refuses outright.
    takeTest(1, new int[] {1}, 1);
    StandIns.await(() -> shown("您的风险承受能力等级为：保守型") != null);
    MarginContractExtensionMain host = startCheck().get();
    StandIns.await(() -> shown("您的风险承受能力为最低类别，不能办理该业务。") != null);
    click("重新测评");
    // The retest is started from the extension screen itself, not from the dialog.
    assertEquals(ApproriatenessTest.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
  }
  
  @Test
  public void suitabilityWantsTheDocumentReadAndTickedBeforeTheTradeGoesOn()
  {
    marginMenu();
    // "2,;2,;1,3,;2,;" scores 10: 稳健型, as high as the business
    takeTest(2, new int[] {1, 3}, 2);
    StandIns.await(() -> shown("您的风险承受能力等级为：稳健型") != null);
    startCheck();
    StandIns.await(() -> shown("适当性确认") != null);
    assertNotNull(shown("张三"));
    assertNotNull(shown("匹配"));
    // The acceptance tick and the continue button both stay refused until the document has been
    // opened and read.
    View tick = ShadowDialog.getLatestDialog().findViewById(R.id.img_checkbox);
    tick.performClick();
    assertEquals("请先仔细阅读确认书。", ShadowToast.getTextOfLatestToast());
    click("继续购买");
    assertEquals("请先阅读并接受《交易协议》", ShadowToast.getTextOfLatestToast());
    
    click("适当性匹配意见书");
    // The document's confirm button shows a five-second countdown and reads plain 确认 only once it
    // ends.
    click("确认（5）");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    click("确认");
    // opened again at once, the document counts its whole reading time down again
    click("适当性匹配意见书");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    // Halfway through the restarted five-second count the label reads 3, so nothing is carried
    // over from the first reading.
    assertNotNull(shown("确认（3）"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    click("确认");
    tick.performClick();
    // the extension goes out with the check's token: the trade server refuses one it did not issue
    click("继续购买");
    // The expected text ends with a newline, because shown matches a view's whole text exactly.
    StandIns.await(() -> shown("展期申请已提交：成功1笔，失败0笔\n") != null);
  }
  
  @Test
  public void checkWithoutATestSendsToTheQuestionnaireAndGoesOnAfterIt()
  {
    marginMenu();
    ActivityController<MarginContractExtensionMain> extension = startCheck();
    StandIns.await(() -> shown("您尚未完成风险测评或测评已过期，请先完成测评。") != null);
    click("去测评");
    assertEquals(ApproriatenessTest.class.getName(), shadowOf(extension.get()).getNextStartedActivity().getComponent().getClassName());
    // isNavigated marks that the questionnaire was opened from the check, which lets the extension
    // screen go on with the check when it resumes.
    assertTrue(AppropriatenessFlow.getInstance().isNavigated());
    
    takeTest(2, new int[] {1, 3}, 2);
    StandIns.await(() -> shown("您的风险承受能力等级为：稳健型") != null);
    // back on the extension screen, its onResume goes on
    extension.pause().resume();
    StandIns.await(() -> shown("适当性确认") != null);
  }
  
  // The trade tab, its login done: TradeLogin goes on as after its own login.
  private static MainScreen loginThroughTradeTab()
  {
    // Leaving the trade session and clearing the phone account makes the trade tab open on its
    // TradeLogin page.
    RequestBuilder.exitTrade();
    PhoneConfig.phoneAccount = null;
    MainScreen screen = Robolectric.buildActivity(MainScreen.class, new Intent().putExtra("TAB_ID", 0x40000000)).setup().get();
    // TradeLogin sits inside nested fragments, so the search walks child fragment managers.
    TradeLogin login = find(screen.getSupportFragmentManager(), TradeLogin.class);
    StandIns.loginTrade(0);
    login.onLoginFinished();
    return screen;
  }
  
  /**
   * Set only by marginMenu and read by startCheck, so a test must call marginMenu before
   * startCheck.
   */
  private MainScreen main;
  
  // The trade tab, logged in in margin mode: its menu shows.
  private void marginMenu()
  {
    main = StandIns.tradeTab(1);
  }
  
  // The margin menu's contract extension: its first contract extended, the screen starts the
  // check (tradeType "9", term "7", channel "0").
  private ActivityController<MarginContractExtensionMain> startCheck()
  {
    ListView menu = (ListView)main.findViewById(R.id.trade_main_menu);
    int entry = 0;
    // Walks the menu until the contract extension label; if the label is missing, the index runs
    // past the list and getItemAtPosition fails.
    while (!main.getString(R.string.MarginMenuMain_HYZQ).equals(menu.getItemAtPosition(entry))) {
      entry++;
    }
    menu.performItemClick(null, entry, 0);
    ActivityController<MarginContractExtensionMain> extension = Robolectric.buildActivity(MarginContractExtensionMain.class,
        shadowOf(main).getNextStartedActivity()).setup();
    View page = extension.get().getSupportFragmentManager().getFragments().get(0).getView();
    TableLayoutGroup table = (TableLayoutGroup)page.findViewById(R.id.tableLayout);
    // Two contracts load; the click goes to the first child of the row that shows the first
    // contract's first value, which selects that contract.
    StandIns.await(() -> table.getDataModel().size() == 2);
    ((ViewGroup)StandIns.text(table, table.getDataModel().get(0).values[0]).getParent()).getChildAt(0).performClick();
    page.findViewById(R.id.btn_zq).performClick();
    // Two prompts follow the extension button: the tip dialog, then the extension confirmation,
    // which starts the check.
    StandIns.await(() -> shown("温馨提示") != null);
    click("确定");
    click("确认展期");
    return extension;
  }
  
  // The questionnaire as the login notice opens it.
  private static ApproriatenessTest buildTest()
  {
    // No extras are passed, just as when the login notice opens the questionnaire.
    return Robolectric.buildActivity(ApproriatenessTest.class).setup().get();
  }
  
  // The questionnaire, its questions loaded.
  private static ApproriatenessTest openTest()
  {
    ApproriatenessTest test = buildTest();
    test.findViewById(R.id.btn).performClick();
    ListView list = (ListView)test.findViewById(R.id.listview);
    StandIns.await(() -> list.getAdapter().getCount() == 4);
    return test;
  }
  
  // Answers questions 2 to 4 (the first is known), submits and confirms the declaration.
  private static ApproriatenessTest takeTest(int second, int[] third, int fourth)
  {
    ApproriatenessTest test = openTest();
    pick(test, 2, second);
    pick(test, 3, third);
    pick(test, 4, fourth);
    test.findViewById(R.id.btn).performClick();
    click("确认");
    return test;
  }
  
  private static void pick(ApproriatenessTest test, int question, int... options)
  {
    ListView list = (ListView)test.findViewById(R.id.listview);
    // getView binds a fresh row to the adapter's item, and clicks on it change that item;
    // selections reads the item, not the view.
    View row = list.getAdapter().getView(question - 1, null, list);
    for (int option : options) {
      row.findViewById(OPTIONS[option - 1]).performClick();
    }
  }
  
  private static boolean[] selections(ApproriatenessTest test, int question)
  {
    ListView list = (ListView)test.findViewById(R.id.listview);
    // Trimmed or padded to four entries so it compares against a four-option array.
    return Arrays.copyOf(((QuestionItem)list.getAdapter().getItem(question - 1)).getSelections(), 4);
  }
  
  private static String title(ListView list, int position)
  {
    View row = list.getAdapter().getView(position, null, list);
    return ((TextView)row.findViewById(R.id.tv_title)).getText().toString();
  }
  
  private static List<String> started(Activity activity)
  {
    List<String> names = new ArrayList<>();
    // Each call removes the intent it returns, so afterwards the activity's started queue is
    // empty.
    for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
      names.add(next.getComponent().getClassName());
    }
    return names;
  }
  
  private static void click(String text)
  {
    StandIns.await(() -> shown(text) != null);
    shown(text).performClick();
    StandIns.await(() -> true);
  }
  
  // The view showing the text in the newest shown dialog that has one.
  private static TextView shown(String text)
  {
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    // Walks newest first, so text present in an older dialog and a newer one resolves to the
    // newer; dialogs no longer showing are skipped.
    for (int i = dialogs.size() - 1; i >= 0; i--)
    {
      TextView found = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), text) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
  
  private static TextView find(View view, String text)
  {
    // Views that are not visible are skipped together with their subtrees, so hidden buttons never
    // match.
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (view instanceof TextView && text.equals(((TextView)view).getText().toString())) {
      return (TextView)view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
    {
      TextView found = find(((ViewGroup)view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
  
  private static <T> T find(FragmentManager manager, Class<T> type)
  {
    for (Fragment fragment : manager.getFragments())
    {
      // Depth-first search: a fragment of the wrong type has its child fragments searched, and the
      // first match found is returned.
      T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
