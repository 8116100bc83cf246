/*
 * Fragment screen for opening accounts with registration institutions, built on a trade table. The
 * radio group switches between an unopened list and an opened list. Each switch resets the table
 * and requests data: prepareQuery sets field 1011 to "2" or "1", and getRequestExtra tags the
 * request "Unopen" or "Open". A parsed "Unopen" result with rows fills institutionCodes and the
 * drop-down names in the same row order, so a drop-down position indexes the code array. Tapping
 * add checks that codes exist and shows a confirm dialog; confirming sends a 12900 request, and
 * handleResponse shows its reply as a toast or a message.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.delegate.common.AccountConstants;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class OtcInstitution extends TradeTableBaseFragment {
	private EditText accountEdit;
	private DropDownEditTextView institutionDropDown;
	private RadioGroup radioGroup;
	private RadioButton unopenRadio;
	private RadioButton openRadio;
	private Button addButton;
	/**
	 * Codes read from field 1115 of the last successful "Unopen" result, one per drop-down entry.
	 * Every parsed result sets this back to null, so the add button refuses until an unopened list
	 * with rows has arrived.
	 */
	private String[] institutionCodes;
	/**
	 * Kept so handleResponse can tell the open reply apart from other replies by comparing
	 * references.
	 */
	private NetRequest2 submitRequest = null;

	@Override
	public void onInit() {
		View view = layoutInflater.inflate(
				R.layout.trade_otc_institution, null);
		addContentView(view);
		accountEdit = (EditText) view.findViewById(R.id.et_zczh);
		// Read-only field holding AccountConstants.assetAccount; it is only shown in the confirm
		// text, not sent.
		accountEdit.setFocusable(false);
		accountEdit.setText(AccountConstants.assetAccount);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
		unopenRadio = (RadioButton) view.findViewById(R.id.rb_unopen);
		openRadio = (RadioButton) view.findViewById(R.id.rb_open);
		addButton = (Button) view.findViewById(R.id.btn_add);
		institutionDropDown = (DropDownEditTextView) view
				.findViewById(R.id.dd_djjg);
		institutionDropDown.setEditable(false);
		bindListeners();
	}

	private void bindListeners() {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmOpen();
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The table goes back to its start before the new list is requested, and the
				// institution picked under the other list is cleared.
				tableLayout.resetPosition();
				requestData(true);
				institutionDropDown.clearSelection();
			}
		});
	}

	/**
	 * A null array means no unopened list with rows has been parsed yet, so there is nothing to
	 * submit.
	 */
	private void confirmOpen() {
		if (institutionCodes == null
				|| institutionCodes[institutionDropDown
						.getSelectedItemPosition()] == null) {
			showToast("登记机构参数为空！");
			return;
		}
		// Dialog text lists the client code and the chosen institution name, then asks for
		// confirmation.
		StringBuffer sb = new StringBuffer();
		sb.append("客户代码：");
		sb.append(accountEdit.getText().toString()).append("\n");
		sb.append("登记机构:");
		sb.append(institutionDropDown.getCurrentItem()).append("\n");
		sb.append("\t\t是否开户？");
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("开户确认");
		dialog.setMessage(sb.toString());
		dialog.setPositiveButton("确定", new ConfirmDialog.DialogCallback() {
			@Override
			public void onClick() {
				submitOpen();
			}
		});
		dialog.setNegativeButton("取消", new ConfirmDialog.DialogCallback() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.show(getActivity());
	}

	/**
	 * Sends the selected institution's code in field 6110 with fixed 1010 "1" and 2315 "2"; the
	 * reply comes back through handleResponse matched on submitRequest.
	 */
	private void submitOpen() {
		QueryResult q = RequestBuilder.create("12900")
				.put("6110",
						institutionCodes[institutionDropDown
								.getSelectedItemPosition()]).put("1010", "1")
				.put("2315", "2");
		RequestPacket[] packets = new RequestPacket[] { new RequestPacket(
				q.build()) };
		submitRequest = new NetRequest2(packets);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	@Override
	public QueryResult prepareQuery(QueryResult result) {
		// When neither button is checked, no 1011 field is added and only 2315 is sent.
		if (unopenRadio.isChecked()) {
			result.put("1011", "2");
		} else if (openRadio.isChecked()) {
			result.put("1011", "1");
		}
		result.put("2315", "2");
		return result;
	}

	@Override
	public Object getRequestExtra() {
		// onResultParsed reads this tag back; any state other than unopened being checked counts
		// as "Open".
		return unopenRadio.isChecked() ? "Unopen" : "Open";
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// The base class handles the table's own replies; this override only acts on the open
		// reply.
		super.handleResponse(request, response);
		RequestPacket p = ((NetResponse) response).getPacket();
		if (RequestPacket.isValid(p, getActivity())) {
			if (request == submitRequest) {
				QueryResult result = QueryResult.parse(p.getData());
				if (!result.isSuccess()) {
					showToast(result.getMessage());
				} else {
					// On success the first row's field 1208 is shown, or an empty message if it is
					// absent.
					String message = StringUtils.nullToEmpty(result
							.getString(0, "1208"));
					showMessage(message, true);
				}
			}
		}
	}

	@Override
	public void onResultParsed(QueryResult result, Request request) {
		// Cleared first so that an "Open" result, a failure or an empty list leaves no codes from
		// an earlier list.
		institutionCodes = null;
		int count = result.getRowCount();
		if (request.getExtra() != null) {
			if ("Unopen".equals(request.getExtra()) && result.isSuccess()
					&& count > 0) {
				institutionCodes = new String[count];
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < count; i++) {
					// Null codes are stored as empty strings and names go through nullToEmpty, so
					// both lists keep exactly one entry per row; the first entry is preselected.
					institutionCodes[i] = result.getString(i, "1115");
					if (institutionCodes[i] == null)
						institutionCodes[i] = "";
					names.add(StringUtils.nullToEmpty(result.getString(i, "1089")));
				}
				institutionDropDown.setData(names, 0, false);
			}
		}
	}

	@Override
	public void onRowClick(TableLayoutGroup.RowData row, int position,
			String[] keys, String[] values) {
		// In unopened mode a row tap selects the drop-down entry whose name equals the row's
		// trimmed field 1089. For example, a row "ABC " selects entry "ABC". With no match the
		// selection is left as it was.
		if (unopenRadio.isChecked()) {
			Hashtable<String, String> t = getRowData(position);
			String registeredInstitutionName = t.get("1089") == null ? ""
					: t.get("1089");
			int index = -1;
			for (int i = 0; i < institutionDropDown.getDataList().size(); i++) {
				if (registeredInstitutionName.trim().equals(
						institutionDropDown.getDataList().get(i))) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				institutionDropDown.setData(
						institutionDropDown.getDataList(), index, true);
			}
		}
	}

	@Override
	public void onTableReady() {
		// First load of the list once the table can show data.
		requestData(true);
	}

}
