/*
 * Lists membership products of one type and lets the user pick one, then either pay for it or
 * exchange coins for it. onCreateView reads the type from the host intent, wires the two buttons,
 * and asks ApiClient for the product list with buyHandler as the receiver. showProducts then fills
 * the list or shows the empty state. A row tap records selectedProduct and sets up the exchange
 * button from the product's coin price and ApiClient's remaining score. Exchange goes through a
 * confirm dialog that reports to orderHandler, and the public payment method builds a payment
 * string and runs PayRunnable on its own thread.
 */
package com.pelsabex.yiwifi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.adapter.VipProductAdapter;
import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.entity.VipProduct;
import com.pelsabex.yiwifi.util.DialogUtils;
import com.pelsabex.yiwifi.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class BuyFragment extends ListFragment {
	private TextView emptyView;
	ProgressBar progressBar;
	private TextView tipView;

	ApiClient client;
	private LinearLayout bottomLayout;
	private Button exchangeButton;
	private Button buyButton;
	/**
	 * Replaced in onCreateView by the "vip_type" intent extra, which also falls back to 1.
	 */
	private int vipType = 1; // 默认1：手机，2：PC
	private View selectedView;
	/**
	 * Null until a row is tapped; confirmExchange checks it before opening the dialog.
	 */
	VipProduct selectedProduct;

	Handler buyHandler = new BuyFragmentHandler(this);
	private Handler orderHandler = new BuyOrderHandler(this);
	Handler payResultHandler = new PayResultHandler(this);

	/*
	 * 支付完成事件
	 */
	OnPayFinishListener payListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 确定容器Activity已实现回调接口
		try {
			// Casting here makes a host that lacks OnPayFinishListener fail as soon as it is
			// attached, not later when a payment finishes; the new exception names the activity.
			payListener = (OnPayFinishListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onPayCompleteListener");
		}
	}

	final void showProducts(List<VipProduct> results) {
		// A null or empty list sets the empty view and hides both the tip and the footer buttons,
		// so nothing can be bought or exchanged.
		if (results == null || results.size() == 0) {
			getListView().setEmptyView(emptyView);
			tipView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			getListView().setVisibility(View.VISIBLE);

			VipProductAdapter adapter = new VipProductAdapter(getActivity(),
					results);
			this.setListAdapter(adapter);
		}
	}

	/*
	 * 显示菜单
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.about, menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); // 显示菜单
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_buy, container,
				false);

		progressBar = (ProgressBar) rootView.findViewById(R.id.loading_pb);
		progressBar.setVisibility(View.VISIBLE);

		// 获取会员类型
		vipType = getActivity().getIntent().getIntExtra(
				"vip_type", 1);

		tipView = (TextView) rootView.findViewById(R.id.buy_fragment_tip);
		emptyView = (TextView) rootView.findViewById(R.id.empty);
		bottomLayout = (LinearLayout) rootView
				.findViewById(R.id.product_footer_layout);
		buyButton = (Button) rootView.findViewById(R.id.buy_buy_button);
		buyButton.setOnClickListener(new BuyClickListener(this));

		exchangeButton = (Button) rootView
				.findViewById(R.id.buy_exchange_button);
		exchangeButton.setOnClickListener(new BuySubmitClickListener(this));

		client = new ApiClient(getActivity());
		client.fetchProductList(vipType, buyHandler);
		updateTip();
		return rootView;
	}

	/*
	 * 20点以后显示提示
	 */
	private void updateTip() {
		Date now = new Date();
		// getHours gives the local hour from 0 to 23, so the tip shows from 21:00 to 23:59; at
		// 20:30 the hour is 20 and the tip stays hidden.
		if (now.getHours() > 20) {
			tipView.setVisibility(View.VISIBLE);
		} else {
			tipView.setVisibility(View.GONE);
		}
	}

	final void confirmExchange() {
		if (selectedProduct != null) {
			DialogUtils.showTwoButtonDialog(getActivity(),
					getString(R.string.dialog_title_info),
					"确认兑换？",
					getString(R.string.app_ok_button),
					getString(R.string.app_cancel_button), 
					orderHandler);
		} else {
			Toast.makeText(getActivity(), "请先选择会员套餐", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 当菜单选项被选择
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home: // actionbar icon
			if (NavUtils.getParentActivityName(getActivity()) != null) {
				NavUtils.navigateUpFromSameTask(getActivity());
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only one row shows a selection marker at a time: the previous row's marker is hidden
		// before the new one is shown.
		if (selectedView != null) {
			selectedView.setVisibility(View.INVISIBLE);
		}

		selectedProduct = (VipProduct) getListAdapter().getItem(position);
		selectedView = v.findViewById(R.id.item_selected_view);
		selectedView.setVisibility(View.VISIBLE);

		// A price of 0 means exchange is never offered. Otherwise the remaining coins must cover
		// the price plus 60. A 100-coin product with 150 remaining fails (160 > 150), and the
		// button shows a shortfall of 10; with 160 remaining, the button is enabled.
		if (selectedProduct.score == 0) {
			exchangeButton.setEnabled(false);
			exchangeButton.setText("抱歉，不支持兑换哦");
		} else if ((selectedProduct.score + 60) <= client
				.getRemainScore()) {
			exchangeButton.setEnabled(true);
			exchangeButton.setText("消耗" + selectedProduct.score + "金币兑换");
		} else {
			exchangeButton.setEnabled(false);
			int diffScore = selectedProduct.score
					+ 60
					- client.getRemainScore();
			exchangeButton.setText("您还差" + diffScore + "金币哦");
		}
	}

	public void payWithAlipay(String orderInfo, String sign) {
		Logger.debug("alipay=>orderInfo: " + orderInfo);
		Logger.debug("alipay=>sign: " + sign);

		// 对签名进行URL编码
		String sign2 = sign;
		// If UTF-8 encoding fails, the unencoded signature is used instead.
		try {
			sign2 = URLEncoder.encode(sign2, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The signature is quoted and appended after orderInfo, followed by a quoted sign_type of
		// RSA.
		String payInfo = orderInfo + "&sign=\"" + sign2 + "\"&"
				+ "sign_type=\"RSA\"";
		Logger.debug("alipay=>payInfo: " + payInfo);
		// 完整的订单信息
		final String underPayInfo = payInfo;
		Runnable payRunnable = new PayRunnable(this, underPayInfo);

		// 异步调用
		Thread payThread = new Thread(payRunnable);
		// The payment call runs off the main thread; PayRunnable receives this fragment and the
		// complete payment string.
		payThread.start();
	}
}
