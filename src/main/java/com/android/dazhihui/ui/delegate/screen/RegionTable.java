/*
 * Sends one BRANCHES request on start. For each reply row it stores the branch code and name in
 * branches and adds the name to the adapter, so list positions and branch indexes line up. A tap
 * builds the result bundle, leaves it with TradeJumpManager and closes the screen. A timeout or
 * network failure shows a toast and leaves the list empty.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.manager.TradeJumpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The branch picker of the trade login: lists the trade server's branches (BRANCHES) and hands
 * the chosen one back through TradeJumpManager's pending bundle ("depart" the code, "depart_hz"
 * the name), with the login mode it was opened for ("entrust_mode") and the caller's jump
 * ("gotoFlag", "DynaMenu").
 */
public class RegionTable extends DelegateBaseActivity {
    /** [i][0] 营业部代码，[i][1] 营业部名称 */
    private final List<String[]> branches = new ArrayList<String[]>();
    /**
     * Filled only from the reply, in the same order as branches, so the click position indexes
     * both.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.region_table);
        setupHeader(R.id.region_table_header, getString(R.string.region_table_title));
        // Each name is shown in the child_tv view of the ui_expandable_child2 item layout.
        adapter = new ArrayAdapter<String>(this, R.layout.ui_expandable_child2, R.id.child_tv);
        ListView list = (ListView) findViewById(R.id.region_table_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(branches.get(position));
            }
        });
        NetRequest2 request = new NetRequest2(new RequestPacket[]{
                new RequestPacket(RequestBuilder.create("BRANCHES").build())});
        registRequestListener(request);
        sendRequest(request, true);
    }

    private void choose(String[] branch) {
        Bundle bundle = new Bundle();
        bundle.putString("depart", branch[0]);
        bundle.putString("depart_hz", branch[1]);
        // The login mode is carried over from the intent that opened this screen; it is 0 when
        // absent.
        bundle.putInt("entrust_mode", getIntent().getIntExtra("entrust_mode", 0));
        // The jump values are copied from TradeJumpManager's current ones into the result bundle.
        bundle.putString("gotoFlag", TradeJumpManager.getInstance().getGotoFlag());
        bundle.putString("DynaMenu", TradeJumpManager.getInstance().getDynaMenu());
        // The result is left as TradeJumpManager's pending bundle, not sent back as an activity
        // result.
        TradeJumpManager.getInstance().setPendingBundle(bundle);
        finish();
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        RequestPacket packet = ((NetResponse) response).getPacket();
        // A null or rejected reply stops here; isValid has already shown the message.
        if (!RequestPacket.isValid(packet, this)) {
            return;
        }
        QueryResult result = QueryResult.parse(packet.getData());
        if (!result.isSuccess()) {
            showToast(result.getMessage());
            return;
        }
        // Rows are appended. Example: a reply of 3 rows fills positions 0 to 2 of both lists; a
        // second reply would add its rows after them.
        for (int i = 0; i < result.getRowCount(); i++) {
            branches.add(new String[]{result.getString(i, "DEPART"), result.getString(i, "DEPART_NAME")});
            adapter.add(result.getString(i, "DEPART_NAME"));
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        // A timeout and a network exception show the same text.
        showToast("   网络连接超时请重试......");
    }

    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        showToast("   网络连接超时请重试......");
    }
}
