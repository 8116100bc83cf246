/*
 * Lists each shareholder account in RequestBuilder.accounts as one read-only text row. init builds
 * the row strings through loadHolderInfo and passes them to HolderAdapter. HolderAdapter creates
 * plain centred TextViews in code rather than inflating a layout. When accounts is null or empty
 * no adapter is set, and the list stays blank.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class ShareholderInfo extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,DzhHeader.HeaderCallback{
	private DzhHeader header;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);		
		setContentView(R.layout.trade_signprotocol);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		String []holderInfo=loadHolderInfo();
		ListView lv=(ListView)findViewById(R.id.TradeMenu_ListView);
		// The list is disabled, so its rows are for display only and take no clicks.
		lv.setEnabled(false);
		
		if(holderInfo!=null){
			lv.setAdapter(new HolderAdapter(holderInfo));
		}
	}
	
	private String[] loadHolderInfo(){
		String[] holderInfo=null;
		// Returns null rather than an empty array when there are no accounts; init checks for null
		// before creating the adapter.
		if(RequestBuilder.accounts!=null&&RequestBuilder.accounts.length>0){
			holderInfo=new String[RequestBuilder.accounts.length];
			for(int i=0; i<RequestBuilder.accounts.length; i++){
				String strRecord="";
				// Each row reads "<type name of column 0> <column 1>", one per entry in
				// RequestBuilder.accounts, in the same order.
				strRecord+= RequestBuilder.getAccountTypeName(RequestBuilder.accounts[i][0]) + 
						" " + RequestBuilder.accounts[i][1];
				holderInfo[i]=strRecord;
			}
		}
		return holderInfo;
	}
	
	public class HolderAdapter extends BaseAdapter{
		private String []items;
		
		public HolderAdapter(String []items){
			this.items=items;
		}
				
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderViewHolder holder;
			if(convertView==null){
				holder=new HolderViewHolder();
				holder.textView=new TextView(ShareholderInfo.this);
				
				// Rows fill the list width and take their height from the dip45 dimension, which
				// getDimension converts to pixels.
				AbsListView.LayoutParams param=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
						(int)ShareholderInfo.this.getResources().getDimension(R.dimen.dip45));
				holder.textView.setLayoutParams(param);
				holder.textView.setGravity(Gravity.CENTER);
				holder.textView.setTextColor(Color.BLACK);
				holder.textView.setTextSize(18f);
				convertView=holder.textView;
				convertView.setTag(holder);
			}else{
				holder=(HolderViewHolder)convertView.getTag();
			}
			// Text is set on every bind because a recycled view still shows an earlier row.
			holder.textView.setText(items[position]);
			
			return convertView;
		}
		
		private class HolderViewHolder{
			TextView textView;
		}
	}

	@Override
	public boolean onHeaderClick(View view) {
		Integer obj = (Integer) view.getTag();

		// Tag 0 closes the screen; false is returned for every tag.
		switch (obj.intValue())
		{
			case 0:
				finish();
				break;
		}
		return false;
	}

	@Override
	public void initHeader(Context context, DzhHeader.HeaderParams params) {
		params.type = 40;
		params.title = getString(R.string.TradeQueryMenu_GDZL);
		params.listener = this;
	}

	@Override
	public void setHeader(DzhHeader dzhHeader) {
		
	}

}
