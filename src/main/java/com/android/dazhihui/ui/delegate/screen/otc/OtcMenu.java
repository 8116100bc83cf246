/*
 * Shows a numbered menu and opens a different screen for each entry. initMenu loads a string
 * array, prefixes each entry with its 1-based position, and lists it. The click listener reads the
 * tapped row's text, removes that prefix, and matches the rest against string resources to choose
 * a target activity and the Bundle values it receives. The header is set up in initMenu but can
 * later be replaced through setHeader. onColorEvent recolours whichever header is current.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class OtcMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderCallback {
	private DzhHeader mHeader;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initMenu();
	}

	public void initMenu() {
		setContentView(R.layout.trade_fundmenu);
		mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		// Passes this activity as both header interfaces, so header clicks come back to
		// onHeaderClick and the header parameters are filled by initHeader.
		mHeader.setup(this, this);
		ListView listview = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] list = getResources().getStringArray(R.array.OTCMenu);
		// Entries become 1-based and dot-separated, so {"A","B"} turns into {"1.A","2.B"}.
		// onItemClick depends on exactly this format when it strips the prefix.
		for (int i = 0; i < list.length; i++)
			list[i] = (i + 1) + "." + list[i];
		ChildTextAdapter adapter = new ChildTextAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new MenuItemClickListener());
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
			// The label is read from the row's child_tv view rather than looked up by position, so
			// it still carries the number prefix.
			String text = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			// strip the "n." numbering prefix added in initMenu
			int dotIndex = text.indexOf(".");
			// Cuts at the first dot, which is always the one initMenu added, so dots later in a
			// label are kept: "12.X.Y" gives dotIndex 2 and data "X.Y". With no dot, indexOf
			// returns -1 and substring(0) keeps the whole text.
			String data = text.substring(dotIndex + 1);

			// A fresh Bundle is made for every tap. Some branches start their screen without it,
			// and one passes it empty.
			Bundle bundle = new Bundle();

			// The first matching resource string wins. A label that matches no branch does
			// nothing.
			if (data.equals(getResources()
					.getString(R.string.HZ_OTCCPCX))) {
				// With the flag on, the alternate product screen gets no bundle and sets its own
				// tab arguments. Both routes still use the number 12692, either as screenId here
				// or as each tab's category there.
				if (AppConfig.useAlternateOtcScreens()) {
					startScreen(OtcProductQueryGuoSheng.class);
				} else {
					bundle.putInt("screenId", 12692);
					startScreen(OtcQuery.class, bundle);
				}
			} else if (data.equals(getResources()
					.getString(R.string.HZ_OTCRG))) {
				// Both branches put the same screenId, so the flag only changes which activity
				// class is opened. The next two entries follow the same pattern with 16386 and
				// 16387.
				if (AppConfig.useAlternateOtcScreens()) {
					bundle.putInt("screenId", 16385);
					startScreen(OtcEntrustGuoSheng.class, bundle);
				} else {
					bundle.putInt("screenId", 16385);
					startScreen(OtcEntrust.class, bundle);
				}
			} else if (data.equals(getResources()
					.getString(R.string.HZ_OTCSG))) {
				if (AppConfig.useAlternateOtcScreens()) {
					bundle.putInt("screenId", 16386);
					startScreen(OtcEntrustGuoSheng.class, bundle);
				} else {
					bundle.putInt("screenId", 16386);
					startScreen(OtcEntrust.class, bundle);
				}
			} else if (data.equals(getResources()
					.getString(R.string.HZ_OTCSH))) {
				if (AppConfig.useAlternateOtcScreens()) {
					bundle.putInt("screenId", 16387);
					startScreen(OtcEntrustGuoSheng.class, bundle);
				} else {
					bundle.putInt("screenId", 16387);
					startScreen(OtcEntrust.class, bundle);
				}
			} else if (data.equals(getResources()
					.getString(R.string.HZ_OTCCD))) {
				// From this entry to the end of the chain, the alternate-screens flag is never
				// checked.
				bundle.putInt("screenId", 12698);
					startScreen(OtcQuery.class, bundle);
			} else if (data.equals(getResources()
					.getString(R.string.HZ_OTCZJFE))) {
				bundle.putInt("screenId", 16388);
				startScreen(OtcCaptialShare.class, bundle);
			} else if (data.equals(getResources()
					.getString(R.string.HZ_OTCDRWT))) {
				bundle.putInt("screenId", 12702);
				startScreen(OtcQuery.class, bundle);
			} else if (data.equals(getResources()
					.getString(R.string.HZ_OTCDRCJ))) {
				bundle.putInt("screenId", 12704);
				startScreen(OtcQuery.class, bundle);
			} else if (data.equals(getResources()
					.getString(R.string.HZ_OTCLSCJ))) {
				bundle.putInt("screenId", 12708);
				startScreen(OtcQuery.class, bundle);
			}
			else if (data.equals(getResources()
					.getString(R.string.HZ_OTCLSWT))) {
				bundle.putInt("screenId", 12706);
				startScreen(OtcQuery.class, bundle);
			}else if (data.equals(getResources()
					.getString(R.string.HZ_OTCKH))) {
				// Only these two broker ids open the fragment-based account screen; every other
				// broker opens OtcInstitutionGuoSheng.
				if(AppConfig.getBrokerId() == 8646 || AppConfig.getBrokerId() == 8606){
					// The fragment activity gets a mark type, the unprefixed label and an id_Mark
					// instead of a screenId.
					bundle.putInt("mark_type", 4097);
					bundle.putString("name_Mark", data);
					bundle.putInt("id_Mark", 12898);
					startScreen(OtcFragmentActivity.class, bundle);
				}else{
					startScreen(OtcInstitutionGuoSheng.class);
				}

			} else if (data.equals(getResources()
					.getString(R.string.HZ_OTCYYRG))) {
				// These three entries always open OtcEntrustGuoSheng, using screenIds 16389, 16390
				// and 16391.
				bundle.putInt("screenId", 16389);
				startScreen(OtcEntrustGuoSheng.class, bundle);

			} else if (data.equals(getResources()
					.getString(R.string.HZ_OTCYYSG))) {
				bundle.putInt("screenId", 16390);
				startScreen(OtcEntrustGuoSheng.class, bundle);
			}else if (data.equals(getResources()
					.getString(R.string.HZ_OTCYYSH))) {
				bundle.putInt("screenId", 16391);
				startScreen(OtcEntrustGuoSheng.class, bundle);
			}else if (data.equals(getResources()
					.getString(R.string.HZ_OTCYYCD))) {

				bundle.putInt("screenId", 12714);
				startScreen(OtcQuery.class, bundle);
			}else if (data.equals(getResources()
					.getString(R.string.HZ_OTCDRYYWT))) {
				bundle.putInt("screenId", 12718);
				startScreen(OtcQuery.class, bundle);
			}else if (data.equals(getResources()
					.getString(R.string.HZ_OTCLSYYWT))) {
				bundle.putInt("screenId", 12720);
				startScreen(OtcQuery.class, bundle);
			}else if (data.equals(getResources()
					.getString(R.string.HZ_OTCLCFXCP))) {
				// Receives the Bundle with nothing added to it.
				startScreen(OtcInstitutionList.class, bundle);
			}else if (data.equals(getResources()
					.getString(R.string.HZ_OTCFXCPCX))) {
				bundle.putInt("screenId", 12996);
				startScreen(OtcQuery.class, bundle);
			}else if (data.equals(getResources()
					.getString(R.string.HZ_OTCSDXXXCX))) {
				// RiskAbilityQuery reads its value under the key "category", not "screenId".
				bundle.putInt("category", 7);
				startScreen(RiskAbilityQuery.class, bundle);
			}else if(data.equals(getResources().getString(R.string.CashBaoMenu_DZQMHDS))) {
				// CashBaoQuirys and ElectronContractQuiry take an id_Mark plus the unprefixed
				// label as name_Mark.
				bundle.putInt("id_Mark", 12376);
				bundle.putString("name_Mark", data);
				startScreen(CashBaoQuirys.class, bundle);
			}else if(data.equals(getResources().getString(R.string.ElectronContractMenu_GNDZQYCX))) {
				bundle.putInt("id_Mark", 12382);
				bundle.putString("name_Mark", data);
				startScreen(CashBaoQuirys.class, bundle);
			}else if(data.equals(getResources().getString(R.string.ElectronContractMenu_DZHTZTCX))) {
				bundle.putInt("id_Mark", 12436);
				bundle.putString("name_Mark", data);
				startScreen(ElectronContractQuiry.class, bundle);
			}else if(data.equals(getResources().getString(R.string.ElectronContractMenu_DZHTLSCX))) {
				bundle.putInt("id_Mark", 12438);
				bundle.putString("name_Mark", data);
				startScreen(ElectronContractQuiry.class, bundle);
			}

		}

	}

	public void onHeaderMenuChanged(int id) {

	}

	@Override
	public boolean onHeaderClick(View v) {
		// A tag of 0 closes the screen. Other tags are ignored, and false is returned either way.
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void initHeader(Context context, DzhHeader.HeaderParams params) {
		String text = getString(R.string.TradeMenu_Otc);
		params.type = 40;
		params.title = text;
		// Sends header clicks to onHeaderClick.
		params.listener = this;
	}

	@Override
	public void setHeader(DzhHeader bar) {
		// This can replace the header found in initMenu. onColorEvent colours whichever instance
		// was set last.
		mHeader = bar;
	}
	@Override
	protected void onColorEvent(ColorEvent event) {
		super.onColorEvent(event);
		// Uses whichever header was stored last, from initMenu or from setHeader.
		mHeader.refreshColors();
	}
}
