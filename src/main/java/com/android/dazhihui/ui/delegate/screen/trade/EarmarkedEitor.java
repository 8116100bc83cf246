/*
 * Lets the user edit a short text limited to 20 bytes, where each character below 0x80 counts as
 * one byte and every other character counts as two, and submits it to the server. The confirm
 * button trims the text, rejects empty input with a toast and otherwise sends request 13036.
 * handleResponse matches the reply to that request. On success it copies the text into
 * Security.reservedInfo, and either dialog callback closes the screen with result code 2.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.R;

//预留信息编辑
public class EarmarkedEitor extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,DzhHeader.HeaderCallback{
	private EditText inputField;
	private Button confirmButton;
	private DzhHeader header;
	private NetRequest2 request; 
	/**
	 * Trimmed text captured at click time. handleResponse stores this same value on success, so it
	 * has to stay unchanged between sending and the reply.
	 */
	private String information;
	/**
	 * Byte budget enforced by lengthFilter. At two bytes per non-ASCII character, this allows 20
	 * ASCII characters or 10 other characters.
	 */
	final int maxBytes = 20;
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.edit_information);
		initViews();
	}
	
	private void initViews(){
		confirmButton = (Button) findViewById(R.id.btn_ok);
		inputField = (EditText) findViewById(R.id.et_information);
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				information = inputField.getText().toString().trim();
				if (TextUtils.isEmpty(information)) {
					ToastMaker.show(EarmarkedEitor.this, "预留信息不能为空");
				}else {
					submitInformation();
				}
			}
		});
		
		// setFilters replaces any filters from the layout, so this byte limit is the only input
		// filter on the field.
		inputField.setFilters(new InputFilter[]{lengthFilter});
	}
	
	/**
	 * Counts the existing text outside the replaced range, then accepts incoming characters while
	 * the total stays within maxBytes. For example, with 19 ASCII bytes present, typing "ab"
	 * reaches 20 with 'a' and 21 with 'b', so only "a" is kept. A single two-byte character typed
	 * at 19 reaches 21, so nothing is kept.
	 */
	InputFilter lengthFilter = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
				int dend) {
			int count = 0;//目前已经输入的长度，ASCII字符算1，其它字符算2
			int destIndex = 0;
			//遍历输入框里已有的内容，已判断当前长度
			// The text being replaced (dstart to dend) does not count.
			for (; count <= maxBytes && destIndex < dest.length(); destIndex++) {
				count += destIndex >= dstart && destIndex < dend ? 0 : dest.charAt(destIndex) < 0x80 ? 1 : 2;
			}
			
			if (count>maxBytes) {//如果输入框里本身已经超长
				return dest.subSequence(0,destIndex-1);
			}else {
				//遍历输入的字符，长度在已有内容的基础上累加
				int sourceIndex = 0;
				// Each loop stops right after the character that pushes count past maxBytes, which
				// is why sourceIndex-1 drops exactly that character.
				for (; count<= maxBytes&&sourceIndex < source.length(); sourceIndex++) {
					count += source.charAt(sourceIndex) < 0x80 ? 1 : 2;
				}
				if(count>maxBytes){//如果输入后则超出最大字符数
					return source.subSequence(0,sourceIndex-1);
				}else{//如果输入后小于等于最大字符数
					// The loop ended without exceeding the limit, so sourceIndex equals
					// source.length() and every incoming character is kept.
					return source.subSequence(0,sourceIndex);
				}
			}
		}
	}; 
	
	private void submitInformation(){
		QueryResult qResult = RequestBuilder.create("13036");
		qResult.put("9007", information);
		RequestPacket[] packet = new RequestPacket[] { new RequestPacket(qResult.build()) };
		request = new NetRequest2(packet);
		registRequestListener(request);
		// The reply arrives in handleResponse, which compares it by identity against this.request.
		sendRequest(request, true);
	}
	
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// The base handler sees every response; only the reply to the latest submit is handled
		// here.
		if (request == this.request) {
			RequestPacket packet = ((NetResponse) response).getPacket();
			if (RequestPacket.isValid(packet, this)) {
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (queryResult.isSuccess()) {
					// Stored before the dialog so the Security screen shows the new value when it
					// next resumes.
					Security.reservedInfo = information;
					// The dialog text is field 1208 of the reply. Both callbacks passed here set
					// result code 2 and finish, so the caller receives 2 through either one.
					showDialog("提示", queryResult.getString("1208"), "确认", null, new ConfirmDialog.DialogCallback() {
						
						@Override
						public void onClick() {
							setResult(2);
							finish();
						}
					}, null, new ConfirmDialog.DialogCallback() {
						
						@Override
						public void onClick() {
							setResult(2);
							finish();
						}
					});
				}else {
					Toast toast = Toast.makeText(this, queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			}else {
				// Reached when RequestPacket.isValid rejects the reply. The screen stays open so
				// the user can submit again.
				Toast toast = Toast.makeText(this, "　　连接失败，请重试。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	public void initHeader(Context context, DzhHeader.HeaderParams params) {
		params.title = "预留信息编辑";
		params.type = 40;
		params.listener = this;
	}

	@Override
	public boolean onHeaderClick(View view) {
		Integer obj = (Integer) view.getTag();

		// Tag 0 closes the screen; every other tag does nothing, and false is returned in all
		// cases.
		switch (obj.intValue())
		{
			case 0:
				finish();
				break;
		}
		return false;
	}

	@Override
	protected void onColorEvent(ColorEvent event) {
		super.onColorEvent(event);
		// header is assigned in initViews, because setHeader leaves it unchanged.
		header.refreshColors();
	}

	@Override
	public void setHeader(DzhHeader dzhHeader) {
		
	}
}
