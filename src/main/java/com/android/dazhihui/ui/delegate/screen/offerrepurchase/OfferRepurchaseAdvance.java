/*
 * Lets the user pick a row from a table of repurchase holdings and submit an early repurchase for
 * it. onTableReady asks the base table fragment to load the rows. Clicking a row copies its values
 * into read-only fields and uses its 1021 value to decide between a typed amount and wholeOnly
 * mode. The submit button validates input and builds a confirmation from the row's columns; on
 * confirm, submitRepurchase sends request 12200, and handleResponse shows the result and refreshes
 * the table. selectedIndex, titles, fieldKeys and wholeOnly are set by onRowClick and read at
 * submit time.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class OfferRepurchaseAdvance extends TradeTableBaseFragment {
    private EditText codeEdit, nameEdit, priceEdit, maxEdit, amountEdit;
    private Button submitButton;
    /**
     * Index of the last clicked row, used again at submit time to reread that row's data from the
     * table.
     */
    private int selectedIndex;
    private String[] titles ;
    private String[] fieldKeys ;
    private String stockCode;
    private TableLayoutGroup.RowData selectedItem;
    /**
     * True when the clicked row's 1021 value is "3". In that case no amount is typed, the
     * confirmation shows the row's 1044 value, and the request carries 1040 as "0".
     */
    private boolean wholeOnly;
    /**
     * The clicked row's 1044 value; a typed amount above it adds a warning line to the
     * confirmation but does not block submission.
     */
    private String maxAmount;

    @Override
    public void onInit() {
		LinearLayout root = (LinearLayout) layoutInflater.inflate(
				R.layout.trade_advance_repurchases, null);
		addContentView(root);
		bindViews(root);
        bindSubmitButton();
	}
    @Override
    public void customizeTable(TableLayoutGroup tableLayoutGroup) {
    	// Integer division happens before the multiply, so a content height of 252 gives 50 * 4 =
    	// 200.
    	int contentHeight=tableLayoutGroup.getContentHeight()/5*4;
	    tableLayoutGroup.setContentRowHeight(contentHeight);
    }
    @Override
    public void onViewsReady() {
    	isNameColumnMode = true ;
    }
    @Override
    public void onRowClick(TableLayoutGroup.RowData rowData, int selectedIndex, String[] titles, String[] fieldKeys) {
        this.selectedIndex = selectedIndex;
        stockCode = rowData.code;
        codeEdit.setText(stockCode);
        // The row details are looked up by index through the base class, while the code comes from
        // the RowData itself.
        Hashtable<String, String> data = getRowData(this.selectedIndex);
        this.selectedItem = rowData;
        nameEdit.setText(data.get("1045"));
        priceEdit.setText(data.get("1684"));
        maxAmount = data.get("1044");
        maxEdit.setText(maxAmount);
        // Only the values "2" and "3" change the amount field; any other value leaves the field
        // and wholeOnly as the previous row set them.
        if(data.get("1021").equals("2")){
        	amountEdit.setEnabled(true);
        	amountEdit.setHint("");
            amountEdit.setSingleLine(true);
        	wholeOnly = false ;
        }else if(data.get("1021").equals("3")){
        	amountEdit.setEnabled(false);
        	amountEdit.setHint("仅深圳品种支持部分提前购回") ;
        	// Any previously typed amount is cleared, so the disabled field shows the hint
        	// instead.
        	if(amountEdit.getText() != null && !amountEdit.getText().toString().equals("")){
        		amountEdit.setText("");
        	}
        	amountEdit.setSingleLine(false);
        	wholeOnly = true ;
        }
        // Kept so the submit handler can list every column of this row in the confirmation text.
        this.titles = titles;
        this.fieldKeys = fieldKeys;
      }

    @Override
    public void onTableReady() {
    	requestData(true);
    }

    private void bindViews(View root) {
        if (root != null) {
        	codeEdit = (EditText)root.findViewById(R.id.et_text2);
        	nameEdit = (EditText)root.findViewById(R.id.et_text3);
        	priceEdit = (EditText)root.findViewById(R.id.et_text4);
        	maxEdit = (EditText)root.findViewById(R.id.et_text5);
        	amountEdit = (EditText)root.findViewById(R.id.et_text6);
        	
        	// Every field except the amount is filled only from the clicked row.
        	codeEdit.setEnabled(false);
        	nameEdit.setEnabled(false);
        	priceEdit.setEnabled(false);
        	maxEdit.setEnabled(false);
        	amountEdit.setEnabled(true);
        	submitButton = (Button) root.findViewById(R.id.btn);
        	tableLayout = (TableLayoutGroup) root.findViewById(R.id.table);
        }
    }


    private void bindSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order, and the first failure shows a centred toast and stops:
                // no row selected, then an empty amount when one is required, then a decimal point
                // in the amount.
                if (codeEdit.getText().toString().equals("")){
                   Toast toast = Toast.makeText(getActivity(),"请选择下方购回产品", Toast.LENGTH_SHORT);
                	toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                	toast.show();
                	return ;
                }
                if (!wholeOnly&&(amountEdit.getText().toString()==null || amountEdit.getText().toString().equals(""))){
                	Toast toast = Toast.makeText(getActivity(),"提前购回金额不能为空", Toast.LENGTH_SHORT);
                	toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                	toast.show();
                	return ;
                }
                if(amountEdit.getText().toString().contains(".")){
                	Toast toast = Toast.makeText(getActivity(),"提前购回金额必须为整数", Toast.LENGTH_SHORT);
                	toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                	toast.show();
                	return ;
                }
                String dlMsg = "";
                // With a max of "1000" and a typed "1500", the warning line is added and the user
                // can still confirm; in wholeOnly mode no comparison is made.
                if(!wholeOnly&&(maxAmount!=null)&&!(maxAmount.equals(""))){
                	if(Double.parseDouble(amountEdit.getText().toString()) > Double.parseDouble(maxAmount)
                			&&Double.parseDouble(amountEdit.getText().toString()) > Double.parseDouble(maxAmount) ){
                		dlMsg = "划转数量大于最大可划转数量，划转可能不成功。\n";
                	}
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden before the dialog opens.
                imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
                
                int i, len = fieldKeys.length;
                Hashtable<String, String> fields = getRowData(selectedIndex);
                StringBuilder sb = new StringBuilder();
                // Each column of the selected row becomes one "title:value" line, in table column
                // order.
                for (i = 0; i < len; i++) {
                    sb.append(titles[i]).append(":")
                            .append(fields.get(fieldKeys[i]))
                            .append("\n");
                }
                if(wholeOnly){
                	sb.append("提前购回金额：").append(fields.get("1044"));
                }else{
                	sb.append("提前购回金额：").append(amountEdit.getText().toString());
                }
                sb.append("\n").append(dlMsg).append("\n").append("是否赎回？");
                String confirmMsg = sb.toString();

                ConfirmDialog dialog = new ConfirmDialog() ;
                dialog.setTitle("提前赎回") ;
                dialog.setMessage(confirmMsg) ;
                dialog.setPositiveButton("赎回", new ConfirmDialog.DialogCallback() {
					@Override
					public void onClick() {
						// The form is cleared after sending, so the next submit fails the
						// empty-code check until another row is clicked.
						submitRepurchase(fields);
	                    codeEdit.setText("");
	                    nameEdit.setText("");
	                    priceEdit.setText("");
	                    maxEdit.setText("");
	                    amountEdit.setText("");
					}
                });
                dialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog.DialogCallback() {
					@Override
					public void onClick() {
					}
                });
                dialog.show(getActivity());
            }
        });
    }
    
    private void submitRepurchase(Hashtable<String, String> fields) {
        // Each value is read from the selected row, passed through nullToEmpty, and sent under the
        // same key it was read from.
        String cpdm = StringUtils.nullToEmpty(fields.get("1038"));
        String insid = StringUtils.nullToEmpty(fields.get("1221"));
        String zqdm = StringUtils.nullToEmpty(fields.get("1036"));
        String stkbd1 = StringUtils.nullToEmpty(fields.get("1019"));
        String zjjz = StringUtils.nullToEmpty(fields.get("1684"));
        String pzdm = StringUtils.nullToEmpty(fields.get("1042"));
        String ckbz = StringUtils.nullToEmpty(fields.get("1046"));
        String szfe = StringUtils.nullToEmpty(fields.get("1050"));
        StringUtils.nullToEmpty(fields.get("1040"));
        String stkccdate = StringUtils.nullToEmpty(fields.get("1800"));

        QueryResult queryPacket = RequestBuilder.create("12200");
        queryPacket.put("1038", cpdm);
        queryPacket.put("1221", insid);
        queryPacket.put("1036", zqdm);
        queryPacket.put("1019", stkbd1);
        queryPacket.put("1684", zjjz);
        queryPacket.put("1042", pzdm);
        queryPacket.put("1046", ckbz);
        queryPacket.put("1050", szfe);
        queryPacket.put("1800", stkccdate);

        // The amount field 1040 is "0" in wholeOnly mode and otherwise holds the typed amount.
        if(wholeOnly){
        	queryPacket.put("1040", "0");
        }else{
        	queryPacket.put("1040", amountEdit.getText().toString());
        }

        RequestPacket[] requests = {new RequestPacket(queryPacket.build())};
        // Stored in a field so handleResponse can recognise this request's reply.
        repurchaseRequest = new NetRequest2(requests);
        registRequestListener(repurchaseRequest);
        this.sendRequest(repurchaseRequest, true);
    }

    private NetRequest2 repurchaseRequest;

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        RequestPacket requestPacket = ((NetResponse) response).getPacket();
        // Only replies that RequestPacket.isValid accepts are parsed, and any unsuccessful reply
        // shows its message, whatever request it answers.
        if (RequestPacket.isValid(requestPacket, getActivity())) {
            QueryResult queryResult = QueryResult.parse(requestPacket.getData());
            if (!queryResult.isSuccess()) {
                showMessage(queryResult.getMessage());
            } else if (request == repurchaseRequest) {
                if (!queryResult.isSuccess()) {
                    showMessage(queryResult.getMessage());
                } else {
                    handleRepurchaseResult(queryResult);
                }
            }
        }
    }

    private void handleRepurchaseResult(QueryResult result) {
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
        } else {
            // The success message includes the 1042 value from the reply's first row, and refresh
            // then reloads the table.
            String message = "赎回成功,"+"委托编号为:"+result.getString(0,"1042");
            showMessage(message);
            refresh();
        }
    }
}
