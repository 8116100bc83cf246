/*
 * Runs a risk-tolerance questionnaire screen. It first shows a disclaimer text, and the first
 * button press swaps in a list and fetches the questions. Later presses check that every question
 * has a selection, ask for confirmation, optionally pass through an SMS verification step, and
 * then submit the answers and open RiskAbilityQuery. The answers list is the shared state: the
 * adapter draws from it, the click listeners change it, and submitAnswers encodes it. All three
 * network replies arrive in handleResponse, which tells them apart by comparing the request object
 * against the three stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.GlobalState;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PrefsUtils;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.delegate.model.ReportResponse;
import com.android.dazhihui.ui.delegate.common.AccountConstants;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.VerifyDialog;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the header's click listener and its setup callback, so DzhHeader calls back into
 * initHeader, setHeader and onHeaderClick.
 */
public class ApproriatenessTest extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderCallback {
    /**
     * Kept as a field so handleResponse can recognise the submit reply by identity; each submit
     * replaces it.
     */
    private NetRequest2 submitRequest;

    private AnswerAdapter adapter;
    /**
     * One QuestionItem per row of the question reply. This class only appends to it, and the
     * adapter, the click listeners and submitAnswers all read the same list.
     */
    private ArrayList<QuestionItem> answers;
    private LayoutInflater inflater;
    private ListView listView;
    /**
     * Created only in showSmsDialog. The countdown runnable and resetCountdown dereference it, so
     * they must not run before that dialog exists.
     */
    VerifyDialog smsDialog;
    private Button submitButton;
    /**
     * False while the disclaimer text is showing. The first button click sets it and loads the
     * questions, and every later click validates and submits instead.
     */
    private boolean submitting = false;
    /**
     * Defaults to 2 unless the launching intent carries "category". The value 7 makes both the
     * query and the submit add an institution code field.
     */
    private int category = 2;
    private String institutionCode;
    /**
     * Static and not assigned in this class. When empty, the SMS dialog shows only the label
     * without a number.
     */
    public static String reservedPhone;
    /**
     * Remaining countdown time in milliseconds, lowered by tickMillis on each tick. From 30000
     * with a 1000 tick, that gives 30 visible ticks before the reset.
     */
    private int countdownMillis = 30000;
    private int tickMillis = 1000;
    private Handler handler;
    private Runnable countdownRunnable;
    private NetRequest2 questionRequest;
    private NetRequest2 smsRequest = null;
    private DzhHeader header;
    private ScrollView tipScroll;
    private TextView tipView;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views, and initData uses those
        // views, so this call order is required.
        super.init(savedInstanceState);
        setContentView(R.layout.investment_style_test_layout);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.main_header);
        this.listView = (ListView) findViewById(R.id.listview);
        this.submitButton = (Button) findViewById(R.id.btn);
        this.tipScroll = (ScrollView) findViewById(R.id.sv_tip);
        this.tipView = (TextView) findViewById(R.id.tv_tip);
    }

    private void initData() {
        // Without extras, category stays 2 and institutionCode stays null. Later requests then
        // send an empty string for the code.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.category = b.getInt("category", 2);
            this.institutionCode = b.getString("otcinstitutioncode");
        }
        // Passes this activity as both listener and callback, which is what lets initHeader and
        // setHeader fill in the header.
        this.header.setup(this, this);
        this.inflater = LayoutInflater.from(this);
        this.answers = new ArrayList();
        // Divider removed so each question row supplies its own spacing.
        this.listView.setDivider(null);
        this.adapter = new AnswerAdapter();
        this.listView.setAdapter(this.adapter);
        // Default disclaimer text. It stays in place unless a broker branch below replaces it,
        // including when the stored-JSON branch throws.
        String str = "尊敬的客户：\n        本问卷旨在了解您可承受的风险程度等情况，借此协助您选择合适的产品或服务类别，以符合您的风险承受能力。风险承受能力评估是本公司向投资者履行适当性职责的一个环节，其目的是使本公司所提供的产品或服务与您的风险承受能力等级相匹配。本公司特别提醒您：本公司向投资者履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低产品或服务的固有风险。同时，与产品或服务相关的投资风险、履约责任以及费用等将由您自行承担。本公司提示您：本公司根据您提供的信息对您进行风险承受能力评估，开展适当性工作。您应当如实提供相关信息及证明材料，并对所提供的信息和证明材料的真实性、准确性、完整性负责。\n        本公司建议：当您的各项状况发生重大变化时，需对您所投资的产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。本公司在此承诺，对于您在本问卷中所提供的一切信息，本公司将严格按照法律法规要求承担保密义务。除法律法规规定的有权机关依法定程序进行查询以外，本公司保证不会将涉及您的任何信息提供、泄露给任何第三方，或者将相关信息用于违法、不当用途。\n";
        // A broker id chooses the disclaimer source: one id gets a shorter fixed text, another
        // builds it from stored JSON, and all other ids keep the default.
        if (AppConfig.getBrokerId() == 8617) {
            str = "尊敬的客户：\n        本问卷旨在了解您可承受的风险承受能力等情况，借此协助您选择合适的产品或服务类别，以符合您的风险承受能力。风险承受能力评估是本公司向投资者履行适当性职责的一个环节，其目的是使本公司所提供的产品或服务与您的风险承受能力等级相匹配。\n        本公司特别提醒您：本公司向投资者履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低产品或服务的固有风险。同时，与产品或服务相关的投资风险、履约责任以及费用等将由您自行承担。请您如实提供相关信息及证明材料，并对真实性、准确性、完整性负责。如当您的各项状况发生重大变化时，需对您所投资的产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。本公司在此承诺将对您在本问卷中所提供的一切信息严格保密。\n";
        } else if (AppConfig.getBrokerId() == 8635) {
            // Parses a stored list of report entries. The first item of the first entry's section
            // becomes the disclaimer, with the customer name and fund account filled in.
            String json = PrefsUtils.getInstance(this).getString("JJKH_JSON");

            try {
                Gson gson = new Gson();
                List<ReportResponse> reports = gson.fromJson(json, new TypeToken<List<ReportResponse>>() {
                }.getType());
                // A null or empty parse result falls back to the default text. A missing section,
                // an empty item list or malformed JSON throws instead, and that lands in the catch
                // below.
                if (reports != null && reports.size() > 0) {
                    List<ReportResponse.ReportItem> items = reports.get(0).getSection().getItems();
                    String strNew = items.get(0).getValue();
                    int index1 = strNew.indexOf("客户姓名");
                    int index2 = strNew.indexOf("资金账号");
                    StringBuilder stringBuilder = new StringBuilder(strNew);
                    // insert the values right after each label and its colon
                    if (index1 != -1) {
                        // With the name label at index 10, the name goes in at 15. That is just
                        // past the four label characters and the one colon character.
                        stringBuilder = stringBuilder.insert(index1 + 5, AccountConstants.customerName);
                    }
                    if (index2 != -1) {
                        // The name, inserted first, pushed the account label right only when it
                        // comes before it. For example, with the label at 30 after the name label
                        // and a 3-character name, the account goes in at 38.
                        stringBuilder = stringBuilder.insert(index2 + 5 + (index1 != -1 && index1 < index2 ? AccountConstants.customerName.length() : 0), RequestBuilder.getFundAccount());
                    }
                    str = stringBuilder.toString();
                } else {
                    str = "尊敬的客户：\n        本问卷旨在了解您可承受的风险程度等情况，借此协助您选择合适的产品或服务类别，以符合您的风险承受能力。风险承受能力评估是本公司向投资者履行适当性职责的一个环节，其目的是使本公司所提供的产品或服务与您的风险承受能力等级相匹配。本公司特别提醒您：本公司向投资者履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低产品或服务的固有风险。同时，与产品或服务相关的投资风险、履约责任以及费用等将由您自行承担。本公司提示您：本公司根据您提供的信息对您进行风险承受能力评估，开展适当性工作。您应当如实提供相关信息及证明材料，并对所提供的信息和证明材料的真实性、准确性、完整性负责。\n        本公司建议：当您的各项状况发生重大变化时，需对您所投资的产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。本公司在此承诺，对于您在本问卷中所提供的一切信息，本公司将严格按照法律法规要求承担保密义务。除法律法规规定的有权机关依法定程序进行查询以外，本公司保证不会将涉及您的任何信息提供、泄露给任何第三方，或者将相关信息用于违法、不当用途。\n";
                }
            } catch (Exception e) {
                // On any failure, str keeps the default text assigned above, so the screen still
                // shows a disclaimer.
                e.printStackTrace();
            }
        }

        this.tipView.setText(str);

        // Created without a looper argument, so it posts to the looper of the thread running init.
        // The countdown ticks therefore update the dialog on that thread.
        this.handler = new Handler();
        // Each tick first shows the remaining whole seconds and then schedules itself again. Only
        // after that does it subtract a tick, so the label reads 30', 29' … 1', and the next run
        // sees 0 and resets.
        this.countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (ApproriatenessTest.this.countdownMillis > 0) {
                    // Greys the resend button and disables it, showing the seconds left. The
                    // numeric argument is passed through unchanged to the dialog.
                    ApproriatenessTest.this.smsDialog.setButtonStyle(R.drawable.btn_gray_gray, -5658199, false, "请稍候" + (ApproriatenessTest.this.countdownMillis / 1000) + "'");
                    ApproriatenessTest.this.handler.postDelayed(this, (long) ApproriatenessTest.this.tickMillis);
                    ApproriatenessTest.this.countdownMillis -= ApproriatenessTest.this.tickMillis;
                    return;
                }
                // Reached once countdownMillis is no longer positive. This restores the button and
                // the 30-second budget for the next resend.
                ApproriatenessTest.this.resetCountdown();
            }
        };
    }

    private void setListeners() {
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First press: hide the disclaimer, show the list, relabel the button and request
                // the questions. Only this branch sends the question query.
                if (!ApproriatenessTest.this.submitting) {
                    ApproriatenessTest.this.submitting = true;
                    ApproriatenessTest.this.tipScroll.setVisibility(View.GONE);
                    ApproriatenessTest.this.listView.setVisibility(View.VISIBLE);
                    ApproriatenessTest.this.submitButton.setText("提交");
                    ApproriatenessTest.this.queryQuestions();
                } else if (ApproriatenessTest.this.answers.size() != 0) {
                    for (QuestionItem questionItem : ApproriatenessTest.this.answers) {
                        boolean answered = false;
                        int i = 0;
                        // A question counts as answered if any of its selection flags is true. The
                        // scan covers the whole selection array, not just the first optionCount
                        // slots.
                        while (i < questionItem.getSelections().length) {
                            if (questionItem.getSelections()[i]) {
                                answered = true;
                                break;
                            }
                            i++;
                        }
                        // The first unanswered question aborts the whole submission with a toast.
                        // The confirmation dialog then never opens.
                        if (!answered) {
                            showToast("请先完成做题。");
                            return;
                        }
                    }

                    final ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.setTitle("信息提示");
                    confirmDialog.setMessage("        投资者确认：本人已经了解并愿意遵守国家有关证券市场管理的法律、法规、规章及相关业务规则，本人在此郑重承诺以上填写的内容真实、准确、完整。若本人提供的信息发生任何重大变化，本人将及时书面通知贵公司。\n");
                    confirmDialog.setPositiveButton("确认", new ConfirmDialog.DialogCallback() {
                        @Override
                        public void onClick() {
                            // One broker id must pass SMS verification first, and submitAnswers
                            // then runs from the verification reply. All other ids submit as soon
                            // as the user confirms.
                            if (AppConfig.getBrokerId() == 8665) {
                                ApproriatenessTest.this.showSmsDialog();
                            } else {
                                ApproriatenessTest.this.submitAnswers();
                            }
                        }
                    });
                    // A null callback leaves cancelling to the dialog alone; nothing is sent.
                    confirmDialog.setNegativeButton("取消", null);
                    confirmDialog.show(ApproriatenessTest.this);
                } else {
                    showToast("未取到题目。");
                }
            }
        });
    }

    private void showSmsDialog() {
        this.smsDialog = new VerifyDialog();
        this.smsDialog.setTitle("短信认证");
        if (TextUtils.isEmpty(reservedPhone)) {
            this.smsDialog.setMessage("开户预留手机号");
        } else {
            this.smsDialog.setMessage("开户预留手机号：\n" + reservedPhone);
        }
        // The network check only warns. The countdown and the code request still go ahead either
        // way.
        this.smsDialog.setResendListener(new VerifyDialog.ButtonCallback() {
            @Override
            public void onCallback() {
                if (!ApproriatenessTest.this.isNetworkAvailable()) {
                    Toast.makeText(ApproriatenessTest.this.getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
                }
                ApproriatenessTest.this.startCountdown();
                // Type "1" asks for a code to be sent. Its flags entry stays false, so the reply
                // only shows a toast.
                ApproriatenessTest.this.requestSmsCode("1");
            }
        });
        this.smsDialog.setConfirmListener("确认", new VerifyDialog.ButtonCallback() {
            @Override
            public void onCallback() {
                // Type "2" sends the typed code for checking. Its flags entry is set, so a
                // successful reply goes on to submitAnswers.
                ApproriatenessTest.this.requestSmsCode("2");
            }
        });
        this.smsDialog.setCancelListener("取消", new VerifyDialog.ButtonCallback() {
            @Override
            public void onCallback() {
                ApproriatenessTest.this.smsDialog.dismiss();
            }
        });
        this.smsDialog.show(this);
    }

    /**
     * Builds one packet per call and replaces smsRequest, so handleResponse only recognises the
     * latest SMS request. The one-element flags array rides along as the request extra to mark the
     * verification step.
     */
    private void requestSmsCode(String type) {
        QueryResult b = RequestBuilder.create("22014").put("1026", type).put("2315", "0").put("9006", "");
        boolean[] flags = new boolean[]{false};
        if (type.equals("2")) {
            // Only the verification step includes the user's input from the dialog.
            b.put("6225", this.smsDialog.getInput());
            flags[0] = true;
        }
        this.smsRequest = new NetRequest2(new RequestPacket[]{new RequestPacket(b.build())});
        this.smsRequest.setExtra(flags);
        registRequestListener(this.smsRequest);
        sendRequest(this.smsRequest);
        // Shown after sending. handleResponse, netException and handleTimeout each dismiss it if
        // it is still showing.
        getProgressDialog().show();
    }

    private void queryQuestions() {

        QueryResult b = RequestBuilder.create("12184");
        // Fixed paging-style values "0" and "100" are sent with the evaluation flag from
        // RiskEvaluationNew and this screen's category.
        b.put("1352", "0").put("1353", "100").put("1350", RiskEvaluationNew.evalFlag).put("1671", this.category);
        // Category 7 switches field 2315 to "2" and adds the institution code; other categories
        // send "0". submitAnswers repeats the same branch, so both requests stay consistent.
        if (this.category == 7) {
            b.put("2315", "2");
            b.put("6110", this.institutionCode == null ? "" : this.institutionCode);
        } else {
            b.put("2315", "0");
        }
        this.questionRequest = new NetRequest2(new RequestPacket[]{new RequestPacket(b.build())});
        registRequestListener(this.questionRequest);
        sendRequest(this.questionRequest, true);

    }

    /**
     * 提交答案
     */
    private void submitAnswers() {
        // Encodes each question as its selected 1-based option numbers, each followed by a comma,
        // and ends each question with a semicolon. For example, option 2 on the first question and
        // options 1 and 3 on the second give "2,;1,3,;".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.answers.size(); i++) {
            for (int j = 0; j < ((QuestionItem) this.answers.get(i)).getSelections().length; j++) {
                if (((QuestionItem) this.answers.get(i)).getSelections()[j]) {
                    sb.append((j + 1) + ",");
                }
            }
            // The semicolon is added even when a question has no selection, so the position of
            // each question in the string always matches its list index.
            sb.append(";");
        }
        QueryResult b = RequestBuilder.create("12186");
        b.put("1671", this.category);
        b.put("1333", sb.toString());
        b.put("1350", RiskEvaluationNew.evalFlag);
        if (this.category == 7) {
            b.put("2315", "2");
            b.put("6110", this.institutionCode == null ? "" : this.institutionCode);
        } else {
            b.put("2315", "0");
        }
        // The new request replaces the field, so only the latest submit reply is matched in
        // handleResponse.
        submitRequest = new NetRequest2(new RequestPacket[]{new RequestPacket(b.build())});
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    private boolean isNetworkAvailable() {
        // Treats any non-null connection from GlobalState as available.
        return GlobalState.getInstance().getConnection() != null;
    }

    public void startCountdown() {
        // A zero delay runs the first tick on the handler's next pass, so the button switches to
        // the waiting state right away.
        this.handler.postDelayed(this.countdownRunnable, 0);
    }

    public void resetCountdown() {
        // Removing pending callbacks first stops the tick chain before the budget is restored.
        // Otherwise a queued tick could run on the fresh 30000.
        this.handler.removeCallbacks(this.countdownRunnable);
        this.countdownMillis = 30000;
        this.smsDialog.setButtonStyle(R.drawable.btn_white_white, -12563843, true, "重新发送");
    }

    /**
     * Draws one row per entry in answers. Every row has ten fixed option slots, and only the first
     * optionCount of them are shown.
     */
    class AnswerAdapter extends BaseAdapter {
        AnswerAdapter() {
        }

        @Override
        public int getCount() {
            return ApproriatenessTest.this.answers.size();
        }

        @Override
        public Object getItem(int position) {
            return ApproriatenessTest.this.answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AnswerClickListener[] listeners;

            ViewHolder holder;
            if (convertView == null) {
                convertView = ApproriatenessTest.this.inflater.inflate(R.layout.investment_test_layout, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.answerLayouts = new LinearLayout[10];
                holder.answerLayouts[0] = (LinearLayout) convertView.findViewById(R.id.ll_answer1);
                holder.answerLayouts[1] = (LinearLayout) convertView.findViewById(R.id.ll_answer2);
                holder.answerLayouts[2] = (LinearLayout) convertView.findViewById(R.id.ll_answer3);
                holder.answerLayouts[3] = (LinearLayout) convertView.findViewById(R.id.ll_answer4);
                holder.answerLayouts[4] = (LinearLayout) convertView.findViewById(R.id.ll_answer5);
                holder.answerLayouts[5] = (LinearLayout) convertView.findViewById(R.id.ll_answer6);
                holder.answerLayouts[6] = (LinearLayout) convertView.findViewById(R.id.ll_answer7);
                holder.answerLayouts[7] = (LinearLayout) convertView.findViewById(R.id.ll_answer8);
                holder.answerLayouts[8] = (LinearLayout) convertView.findViewById(R.id.ll_answer9);
                holder.answerLayouts[9] = (LinearLayout) convertView.findViewById(R.id.ll_answer10);
                holder.answerPoints = new ImageView[10];
                holder.answerPoints[0] = (ImageView) convertView.findViewById(R.id.img_answer1_point);
                holder.answerPoints[1] = (ImageView) convertView.findViewById(R.id.img_answer2_point);
                holder.answerPoints[2] = (ImageView) convertView.findViewById(R.id.img_answer3_point);
                holder.answerPoints[3] = (ImageView) convertView.findViewById(R.id.img_answer4_point);
                holder.answerPoints[4] = (ImageView) convertView.findViewById(R.id.img_answer5_point);
                holder.answerPoints[5] = (ImageView) convertView.findViewById(R.id.img_answer6_point);
                holder.answerPoints[6] = (ImageView) convertView.findViewById(R.id.img_answer7_point);
                holder.answerPoints[7] = (ImageView) convertView.findViewById(R.id.img_answer8_point);
                holder.answerPoints[8] = (ImageView) convertView.findViewById(R.id.img_answer9_point);
                holder.answerPoints[9] = (ImageView) convertView.findViewById(R.id.img_answer10_point);
                holder.answerTexts = new TextView[10];
                holder.answerTexts[0] = (TextView) convertView.findViewById(R.id.tv_answer1);
                holder.answerTexts[1] = (TextView) convertView.findViewById(R.id.tv_answer2);
                holder.answerTexts[2] = (TextView) convertView.findViewById(R.id.tv_answer3);
                holder.answerTexts[3] = (TextView) convertView.findViewById(R.id.tv_answer4);
                holder.answerTexts[4] = (TextView) convertView.findViewById(R.id.tv_answer5);
                holder.answerTexts[5] = (TextView) convertView.findViewById(R.id.tv_answer6);
                holder.answerTexts[6] = (TextView) convertView.findViewById(R.id.tv_answer7);
                holder.answerTexts[7] = (TextView) convertView.findViewById(R.id.tv_answer8);
                holder.answerTexts[8] = (TextView) convertView.findViewById(R.id.tv_answer9);
                holder.answerTexts[9] = (TextView) convertView.findViewById(R.id.tv_answer10);
                // Each slot gets its own listener once, when the row view is created. The indices
                // are set on every bind further down.
                listeners = new AnswerClickListener[10];
                for (int i = 0; i < 10; i++) {
                    listeners[i] = new AnswerClickListener();
                    holder.answerLayouts[i].setOnClickListener(listeners[i]);
                }
                convertView.setTag(holder);
                // The title view's resource id is used as the tag key. That keeps the listener
                // array apart from the holder stored in the plain tag.
                convertView.setTag(holder.title.getId(), listeners);
            } else {
                holder = (ViewHolder) convertView.getTag();
                listeners = (AnswerClickListener[]) convertView.getTag(holder.title.getId());
            }
            QuestionItem answer = (QuestionItem) ApproriatenessTest.this.answers.get(position);
            String title = "";
            // A non-blank number becomes a "number." prefix. Either way, the title ends with a
            // single-choice or multiple-choice suffix.
            if (answer.getNumber() != null && answer.getNumber().trim().length() > 0) {
                title = answer.getNumber() + "." + answer.getTitle();
                if (answer.isSingleChoice()) {
                    title = title + "（单选）";
                } else {
                    title = title + "（多选）";
                }
            } else if (answer.isSingleChoice()) {
                title = answer.getTitle() + "（单选）";
            } else {
                title = answer.getTitle() + "（多选）";
            }
            holder.title.setText(title);
            // Loops over all ten option slots. Slots at or past optionCount are hidden, and the
            // rest are explicitly made visible, because a recycled row may still have them hidden
            // from an earlier question.
            for (int i = 0; i < answer.getOptions().length; i++) {
                if (i >= answer.getOptionCount()) {
                    holder.answerLayouts[i].setVisibility(View.GONE);
                } else {
                    // The icon depends on the single or multiple choice mode and on the selected
                    // state. A selected option uses the "_enable" drawable variant when getStatus
                    // is non-empty; click handling is disabled for such questions.
                    if (answer.getSelections()[i] && answer.isSingleChoice()) {
                        if (TextUtils.isEmpty(((QuestionItem) ApproriatenessTest.this.answers.get(position)).getStatus())) {
                            holder.answerPoints[i].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_selected));
                        } else {
                            holder.answerPoints[i].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_selected_enable));
                        }
                        holder.answerLayouts[i].setVisibility(View.VISIBLE);
                        holder.answerTexts[i].setVisibility(View.VISIBLE);
                        holder.answerTexts[i].setText(answer.getOptions()[i]);
                    } else if (!answer.getSelections()[i] && answer.isSingleChoice()) {
                        holder.answerPoints[i].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_shape));
                        holder.answerLayouts[i].setVisibility(View.VISIBLE);
                        holder.answerTexts[i].setVisibility(View.VISIBLE);
                        holder.answerTexts[i].setText(answer.getOptions()[i]);
                    } else if (answer.getSelections()[i] && !answer.isSingleChoice()) {
                        if (TextUtils.isEmpty(((QuestionItem) ApproriatenessTest.this.answers.get(position)).getStatus())) {
                            holder.answerPoints[i].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                        } else {
                            holder.answerPoints[i].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected_enable));
                        }
                        holder.answerLayouts[i].setVisibility(View.VISIBLE);
                        holder.answerTexts[i].setVisibility(View.VISIBLE);
                        holder.answerTexts[i].setText(answer.getOptions()[i]);
                    } else if (!answer.getSelections()[i] && !answer.isSingleChoice()) {
                        holder.answerPoints[i].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                        holder.answerLayouts[i].setVisibility(View.VISIBLE);
                        holder.answerTexts[i].setVisibility(View.VISIBLE);
                        holder.answerTexts[i].setText(answer.getOptions()[i]);
                    }
                }
            }
            // Recycled views keep old indices, so every listener is repointed to this position on
            // each bind. Without this, a tap would change a different question.
            for (int i = 0; i < 10; i++) {
                listeners[i].setAnswerIndex(i);
                listeners[i].setQuestionIndex(position);
            }

            return convertView;
        }
    }

    /**
     * Changes the selection of one option slot in one question. Its indices come from the
     * adapter's latest bind of the row holding it.
     */
    class AnswerClickListener implements View.OnClickListener {
        private int answerIndex;
        private int questionIndex;

        AnswerClickListener() {
        }

        public void setQuestionIndex(int index) {
            this.questionIndex = index;
        }

        public void setAnswerIndex(int index) {
            this.answerIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Only questions whose getStatus is empty accept taps. Otherwise the click does
            // nothing and the row is not redrawn.
            if (TextUtils.isEmpty(((QuestionItem) ApproriatenessTest.this.answers.get(this.questionIndex)).getStatus())) {
                int i;
                // Single choice: the tapped option becomes selected and every other one is
                // cleared, so tapping the selected option again keeps it. Multiple choice just
                // flips the tapped flag.
                if (((QuestionItem) ApproriatenessTest.this.answers.get(this.questionIndex)).isSingleChoice()) {
                    if (!((QuestionItem) ApproriatenessTest.this.answers.get(this.questionIndex)).getSelections()[this.answerIndex]) {
                        ((QuestionItem) ApproriatenessTest.this.answers.get(this.questionIndex)).getSelections()[this.answerIndex] = true;
                    }
                    for (i = 0; i < ((QuestionItem) ApproriatenessTest.this.answers.get(this.questionIndex)).getSelections().length; i++) {
                        if (this.answerIndex != i) {
                            ((QuestionItem) ApproriatenessTest.this.answers.get(this.questionIndex)).getSelections()[i] = false;
                        }
                    }
                } else if (((QuestionItem) ApproriatenessTest.this.answers.get(this.questionIndex)).getSelections()[this.answerIndex]) {
                    ((QuestionItem) ApproriatenessTest.this.answers.get(this.questionIndex)).getSelections()[this.answerIndex] = false;
                } else {
                    ((QuestionItem) ApproriatenessTest.this.answers.get(this.questionIndex)).getSelections()[this.answerIndex] = true;
                }
                // Redraws the list so the icons match the updated selection flags.
                ApproriatenessTest.this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the title and three parallel ten-slot arrays. Index i in each array belongs to the
     * same option.
     */
    class ViewHolder {
        LinearLayout[] answerLayouts;
        ImageView[] answerPoints;
        TextView[] answerTexts;
        TextView title;

        ViewHolder() {
        }
    }


    @Override
    public void handleResponse(Request request, Response response) {
        // Progress is dismissed before the reply is dispatched, so every reply path closes the
        // dialog, including the invalid-packet path.
        super.handleResponse(request, response);
        if (getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
        }
        NetResponse netResponse = (NetResponse) response;
        RequestPacket packet = netResponse.getPacket();
        // Nothing further happens if the packet check fails, so none of the three handlers run.
        if (RequestPacket.isValid(packet, this)) {
            QueryResult result = QueryResult.parse(packet.getData());

            // Replies are matched by object identity against the stored requests. A reply to an
            // older, replaced request matches none of them.
            if (request == this.questionRequest) {
                if (result.isSuccess()) {
                    int count = result.getRowCount();
                    // A successful reply with zero rows adds nothing and shows no message, which
                    // leaves the list empty. A later button press then shows the "no questions"
                    // toast.
                    if (count != 0) {
                        for (int i = 0; i < count; i++) {
                            int type = NumberUtils.toInt(StringUtils.nullToEmpty(result.getString(i, "1672")));
                            String title = StringUtils.nullToEmpty(result.getString(i, "1360"));
                            String number = StringUtils.nullToEmpty(result.getString(i, "1673"));
                            int optionCount = NumberUtils.toInt(StringUtils.nullToEmpty(result.getString(i, "1381")));
                            // Previously saved selections, as comma-separated 1-based option
                            // numbers.
                            String oldSelects = StringUtils.nullToEmpty(result.getString(i, "1333"));
                            String[] options = new String[10];
                            boolean[] selections = new boolean[]{false, false, false, false, false, false, false, false, false, false};
                            boolean matched = false;
                            // Marks each saved number from 1 to 10 as selected and ignores the
                            // rest. For example, "2,5" sets slots 1 and 4. If no number is valid,
                            // such as with "0,12", oldSelects is cleared before it goes into the
                            // QuestionItem.
                            if (!TextUtils.isEmpty(oldSelects)) {
                                String[] oldSelectIndex = oldSelects.split(",");
                                for (int j = 0; j < oldSelectIndex.length; j++) {
                                    int selectIndex = NumberUtils.toInt(oldSelectIndex[j]);
                                    if (selectIndex > 0 && selectIndex < 11) {
                                        selections[selectIndex - 1] = true;
                                        matched = true;
                                    }
                                }
                                if (!matched) {
                                    oldSelects = "";
                                }
                            }
                            // Option texts come from ten consecutive fields, one per slot. Missing
                            // fields become empty strings.
                            options[0] = StringUtils.nullToEmpty(result.getString(i, "1361"));
                            options[1] = StringUtils.nullToEmpty(result.getString(i, "1362"));
                            options[2] = StringUtils.nullToEmpty(result.getString(i, "1363"));
                            options[3] = StringUtils.nullToEmpty(result.getString(i, "1364"));
                            options[4] = StringUtils.nullToEmpty(result.getString(i, "1365"));
                            options[5] = StringUtils.nullToEmpty(result.getString(i, "1366"));
                            options[6] = StringUtils.nullToEmpty(result.getString(i, "1367"));
                            options[7] = StringUtils.nullToEmpty(result.getString(i, "1368"));
                            options[8] = StringUtils.nullToEmpty(result.getString(i, "1369"));
                            options[9] = StringUtils.nullToEmpty(result.getString(i, "1370"));
                            QuestionItem answer = new QuestionItem(type, title, number, optionCount, options, selections, oldSelects);
                            this.answers.add(answer);
                        }
                        // Refreshed once, after every row has been appended.
                        this.adapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(result.getMessage());
                }
            } else if (request == submitRequest) {
                if (result.isSuccess()) {
                    // A successful submit clears TradeLoginInfoScreen's pending flag before any
                    // navigation.
                    TradeLoginInfoScreen.isPending = false;
                    String hintMessage;
                    // The hint is read from the first row when rows exist, and otherwise from the
                    // reply's top-level field of the same id.
                    if (result.getRowCount() > 0) {
                        hintMessage = StringUtils.nullToEmpty(result.getString(0, "1208"));
                    } else {
                        hintMessage = StringUtils.nullToEmpty(result.getString("1208"));
                    }
                    // With a hint, navigation waits until the user confirms the dialog. Without
                    // one, RiskAbilityQuery opens at once. In both cases the category is passed on
                    // and this screen finishes.
                    if (!hintMessage.equals("")) {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setTitle("提示信息");
                        confirmDialog.setMessage(hintMessage);
                        confirmDialog.setPositiveButton("确定", new ConfirmDialog.DialogCallback() {
                            @Override
                            public void onClick() {
                                Bundle b = new Bundle();
                                b.putInt("category", ApproriatenessTest.this.category);
                                ApproriatenessTest.this.startScreen(RiskAbilityQuery.class, b);
                                ApproriatenessTest.this.finish();
                            }
                        });
                        confirmDialog.show(this);
                    } else {
                        Bundle b = new Bundle();
                        b.putInt("category", this.category);
                        startScreen(RiskAbilityQuery.class, b);
                        finish();
                    }
                } else {
                    showMessage(result.getMessage());
                }
            } else if (request == this.smsRequest) {
                if (result.isSuccess()) {
                    // The flags array attached in requestSmsCode tells the verification reply
                    // (true) apart from a send-code reply (false).
                    boolean flag = ((boolean[]) request.getExtra())[0];
                    if (flag) {
                        if (!TextUtils.isEmpty(StringUtils.nullToEmpty(result.getString(0, "1208")))) {
                            showToast(StringUtils.nullToEmpty(result.getString(0, "1208")));
                        }
                        // Verification success is the only path that submits answers for the
                        // SMS-gated broker.
                        submitAnswers();
                    } else if (!TextUtils.isEmpty(StringUtils.nullToEmpty(result.getString(0, "1208")))) {
                        showToast(StringUtils.nullToEmpty(result.getString(0, "1208")));
                    } else {
                        // A send-code reply without a server message shows a fixed confirmation
                        // toast instead.
                        showToast("验证码已发指定手机");
                    }
                } else {
                    showToast(result.getMessage());
                }
            }
        }
    }

    @Override
    public void netException(Request request, Exception exception) {
        // Dismisses progress before the base handling, so a failed request does not leave the
        // dialog open.
        if (getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
        }
        super.netException(request, exception);
    }

    @Override
    public void handleTimeout(Request request) {
        // Same as netException: progress is closed before the base timeout handling runs.
        if (getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
        }
        super.handleTimeout(request);
    }

    @Override
    public boolean onHeaderClick(View previousItem) {
        // The tapped header item's tag must be an Integer. Tag 0 closes the screen, and every
        // click reports handled by returning true.
        switch (((Integer) previousItem.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void initHeader(Context context, DzhHeader.HeaderParams headerParams) {
        // Sets the header style and title and registers this activity for header clicks.
        headerParams.type = 40;
        headerParams.title = "风险承受能力测评";
        headerParams.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the header reference, so later color refreshes act on the header DzhHeader
        // hands back.
        this.header = header;
    }

    @Override
    protected void onColorEvent(ColorEvent event) {
        // After the base color handling, the header is refreshed so it follows the new colors.
        super.onColorEvent(event);
        this.header.refreshColors();
    }
}
