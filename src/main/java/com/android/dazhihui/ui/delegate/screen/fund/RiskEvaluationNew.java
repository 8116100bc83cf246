/*
 * A step-by-step questionnaire screen for risk and knowledge tests. init reads the test type,
 * builds ten radio buttons and ten check boxes once, and sends the 12184 question query.
 * handleResponse turns the reply rows into Questions and shows the first. Each Next press checks
 * the widgets, stores the options picked on the page being left and shows the next one. After the
 * last page, the answers are joined into answerBuffer and sent as a 12186 submit. The reply is
 * routed by broker id, login mode, test type and returned codes to a message, a retest, an
 * account-opening step or a 12376 sign query.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.model.ColumnData;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.DialogCallback;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 风险评测新版
 */
public class RiskEvaluationNew extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderCallback {
  /**
   * Column ids of the answer texts: answer j of every row is read from ids[j]. A question's
   * answerCount must not exceed 10, the length of this array and of both option widget lists.
   */
  private static final String[] ids = {"1361", "1362", "1363", "1364", "1365", "1366",
          "1367", "1368", "1369", "1370"};
  private TextView titleView;
  private LinearLayout optionsLayout;
  private NetRequest2 questionRequest;
  private NetRequest2 submitRequest;
  /**
   * Sent as field 1352. It is not reassigned in this class, so every question query starts at
   * offset 0.
   */
  private int queryOffset = 0;        // 暂时先只取30条
  /**
   * The row count of the latest question reply. It bounds every index check in saveAnswers,
   * isQuestionAnswered and goNext.
   */
  private int questionCount;        // 单次请求的条数
  /**
   * The 1-based option numbers, as strings, ticked on the page now shown. The two listeners fill
   * it, and goNext hands it to saveAnswers before clearing it for the next page.
   */
  private ArrayList<String> selectedAnswers = new ArrayList<String>();
  private Button nextButton;
  private Button returnButton;
  private int currentIndex;         // 当前题目索引
  private ArrayList<Question> questions = new ArrayList<Question>();
  private RadioGroup radioGroup;
  private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();        // 单选按钮数组
  private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();                // 多选按钮数组
  /**
   * Static, so the value outlives this screen. This class only reads it, as field 1350.
   */
  public static int evalFlag;        // 测评标志
  /**
   * Also static. It is only overwritten when the intent has extras, so without them the previous
   * launch's type stays in force.
   */
  public static int evalType;        // 风险评测类型
  /**
   * The joined answers sent as field 1333. Every retest path empties or replaces it first, or the
   * new paper's answers would be appended after the old ones.
   */
  private StringBuffer answerBuffer = new StringBuffer();
  private String defaultAnswer = "1,";        // 默认选项(全选第一个)
  private String otcInstitutionCode;    // OTC机构代码
  private boolean ggtOpen;

  /**
   * One question row. selected holds the option numbers saved for it, in ascending numeric order,
   * and answerIds points at the shared ids array.
   */
  public class Question {
    int id;
    String content;
    int answerCount;
    String[] answers;
    public final String[] answerIds = ids;
    int type;

    public String toString() {
      return "id=" + id + ", content" + content + ", answerNum=" + answerCount + "anwsers={"
              + answers.toString() + "}";
    }

    ArrayList<String> selected = new ArrayList<String>();    // 选中项，对应选项id
  }

  @Override
  public void init(Bundle savedInstanceState) {
    super.init(savedInstanceState);
    setContentView(R.layout.trade_fundrisk_evaluation_new);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // Missing keys fall back to type 2 and a closed ggt flag.
      evalType = bundle.getInt("type", 2); // 风险评测类型
      ggtOpen = bundle.getBoolean("isggtopen", false);
      otcInstitutionCode = bundle.getString("otcinstitutioncode");
    }
    titleView = (TextView) findViewById(R.id.title_content);
    // 初始化控件
    optionsLayout = (LinearLayout) findViewById(R.id.ll);
    radioGroup = new RadioGroup(this);
    for (int i = 0; i < 10; i++) {
      RadioButton radio = new RadioButton(this);
      // Ids 0 to 9 match the list positions, so checkedId + 1 in radioListener is the 1-based
      // option number. The check boxes below use the same numbering.
      radio.setId(i);
      radioGroup.addView(radio);
      radioButtons.add(radio);
    }
    // The group holds all the single-choice rows, and the check boxes follow it in the same
    // layout. showQuestion makes only the first answerCount of one kind visible.
    optionsLayout.addView(radioGroup);
    radioGroup.setOnCheckedChangeListener(radioListener);
    for (int i = 0; i < 10; i++) {
      CheckBox checkBox = new CheckBox(this);
      checkBox.setId(i);
      checkBox.setOnCheckedChangeListener(checkListener);
      checkBoxes.add(checkBox);
      optionsLayout.addView(checkBox);
    }
    nextButton = (Button) findViewById(R.id.btnNext);
    nextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        goNext();
      }
    });
    returnButton = (Button) findViewById(R.id.btnReturn);
    returnButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        String t;
        // The message is picked in two steps. Type 2 names funds and any other type names
        // securities. Then 3 or 4 switch it to the knowledge test and 7 to OTC, so type 7 first
        // gets the securities text and ends with the OTC text.
        if (evalType == 2) {
          t = "是否中断基金风险评测测试？";
        } else {
          t = "是否中断证券风险评测测试？";
        }

        if (evalType == 3 || evalType == 4) {
          t = "是否中断知识评测测试？";
        } else if (evalType == 7) {
          t = "是否中断OTC风险测评？";
        }
        // Only broker 8647 gets a confirm dialog. Confirming sets the same backFlag as
        // onBackPressed and closes the screen, and the negative button just dismisses.
        if (AppConfig.getBrokerId() == 8647) {
          ConfirmDialog dialog = new ConfirmDialog();
          dialog.setTitle(getResources().getString(R.string.warn));
          dialog.setMessage(t);
          dialog.setPositiveButton(getResources().getString(R.string.confirm), new ConfirmDialog.DialogCallback() {

            @Override
            public void onClick() {
              FundEntrust.backFlag = 1;
              finish();
            }
          });
          dialog.setNegativeButton(new ConfirmDialog.DialogCallback() {

            @Override
            public void onClick() {

            }
          });
          dialog.show(RiskEvaluationNew.this);
        } else {
          showMessage(t, true);
        }
      }
    });

    radioGroup.clearCheck();
    requestQuestions();
  }

  /**
   * backFlag is set after the default back handling, the same way as on the confirm path of the
   * return button.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    FundEntrust.backFlag = 1;
  }

  @Override
  public void handleResponse(Request request, Response response) {
    super.handleResponse(request, response);
    if (response != null) {
      // Replies are matched to the request objects kept in the fields. After a new query replaces
      // questionRequest, a reply to the older one no longer takes this branch.
      if (request == questionRequest) {

        RequestPacket pack = ((NetResponse) response).getPacket();
        if (RequestPacket.isValid(pack, this)) {
          QueryResult result = QueryResult.parse(pack.getData());
          // A failed query shows the server message in a centred toast and leaves the current
          // paper in place.
          if (!result.isSuccess()) {
            Toast toast = Toast.makeText(RiskEvaluationNew.this, result.getMessage(),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
          }
          questionCount = result.getRowCount();
          if (questionCount == 0) {
            return;
          }
          // A retest's paper replaces the one shown before.
          questions.clear();
          for (int i = 0; i < questionCount; i++) {
            Question question = new Question();
            question.id = result.getInt(i, "1673");
            question.content = result.getString(i, "1360");
            question.answerCount = result.getInt(i, "1381");
            // 题型（0单选，1多选）
            question.type = result.getInt(i, "1672") == -1 ? 0 : result.getInt(i, "1672");
            question.answers = new String[question.answerCount];
            for (int j = 0; j < question.answerCount; j++) {
              question.answers[j] = result.getString(i, question.answerIds[j]);
            }
            questions.add(question);
          }
          // Every time a paper arrives it starts again from the first question.
          resetQuestions();
        }
      } else if (request == submitRequest) {

        RequestPacket pack = ((NetResponse) response).getPacket();
        if (RequestPacket.isValid(pack, this)) {
          QueryResult result = QueryResult.parse(pack.getData());
          if (!result.isSuccess()) {
            showMessage(result.getMessage(), true);
            return;
          }
          // The returned level name and value are kept in FundMenu's static fields before any
          // branch below runs.
          FundMenu.riskLevelName = result.getString(0, "1336");
          FundMenu.riskLevelValue = result.getString(0, "1322");

          String riskLevelText = result.getString(0, "1208");  // 1208 风险评测名称

          TradeLoginInfoScreen.isPending = false;
          int loginMode = RequestBuilder.currentMode;
          // Here riskLevelValue must be numeric text, since Integer.valueOf throws
          // NumberFormatException otherwise. An empty value keeps -99, which showScoreResult reads
          // as "no level returned". Without a 1208 text, only the level name is shown.
          if (loginMode == 1 && AppConfig.getBrokerId() == 8661) {
            int intLevel = -99;
            if (!TextUtils.isEmpty(FundMenu.riskLevelValue)) {
              intLevel = Integer.valueOf(FundMenu.riskLevelValue);
            }
            if (TextUtils.isEmpty(riskLevelText)) {
              showMessage("答题成功！你当前的风险等级为：" + FundMenu.riskLevelName, true);
            } else {
              showScoreResult(intLevel, riskLevelText);
            }
          } else if (evalType == 3 || evalType == 4 || evalType == 5 || evalType == 6) {
            String paperCode = StringUtils.nullToEmpty(result.getString(0, "6191"));
            String name = StringUtils.nullToEmpty(result.getString(0, "1208"));
            if (ggtOpen) {
              if (AppConfig.getBrokerId() == 8621) {
                String riskRank = StringUtils.nullToEmpty(result.getString(0, "1393"));
                if (paperCode.equals("0")) {
                  // No matching tip row means no dialog at all. The left button of the dialog
                  // retakes the test and the right one closes the screen.
                  ColumnData.Row riskRow = ColumnData.ColumnParser.findRowByValue(GgtTradeMenu.riskTip, "12186", "15");
                  if (riskRow != null) {
                    String content = riskRow.info;
                    String replace = content.replaceFirst("\\[XX\\]", riskRank);
                    showDialog("信息提示", replace, riskRow.lb, riskRow.rb, new DialogCallback() {
                      @Override
                      public void onClick() {
                        radioGroup.clearCheck();
                        answerBuffer.setLength(0);
                        resetQuestions();
                      }
                    }, new DialogCallback() {
                      @Override
                      public void onClick() {
                        finish();
                      }
                    }, null);
                  }
                } else {
                  requestSign();
                }
              } else {
                showRiskTip(paperCode, name);
              }
            }
          } else if (evalType == 7) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示");
            dialog.setMessage("测评已完成");
            dialog.setPositiveButton("确认", new DialogCallback() {
              @Override
              public void onClick() {
                finish();
              }
            });
            dialog.show(RiskEvaluationNew.this);
          } else {
            showMessage("答题成功！你当前的风险等级为：" + FundMenu.riskLevelName, true);
          }
        }
      } else if (request == signRequest) {
        RequestPacket pack = ((NetResponse) response).getPacket();
        if (RequestPacket.isValid(pack, this)) {
          QueryResult result = QueryResult.parse(pack.getData());
          if (!result.isSuccess()) {
            showToast(result.getMessage());
          } else {
            String hasSign = StringUtils.nullToEmpty(result.getString(0, "1863"));
            if (hasSign.equals("0")) {
              ColumnData.Row riskRow = ColumnData.ColumnParser.findRowByValue(GgtTradeMenu.riskTip, "12376", "16");
              if (riskRow != null) {
                showDialog("信息提示", riskRow.info, riskRow.lb, riskRow.rb, new DialogCallback() {
                  @Override
                  public void onClick() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_Mark", 12376);
                    bundle.putString("name_Mark", "电子签名约定书");
                    bundle.putBoolean("isggtopen", true);
                    bundle.putInt("protocoltype", 0);
                    bundle.putInt("sh_sz_type", 0);
                    startScreen(CashBaoQuirys.class, bundle);
                    finish();
                  }
                }, new DialogCallback() {
                  @Override
                  public void onClick() {
                    finish();
                  }
                }, null);
              }
            } else {
              Bundle bundle = new Bundle();
              bundle.putInt("id_Mark", 12376);
              bundle.putString("name_Mark", "沪港通协议签署");
              bundle.putBoolean("isggtopen", true);
              bundle.putInt("protocoltype", 1);
              bundle.putInt("sh_sz_type", 0);
              startScreen(CashBaoQuirys.class, bundle);
              finish();
            }
          }
        }
      }
    }
  }

  /**
   * Paper code "1" offers only a continue button. Every other code offers a retest or closing the
   * screen.
   */
  private void showRiskTip(final String paperCode, String name) {
    if (paperCode.equals("1")) {
      showDialog("信息提示", name, "继续开通", null, new DialogCallback() {
        @Override
        public void onClick() {
          // The index in GgtTradeMenu moves on before the account request is built. The open
          // request gets 1 for types 4 and 6 and 0 for types 3 and 5.
          GgtTradeMenu.accountIndex++;
          String[] menu = RequestBuilder.buildAccountRequest(GgtTradeMenu.fundAccount,
                  GgtTradeMenu.accountIndex);
          boolean isAccountFund = false;
          if (evalType == 3 || evalType == 5) {
            isAccountFund = false;
          } else if (evalType == 4 || evalType == 6) {
            isAccountFund = true;
          }
          sendOpenRequest(menu, isAccountFund ? 1 : 0);
          finish();
        }
      }, null, null);
    } else {
      showDialog("信息提示", name, "是", "否", new DialogCallback() {
        @Override
        public void onClick() {
          radioGroup.clearCheck();
          answerBuffer.setLength(0);
          resetQuestions();
        }
      }, new DialogCallback() {

        @Override
        public void onClick() {
          finish();
        }
      }, null);
    }
  }

  /**
   * A level above 2 or the -99 "no level" value only shows the text. Any other level, such as 1,
   * gets a dialog that offers an immediate retest. Both of that dialog's other callbacks close the
   * screen.
   */
  private void showScoreResult(int intLevel, String content) {
    if (intLevel > 2) {
      showMessage("答题成功！" + content, true);
    } else {
      // -99 表示未返回风险等级
      if (intLevel == -99) {
        showMessage("答题成功！" + content, true);
      } else {
        showDialog("提示", "答题成功！" + content, "立即测评", "取消", new ConfirmDialog.DialogCallback() {
          @Override
          public void onClick() {
            // A new buffer is used so the retest's submit does not carry the previous answers.
            answerBuffer = new StringBuffer();
            requestQuestions();
          }
        }, new ConfirmDialog.DialogCallback() {

          @Override
          public void onClick() {
            finish();
          }
        }, new ConfirmDialog.DialogCallback() {

          @Override
          public void onClick() {
            finish();
          }
        });
      }

    }
  }

  // 重设问题内容
  private void resetQuestions() {
    // Hiding first matters because showQuestion only turns options on. The button label returns to
    // "下一题" because the last page changes it to "提交".
    hideOptions();
    currentIndex = 0;
    showQuestion(currentIndex);
    nextButton.setText("下一题");
  }

  // 隐藏选项控件
  private void hideOptions() {
    // The size of the radio list is used for both lists, since both hold ten widgets.
    int size = radioButtons.size();
    for (int i = 0; i < size; i++) {
      radioButtons.get(i).setVisibility(View.GONE);
      checkBoxes.get(i).setVisibility(View.GONE);
    }
  }

  /**
   * A row with id -1 shows only its text; any other row is shown with its id in front. Only the
   * first answerCount widgets of the question's kind are made visible and cleared, so the caller
   * must hide the rest first.
   */
  private void showQuestion(int index) {
    Question q = questions.get(index);
    if (q.id == -1) {
      // 显示提示信息
      titleView.setText(q.content);
    } else {
      titleView.setText(q.id + "，" + q.content);
    }

    int optionCount = q.answerCount;
    for (int i = 0; i < optionCount; i++) {
      if (q.type == 0) {        // 单选
        radioGroup.clearCheck();
        RadioButton radio = radioButtons.get(i);
        radio.setVisibility(View.VISIBLE);
        radio.setTextColor(Color.BLACK);
        radio.setText(q.answers[i]);
      } else if (q.type == 1) {        //多选
        CheckBox checkBox = checkBoxes.get(i);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setTextColor(Color.BLACK);
        checkBox.setText(q.answers[i]);
        checkBox.setChecked(false);
      }
    }
  }

  /**
   * An index past questionCount is ignored. An empty list leaves the earlier selection of that
   * question unchanged.
   */
  private void saveAnswers(int index, ArrayList<String> items) {
    if (index < questionCount) {
      Question question = questions.get(index);
      if (items.size() != 0) {
        // 答案时一组整数，先对其进行升序排序
        question.selected = (ArrayList<String>) items.clone();
        // The answers are compared as numbers, so "2" comes before "10".
        Collections.sort(question.selected, new Comparator<String>() {
          @Override
          public int compare(String a, String b) {
            return Integer.parseInt(a) - Integer.parseInt(b);
          }
        });
      }
    }
  }

  /**
   * Reads the widgets directly, not selectedAnswers, and looks only at the first answerCount of
   * the question's kind. An index at or past questionCount counts as unanswered.
   */
  private boolean isQuestionAnswered(int index) {
    boolean result = false;
    if (index < questionCount) {
      Question question = questions.get(index);
      if (question.type == 1) {        // 多选
        for (int i = 0; i < question.answerCount; i++) {
          if (checkBoxes.get(i).isChecked()) {
            result = true;
            break;
          }
        }
      } else {
        for (int i = 0; i < question.answerCount; i++) {
          if (radioButtons.get(i).isChecked()) {
            result = true;
            break;
          }
        }
      }
    }
    return result;
  }

  private void goNext() {
    // Past the last page the answered check is skipped. A press after the submit moves
    // currentIndex beyond questionCount and sends answerBuffer again unchanged.
    if (!isQuestionAnswered(currentIndex) && currentIndex < questionCount) {
      showToast("您还没有完成此题");
    } else {
      currentIndex++;
      if (currentIndex >= questionCount) {                // 已完成
        // Each question gives its sorted numbers, each followed by a comma, and then a semicolon.
        // So [2] and [1,3] join as "2,;1,3,;".
        if (currentIndex == questionCount) {
          saveAnswers(currentIndex - 1, selectedAnswers);
          // 组装答案字符串
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < questionCount; i++) {
            Question question = questions.get(i);
            int size = question.selected.size();
            String[] answers = question.selected.toArray(new String[size]);
            String answerStr = "";
            for (int j = 0; j < answers.length; j++) {
              answerStr += answers[j] + ",";
            }
            sb.append(answerStr + ";");
          }
          answerBuffer.append(sb.toString());
        }
        submitAnswers();
      } else {            // 未完成
        if (currentIndex == questionCount - 1) {
          nextButton.setText("提交");        // 最后一页
        }
        if (currentIndex <= questionCount - 1) {
          hideOptions();
          // The page just left is saved before selectedAnswers is cleared. Reversing the order
          // would save an empty list and keep that question's older selection.
          saveAnswers(currentIndex - 1, selectedAnswers);
          showQuestion(currentIndex);
          selectedAnswers.clear();
        }
      }
    }
  }

  // 请求问题
  private void requestQuestions() {
    // Asks for 30 rows from queryOffset with the flag and type. Types 3 to 6 add 2315 "3", and
    // type 7 adds the OTC institution code and 2315 "2". The field is set before sending so
    // handleResponse can recognise the reply.
    QueryResult builder = RequestBuilder.create("12184").put("1352", queryOffset)
            .put("1353", 30).put("1350", evalFlag).put("1671", evalType);
    if (evalType == 3 || evalType == 4 || evalType == 5 || evalType == 6) {
      builder.put("2315", "3");
    } else if (evalType == 7) {
      builder.put("6110", otcInstitutionCode);
      builder.put("2315", "2");
    }
    RequestPacket pack = new RequestPacket(builder.build());
    questionRequest = new NetRequest2(new RequestPacket[]{pack});
    registRequestListener(questionRequest);
    sendRequest(questionRequest, true);
  }

  // 提交答案
  private void submitAnswers() {
    // Uses the same type extras as the question query, with the joined answers in 1333.
    QueryResult builder = RequestBuilder.create("12186").put("1350", evalFlag)
            .put("1671", evalType).put("1333", answerBuffer.toString());
    if (evalType == 3 || evalType == 4 || evalType == 5 || evalType == 6) {
      builder.put("2315", "3");
    } else if (evalType == 7) {
      builder.put("6110", otcInstitutionCode);
      builder.put("2315", "2");
    }
    RequestPacket pack = new RequestPacket(builder.build());
    submitRequest = new NetRequest2(new RequestPacket[]{pack});
    registRequestListener(submitRequest);
    sendRequest(submitRequest, true);
  }

  private NetRequest2 signRequest;
  private void requestSign() {
    // The sign query sends 1026 "0", and its reply is handled in the signRequest branch of
    // handleResponse.
    QueryResult builder = RequestBuilder.create("12376").put("1026", "0");
    RequestPacket pack = new RequestPacket(builder.build());
    signRequest = new NetRequest2(new RequestPacket[]{pack});
    registRequestListener(signRequest);
    sendRequest(signRequest);
  }

  private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      // Records only when a shown button is checked. Clearing the group checks nothing, so it adds
      // nothing. Clearing the list first keeps one entry, and checkedId 0 is stored as "1".
      if (isQuestionAnswered(currentIndex)) {
        selectedAnswers.clear();
        selectedAnswers.add((checkedId + 1) + "");
      }
    }
  };

  private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Ticking adds the option number and unticking removes one equal string. The order of taps
      // is kept until saveAnswers sorts it.
      int id = buttonView.getId();
      if (isChecked) {
        selectedAnswers.add((id + 1) + "");
      } else {
        selectedAnswers.remove((id + 1) + "");
      }
    }
  };

  @Override
  public void initHeader(Context context, DzhHeader.HeaderParams params) {

  }

  /**
   * The header hooks do nothing, and every header click returns false.
   */
  @Override
  public boolean onHeaderClick(View menuItem) {
    return false;
  }

  @Override
  public void setHeader(DzhHeader header) {

  }

}
