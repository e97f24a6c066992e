/*
 * Runs a VIP screen with a pay button, an options menu and a scan-and-bind flow. onCreateView sets
 * the context and ApiClient that startScan, openBuyPage and onActivityResult later rely on, so it
 * must run before them. A scan started with request code 1 returns a string that is handed to
 * ApiClient.bindPc together with this fragment's handler. A purchase opened with request code 2
 * shows a toast when it returns RESULT_OK.
 */
package com.pelsabex.yiwifi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.activity.BuyActivity;
import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.util.Logger;
import com.mining.app.zxing.qrcode.MipcaActivityCapture;

public class VipFragment extends Fragment{
	private Context context;
	/**
	 * Handed to bindPc in onActivityResult, so it receives whatever that call reports back.
	 */
	private Handler handler = new VipBindHandler(this);
	private ApiClient bindManager;
	private Button payButton;
	TextView resultText;
	private TextView resultHint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip, container, false);
		// context and bindManager are set only here, so startScan, openBuyPage and
		// onActivityResult need the view to have been created first.
		context = getActivity();
		bindManager = new ApiClient(context);

		payButton = (Button) view.findViewById(R.id.vip_button_pay);
		resultText = (TextView) view.findViewById(R.id.text_result);
		resultHint = (TextView) view.findViewById(R.id.text_result_hint);
		
		// The hint stays hidden until showScanResult accepts a 20-character result.
		resultHint.setVisibility(View.GONE);
		payButton.setOnClickListener(new VipClickListener(this));
		return view;
	}

	
	/**
	 * Only a 20-character result is shown, as five hyphen-separated groups of four:
	 * "ABCDEFGHIJKLMNOPQRST" becomes "ABCD-EFGH-IJKL-MNOP-QRST". Any other length leaves the text
	 * and hint unchanged.
	 */
	final void showScanResult(String result) {
		if (result.length()==20){
			resultHint.setVisibility(View.VISIBLE);
			resultText.setText(result.substring(0, 4)+"-"+result.substring(4, 8)+"-"+result.substring(8,12)+"-"+result.substring(12, 16)+"-"+result.substring(16, 20));
		}
	}
	
	final void startScan() {
		Intent startScanIntent = new Intent();
		startScanIntent.setClass(context, MipcaActivityCapture.class);
		startScanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1 is the one onActivityResult routes to bindPc.
		startActivityForResult(startScanIntent, 1);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.vip, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up button: return to the parent activity when one is declared.
			if (NavUtils.getParentActivityName(getActivity()) != null) {
				NavUtils.navigateUpFromSameTask(getActivity());
			}
			return true;
		case R.id.wifi_refresh:
            openBuyPage();
			return true;
		case R.id.action_website:
			openWebsite();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void openBuyPage() {
		Intent intent = new Intent(context, BuyActivity.class);
		// Request code 2 matches the branch in onActivityResult that shows the renewal toast.
		intent.putExtra("vip_type", 2);
		startActivityForResult(intent, 2);
	}

	private void openWebsite() {
		Uri uri = Uri.parse("http://www.vendor.example/app");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 switch (requestCode) {
	        case 1:
	            // Cancelled or failed scans are ignored, so bindPc runs only for RESULT_OK.
	            if (resultCode == Activity.RESULT_OK) {
	    			String scanResult = data.getStringExtra("result");
	    			Logger.debug("Scan result = "+scanResult);
	    			bindManager.bindPc(scanResult, handler);
	    		}
	            break;
	        case 2:
	        	if (resultCode == Activity.RESULT_OK) {
	    			Toast.makeText(context, "VIP续费成功", Toast.LENGTH_LONG).show();
	    		}
	            break;
	            
	        default:
	            break;
	    }
	 }

}
