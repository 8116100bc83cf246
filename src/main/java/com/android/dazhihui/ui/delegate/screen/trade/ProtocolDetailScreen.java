/*
 * Lists the accounts for one trading permission with their open state and lets the user sign or
 * cancel each one. init reads the mode, account and title from a string-array extra and sends
 * query 12476. handleResponse copies each reply row into accountRows and installs AccountAdapter.
 * A row button opens a confirm dialog whose positive action sends 12478 through requestSign. A
 * successful sign reply shows its message and queries again, which rebuilds the list from fresh
 * rows. Both requests share handleResponse and are told apart by identity against queryRequest and
 * signRequest.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class ProtocolDetailScreen extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,DzhHeader.HeaderCallback{
	
	private DzhHeader header;
	private NetRequest2 queryRequest, signRequest;
	/**
	 * Set once in init from the extra. accountMode chooses how accounts are sent and labelled,
	 * account goes out as field 1925 of the query, and signTitle prefixes the dialog title.
	 */
	String accountMode,account,signTitle;
	
	/**
	 * One row per reply record with six columns: 0 is 1019, 1 is 1021, 2 is 1043, 3 is the 1208
	 * prompt text, 4 is the 1863 state where "1" means open, and 5 is 1925. It stays null until a
	 * successful query returns at least one row.
	 */
	String[][] accountRows;
	ListView listView;
	
	private String headerTitle;

	@Override
	public void init(Bundle savedInstanceState) {
		// The extra is keyed by the same resource string used as the header title and must hold at
		// least three entries.
		Bundle data = getIntent().getExtras();
		String[] array = data
				.getStringArray(getString(R.string.TradeRightSet));
		accountMode=array[0];
		account=array[1];
		signTitle=array[2];
		setContentView(R.layout.protocol_detail_screen);
		// initHeader copies headerTitle into the title, so it is assigned before the header is set
		// up.
		headerTitle = getString(R.string.TradeRightSet);
		header = (DzhHeader) findViewById(R.id.customHeader);
		header.setup(this, this);
		listView=(ListView)findViewById(R.id.listview_func);
		requestAccounts();			
	}
	
	public void requestAccounts(){
		QueryResult query = RequestBuilder.create("12476");
		String codes="", accounts="";
		// In mode "1", every shareholder's column 0 and column 1 are joined by commas in the same
		// order. For example, {{"A","x"},{"B","y"}} gives "A,B" and "x,y".
		// RequestBuilder.accounts must then be non-null. In any other mode both fields go out
		// empty.
		if(accountMode.equals("1")){
			for(int i=0; i<RequestBuilder.accounts.length; i++){
				codes+=RequestBuilder.accounts[i][0];
				accounts+=RequestBuilder.accounts[i][1];
				if(i<RequestBuilder.accounts.length-1){
					codes+=",";
					accounts+=",";
				}
			}		
		}
		// Each call builds a new request and replaces queryRequest, so only the reply to the
		// latest query matches in handleResponse.
		query.put("1925", account)
		.put("1021", codes)
		.put("1019", accounts);
		
		RequestPacket[] requestPackets = new RequestPacket[1];
		requestPackets[0] = new RequestPacket(query.build());
		queryRequest = new NetRequest2(requestPackets);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}
	
	public void requestSign(String[] row){
		QueryResult query = RequestBuilder.create("12478");
		// The sign request reuses the row's own fields. Field 1026 sends "1" when the row is
		// currently open and "0" otherwise, matching the cancel-or-sign label shown in the dialog.
		query.put("1925", row[5])
				.put("1021", row[1])
				.put("1019", row[0])
				.put("1026", row[4].equals("1")?"1":"0");

		RequestPacket[] requestPackets = new RequestPacket[1];
		requestPackets[0] = new RequestPacket(query.build());
		signRequest = new NetRequest2(requestPackets);
		registRequestListener(signRequest);
		sendRequest(signRequest, true);
	}
	
	public void showAccounts() {
		// A new adapter on every successful query makes the list read the rebuilt accountRows.
		listView.setAdapter(new AccountAdapter());
		listView.setDividerHeight(0);
	}
	
	@Override
	public void handleResponse(Request request,
			Response response) {
		super.handleResponse(request, response);

		RequestPacket packet = ((NetResponse) response).getPacket();

		// A reply without a packet is dropped with no message, for both requests.
		if (packet != null) {
			QueryResult result = QueryResult.parse(packet.getData());
			if(request==queryRequest){
				
				if (!result.isSuccess()) {
					showMessage(result.getMessage(), true);					
				} else {
					int length=result.getRowCount();
					
					// With zero rows only a message is shown; accountRows and the adapter keep
					// whatever the previous query set.
					if(length==0){
						showMessage("无相关可用权限", true);
					}else{
						accountRows=new String[length][6];
						for (int i = 0; i < length; i++) {
							accountRows[i][0] = result.getString(i, "1019"); // 交易账号
							accountRows[i][1] = result.getString(i, "1021");
							accountRows[i][2] = result.getString(i, "1043");
							accountRows[i][3] = result.getString(i, "1208"); // 提示
							accountRows[i][4] = result.getString(i, "1863"); // 开通状态
							accountRows[i][5] = result.getString(i, "1925");
						}
		
						showAccounts();
					}
				}
		
			}else if(request==signRequest){
				
				if (!result.isSuccess()) {
					showMessage(result.getMessage(), true);					
				} else {
					// Success shows the first row's 1208 text, and the list is queried again for the
					// new state.
					String mes = result.getString(0, "1208");
					showMessage(mes, true);
					requestAccounts();
				}
				
			}
		}
	}

	@Override
	public boolean onHeaderClick(View view) {
		Integer obj = (Integer) view.getTag();
		switch (obj.intValue()) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void initHeader(Context context, DzhHeader.HeaderParams params) {
		params.type = 40;
		params.title = headerTitle;
		params.listener = this;
	}

	@Override
	public void setHeader(DzhHeader dzhHeader) {
		this.header = dzhHeader;
	}

	@Override
	protected void onColorEvent(ColorEvent event) {
		super.onColorEvent(event);
		header.refreshColors();
	}
	
	public class AccountAdapter extends BaseAdapter {

		public int getCount() {
			// Reads accountRows directly. The adapter is created only after accountRows has been
			// filled.
			return accountRows.length;
		}

		public Object getItem(int position) {
			// Rows are read from accountRows by position, so the code here never calls getItem or
			// getItemId.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			AccountViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.protocol_detail_item_layout, null);
				holder = new AccountViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.account_name);
				holder.codeView = (TextView) convertView.findViewById(R.id.account_code);
				holder.stateView = (TextView) convertView.findViewById(R.id.state);
				holder.signButton = (Button) convertView.findViewById(R.id.sign_btn);
				convertView.setTag(holder);
			} else {
				holder = (AccountViewHolder) convertView.getTag();
			}
			// In mode "1" the name comes from the type code in column 1. In any other mode every
			// row shows the same fixed label, and only the code from column 0 differs.
			if(accountMode.equals("1")){
				holder.nameView.setText(RequestBuilder.getAccountTypeName(accountRows[position][1]));
				holder.codeView.setText(accountRows[position][0]);
			}else{
				holder.nameView.setText("资金账号");
				holder.codeView.setText(accountRows[position][0]);
			}
			
			if(accountRows[position][4].equals("1")){
				holder.stateView.setTextColor(getResources().getColor(R.color.gray));
				holder.stateView.setText("已开通");
				holder.signButton.setText("注销");
			}else{
				holder.stateView.setTextColor(getResources().getColor(R.color.tomato));
				holder.stateView.setText("未开通");
				holder.signButton.setText("开通");
			}
			
			// The listener is set on every bind because a recycled view carries a button bound to
			// an earlier position.
			holder.signButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ConfirmDialog dialog=new ConfirmDialog();
					dialog.setTitle(signTitle+"提示内容");
					dialog.setMessage(accountRows[position][3]);
					
					// The positive label follows column 4: an open row offers cancel and any other
					// row offers sign. The negative callback does nothing.
					dialog.setPositiveButton(accountRows[position][4].equals("1")?"注销":"签署", new ConfirmDialog.DialogCallback() {

						@Override
						public void onClick() {
							requestSign(accountRows[position]);
						}
					});
					dialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog.DialogCallback(){

						@Override
						public void onClick() {
							
						}
						
					});
					dialog.show(ProtocolDetailScreen.this);
					
				}
			});
			
			return convertView;
		}

		private class AccountViewHolder {
			TextView nameView, codeView;
			TextView stateView;
			Button signButton;
		}

	}
		
}
