/*
 * Lists the configured hosts, measures how fast each one answers, and lets the user switch the
 * current host. init runs initData and then refreshState, which either marks every row as not
 * responding or starts a round in pingAllHosts. In a round, each address gets a HostChecker
 * carrying a fresh request whose extra is that address. Checker results reach handler as messages
 * that update single rows. The request callbacks count completions in finishedCount, which closes
 * the loading dialog and allows a new round. switchHost uses one separate checker, and its result
 * sets ScrectScreen.currentHost and redraws the selection mark.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.net.HostChecker;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.UserManager;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DialogFactory;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.SiteConfig;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.R;

import java.util.List;

public class SelectHostScreen extends BaseActivity implements RequestListener, DzhHeader.HeaderCallback {

	private DzhHeader header;
	private HostAdapter adapter;
	private Button testButton;
	private NoScrollListView hostList;
	private Dialog loadingDialog;
	/**
	 * Stays -1 until a hostAddresses entry matches ScrectScreen.currentHost; while it is -1 no row
	 * shows the state icon.
	 */
	private int selectedIndex = -1;
	/**
	 * Reallocated each round, so a row shows nothing until its result or timeout arrives; index i
	 * matches hostCheckers[i] and startTimes[i].
	 */
	private String[] speedTexts;
	private long[] startTimes;
	// 完成的个数
	private int finishedCount;
	/**
	 * Index-aligned; names are used only when both arrays have the same length.
	 */
	private String[] hostAddresses;
	private String[] hostNames;

	// 测速主机的方法
	HostChecker[] hostCheckers;
	/**
	 * Used only by switchHost, kept apart from the per-row speed checkers.
	 */
	HostChecker hostChecker;
	/**
	 * When false, every row shows noResponseText instead of a speed.
	 */
	private boolean networkOk = true;
	private final String noResponseText = "站点未响应";
	private AppConfig manager;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.select_host_activity);
		testButton = (Button)findViewById(R.id.btn_test);
		hostList = (NoScrollListView)findViewById(R.id.listView);
		header =  (DzhHeader) findViewById(R.id.customHeader);
		header.setup(this, this);

		testButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshState();
			}
		});

		// Must come before refreshState, which needs adapter, manager and loadingDialog set up
		// here.
		initData();
		refreshState();

		hostList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 若是没有网络则不能切换站点
				if(!ConnectionManager.getInstance().isConnected()){
					ToastMaker.show(SelectHostScreen.this, "请检查您的网络");
					return;
				}

				// Tapping the row that is already current does nothing.
				if(selectedIndex == position){
					return;
				}

				// A logged-in user must confirm, because switching ends the trading session.
				if(RequestBuilder.isLoggedIn()){
					confirmSwitch(position);
				}else{
					switchHost(hostAddresses[position]);
				}
			}
		});

	}

	private void refreshState() {
		// With no connection no checks start; the redraw shows noResponseText on every row.
		if(!ConnectionManager.getInstance().isConnected()){
			networkOk = false;
			adapter.notifyDataSetChanged();
		}else{
			updateSelectedIndex();
			networkOk = true;
			pingAllHosts();
		}
	}

	private void switchHost(String address){
		// The host is switched with a fresh request from the reset manager, and a what-0 message
		// is queued on it after its timeout.
		manager.reset();
		PacketRequest request = manager.createRequest();
		Message message = Message.obtain();
		message.what = 0;
		request.sendMessageDelayed(message, request.getTimeout());
		request.setExtra("change_host");
		
		// Created once and reused by every later switch; only its request and target change.
		if(hostChecker == null){
			hostChecker = new HostChecker(this){

				@Override
				public void onError(Exception e) {
				}
			};

			hostChecker.setResultListener(new HostChecker.Listener() {

				@Override
				public void onResult(String host, int port) {
					if(!isFinishing()){
						// Stored as "host:port", the same form updateSelectedIndex compares with
						// trimmed hostAddresses entries; message 2 makes handler move the
						// selection mark.
						ScrectScreen.currentHost = host + ":" + port;
						Message routerMsg = Message.obtain();
						routerMsg.what = 2;
						handler.sendMessage(routerMsg);
					}
				}
			});
		}
		
		hostChecker.setRequest(request);
		
		String[] hostPair = StringUtils.splitAddress(address);
		// The address is split into host and port; a port that is not numeric makes parseInt throw
		// NumberFormatException.
		hostChecker.connect(hostPair[0].trim(), Integer.parseInt(hostPair[1].trim()));
		hostChecker.start();
	}

	public void pingAllHosts(){
		// A non-zero count means a round is still waiting for callbacks, so a second tap does not
		// start another.
		if(finishedCount != 0){
			return;
		}
		loadingDialog.show();

		List<AppConfig.HostInfo> hosts = manager.getHostList();
		startTimes = new long[hosts.size()];
		speedTexts = new String[hosts.size()];
		// Checkers are built only on the first round; later rounds reuse them with the count fixed
		// then.
		if(hostCheckers == null){
			hostCheckers = new HostChecker[hosts.size()];

			// 首次测速时为每个站点创建连接
			for(int i = 0; i < hosts.size(); i++){
				hostCheckers[i] = new HostChecker(this){
					@Override
					public void onError(Exception e) {

					}
				};
				hostCheckers[i].setResultListener(new HostChecker.Listener() {
					@Override
					public void onResult(String host, int port) {
						if(!isFinishing()){
							// The row is found by matching host and port. Example: start 1000 ms,
							// result at 1085 ms gives "85ms" and message text "2,85ms" for row 2.
							for(int i = 0; i < hostCheckers.length; i++){
								HostChecker hc = hostCheckers[i];
								if(hc.getHost().equals(host) && hc.getPort() == port){
									speedTexts[i] = System.currentTimeMillis() - startTimes[i] + "ms";
									Message dataMsg = Message.obtain();
									dataMsg.what = 1;
									dataMsg.obj = i + "," +speedTexts[i];
									handler.sendMessage(dataMsg);
									break;
								}	
							}

						}
					}
				});
			}		
		}

		// 绑定请求
		for(int i = 0; i < hosts.size(); i++){
			// Each round needs a new request with this activity as listener and the trimmed
			// address as extra, so markTimeout can find the row.
			PacketRequest request = manager.createRequest();
			request.setListener(this);
			request.setExtra(hosts.get(i).address.trim());
			hostCheckers[i].setRequest(request);
		}

		// All requests are bound in the loop above before any checker connects; timing starts
		// after start() returns.
		for(int i = 0; i < hosts.size(); i++){
			String[] hostPair = StringUtils.splitAddress(hosts.get(i).address);
			hostCheckers[i].connect(hostPair[0].trim(), Integer.parseInt(hostPair[1].trim()));
			hostCheckers[i].start();
			startTimes[i] = System.currentTimeMillis();
		}
	}

	private void initData() {
		hostAddresses = SiteConfig.getHostAddresses();
		hostNames = SiteConfig.getHostNames();

		loadingDialog = DialogFactory.create(this, DialogFactory.DialogStyle.COMMON);
		// The dialog closes only through onRequestDone or onDestroy.
		loadingDialog.setCanceledOnTouchOutside(false);

		updateSelectedIndex();

		adapter = new HostAdapter(this);
		hostList.setAdapter(adapter);
		manager = AppConfig.getInstance();
	}

	private void updateSelectedIndex() {
		// 判断当前是哪个站点
		for(int i = 0; i < hostAddresses.length; i++){
			if(ScrectScreen.currentHost != null && ScrectScreen.currentHost.equals(hostAddresses[i].trim())){
				selectedIndex = i;
				break;
			}
		}
	}

	private void confirmSwitch(final int index){
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(getString(R.string.warn));
		dialog.setMessage("您已登录交易，切换站点会退出交易，确认切换站点？");
		dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog.DialogCallback() {
			@Override
			public void onClick() {
				//退出交易
				RequestBuilder.exitTrade();
				// Trading is exited and the user logged out before the switch starts.
				UserManager.getInstance().logout();
				switchHost(hostAddresses[index]);
			}
		});

		dialog.setNegativeButton(getString(R.string.cancel), null);
		dialog.show(this);
	}

	private class ViewHolder{
		TextView nameText;
		TextView speedText;
		ImageView stateIcon;
	}

	/**
	 * One row per hostAddresses entry; getItem and getItemId return placeholders because rows are
	 * reached by position only.
	 */
	private class HostAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		public HostAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			return hostAddresses.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/** 设置速度 */
		public void setSpeedText(int position, String text){
			// Only visible rows are changed in place; rows off screen read speedTexts later in
			// getView. Example: first visible 3 and position 5 give child index 2.
			int first = hostList.getFirstVisiblePosition();
			int last = hostList.getLastVisiblePosition();

			if(position >= first && position <= last){
				View view = hostList.getChildAt(position - first);
				ViewHolder holder = (ViewHolder)view.getTag();

				holder.speedText.setText(text);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.select_host_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_host);
				holder.speedText = (TextView) convertView.findViewById(R.id.tv_speed);
				holder.stateIcon = (ImageView) convertView.findViewById(R.id.img_state);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			if(hostNames != null && hostNames.length == hostAddresses.length){
				holder.nameText.setText(hostNames[position].trim());
			}else{
				// Fallback names are numbered from 1, so position 0 shows "主站1".
				holder.nameText.setText("主站" + (position+1));
			}

			if(networkOk){
				// Before the first round speedTexts is null and the speed text is not set.
				if(speedTexts != null && speedTexts.length > 0){
					holder.speedText.setText(speedTexts[position]);
				}
			}else{
				holder.speedText.setText(noResponseText);
			}

			if(position == selectedIndex){
				holder.stateIcon.setVisibility(View.VISIBLE);
			}else{
				holder.stateIcon.setVisibility(View.GONE);
			}

			return convertView;

		}
	}

	// 传递线程计算测试结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 carries "index,text" for one row; message 2 follows a finished host
			// switch.
			switch (msg.what) {
			// 返回测速数据
			case 1:
				String str = (String) msg.obj;
				// The split relies on the speed text having no comma, which holds for "NNms" and
				// noResponseText.
				String[] info = str.split(",");
				adapter.setSpeedText(Integer.valueOf(info[0]), info[1]);
				break;
				// 重新返回路由信息，更新站点的状态
			case 2:
				updateSelectedIndex();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is closed so it does not outlive the activity.
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		// Once the screen is finishing, results are ignored and not counted.
		if(isFinishing()){
			return;
		}
		markTimeout(request);
		onRequestDone();
	}

	/** 标记请求超时 */
	private void markTimeout(Request request) {
		// The extra is the "host:port" string set in pingAllHosts; the matching row gets
		// noResponseText through the same message path as a measured speed.
		String[] hostPair = request.getExtra().toString().split(":");
		for(int i = 0; i < hostCheckers.length; i++){
			HostChecker hc = hostCheckers[i];
			if(hc.getHost().equals(hostPair[0]) && hc.getPort() == Integer.valueOf(hostPair[1])){
				speedTexts[i] = noResponseText;
				Message dataMsg = Message.obtain();
				dataMsg.what = 1;
				dataMsg.obj = i + "," +speedTexts[i];
				handler.sendMessage(dataMsg);
				break;
			}	
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if(isFinishing()){
			return;
		}
		// A response only counts toward completion; the speed itself comes from the checker
		// listener.
		onRequestDone();
	}

	@Override
	public void netException(Request request, Exception exception) {
		super.netException(request, exception);
		if(isFinishing()){
			return;
		}
		// A network error is shown and counted like a timeout.
		markTimeout(request);
		onRequestDone();
	}

	/**
	 * 请求完成.
	 */
	private void onRequestDone() {
		finishedCount++;
		// The round ends when one callback per address has arrived. The count returns to zero even
		// if the loading dialog was already closed.
		if(finishedCount == hostAddresses.length){
			finishedCount = 0;
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void initHeader(Context context, DzhHeader.HeaderParams p) {
		p.type = 4392;
		p.title = "站点选择";
		p.listener = new DzhHeader.HeaderClickListener() {

			@Override
			public boolean onHeaderClick(View v) {
				// The header click with tag 0 closes this screen; other tags are ignored but still
				// report the click as handled.
				switch ((Integer) v.getTag()) {
				case 0:
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		};
	}

	@Override
	public void setHeader(DzhHeader header) {}

	@Override
	protected void onColorEvent(ColorEvent colorEvent) {
		super.onColorEvent(colorEvent);
		// The header is recolored whenever a color event arrives.
		header.refreshColors();
	}
}
