/*
 * Activity listing the institutions for which a risk evaluation can be taken. At init it sends a
 * 12898 query with 1011 "0", 1026 "1" and 2315 "2". The reply rows give codes (6110) and names
 * (3195) in parallel arrays, and the names are numbered from 1 and shown in the ListView. For
 * broker id 8626 with OTC enabled, an extra last entry with the sentinel code "xinzeng" is added.
 * Tapping that entry opens ApproriatenessTest; any other entry opens RiskEvaluationNew with its
 * code.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.R;

public class OtcInstitutionList extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private ListView listView;
    /**
     * Codes in list order, so a clicked position indexes this array directly; when the extra entry
     * is added, the sentinel is the last element.
     */
    private String[] institutionCodes;
    private NetRequest2 request;


    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.otc_institution_list);
        initViews();
        bindListeners();
        initHeader();
        queryInstitutions();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.listView = (ListView) findViewById(R.id.listView);
    }

    private void bindListeners() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The sentinel opens the appropriateness test with category 7 instead of a risk
                // evaluation. Codes are never null here because null codes are stored as empty
                // strings.
                if (OtcInstitutionList.this.institutionCodes[position].equals("xinzeng")) {
                    bundle.putInt("category", 7);
                    OtcInstitutionList.this.startScreen(ApproriatenessTest.class, bundle);
                    return;
                }
                // A normal entry passes type 7 and its institution code to RiskEvaluationNew.
                bundle.putInt("type", 7);
                bundle.putString("otcinstitutioncode", OtcInstitutionList.this.institutionCodes[position]);
                OtcInstitutionList.this.startScreen(RiskEvaluationNew.class, bundle);
            }
        });
    }

    private void initHeader() {
        this.header.setup(this, this);
    }

    private void queryInstitutions() {
        // When not logged in, no request is sent and the list stays empty.
        if (RequestBuilder.isLoggedIn()) {
            QueryResult q = RequestBuilder.create("12898").put("1011", "0").put("1026", "1").put("2315", "2");
            RequestPacket[] packets = new RequestPacket[]{new RequestPacket(q.build())};
            this.request = new NetRequest2(packets);
            registRequestListener(this.request);
            sendRequest(this.request);
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        if (request == this.request) {
            RequestPacket p = ((NetResponse) response).getPacket();
            if (RequestPacket.isValid(p, this)) {
                QueryResult result = QueryResult.parse(p.getData());
                // A failed result leaves the list unchanged and shows nothing.
                if (result.isSuccess()) {
                    int count = result.getRowCount();
                    if (count > 0) {
                        String[] names;
                        // The extra entry takes index count and is labelled count + 1 so the
                        // numbering continues. For example, 3 rows give entries "1." to "3." and
                        // then "4.投资者适当性评测".
                        if (AppConfig.getBrokerId() == 8626 && AppConfig.isOtcEnabled()) {
                            this.institutionCodes = new String[(count + 1)];
                            names = new String[(count + 1)];
                            names[count] = (count + 1) + ".投资者适当性评测";
                            this.institutionCodes[count] = "xinzeng";
                        } else {
                            this.institutionCodes = new String[count];
                            names = new String[count];
                        }
                        for (int i = 0; i < count; i++) {
                            this.institutionCodes[i] = result.getString(i, "6110");
                            if (this.institutionCodes[i] == null) {
                                this.institutionCodes[i] = "";
                            }
                            names[i] = result.getString(i, "3195");
                            if (names[i] == null) {
                                names[i] = "";
                            }
                        }
                        // Only the first count names get a number prefix; the extra entry's label
                        // already carries its own number.
                        for (int i = 0; i < count; i++) {
                            names[i] = (i + 1) + "." + names[i];
                        }
                        this.listView.setAdapter(new ChildTextAdapter(this, names));
                    } else if (AppConfig.getBrokerId() == 8626 && AppConfig.isOtcEnabled()) {
                        this.institutionCodes = new String[1];
                        String[] names = new String[]{"1.投资者适当性评测"};
                        this.institutionCodes[0] = "xinzeng";
                        this.listView.setAdapter(new ChildTextAdapter(this, names));
                    } else {
                        showMessage("无可做的风险测评", true);
                    }
                }
            }
        }
    }

    @Override
    public boolean onHeaderClick(View v) {
        // Tag 0 closes the screen; other tags are ignored, and false is always returned.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void initHeader(Context context, DzhHeader.HeaderParams p) {
        p.type = 40;
        p.title = getResources().getString(R.string.HZ_OTCLCFXCP);
        p.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void onColorEvent(ColorEvent e) {
        super.onColorEvent(e);
        // The header's colours are refreshed after the base class handles the colour change.
        this.header.refreshColors();
    }
}
