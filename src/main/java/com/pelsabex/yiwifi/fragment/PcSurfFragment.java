/*
 * Binds a PC by sets of steps. It sets up an options menu with help and up navigation, launches
 * the QR capture activity under request code 1, and on a successful result passes the scanned text
 * to bindPc together with the fragment's handler. The context and ApiClient fields are only set in
 * onCreateView, so startScan, showHelpDialog and onActivityResult rely on the view having been
 * created first. showActivationCode formats a 20 character code for display.
 */
package com.pelsabex.yiwifi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.util.DialogUtils;
import com.pelsabex.yiwifi.util.Logger;
import com.mining.app.zxing.qrcode.MipcaActivityCapture;

/**
 * Scans a QR code, sends the result to ApiClient.bindPc and shows the activation code that comes
 * back.
 */
public class PcSurfFragment extends Fragment {
	
	/**
	 * Set to the host activity in onCreateView; null before that.
	 */
	private Context context;
	private ApiClient activationClient;
	private Button actionButton;
	TextView hintText,codeText;
	/**
	 * Created with this fragment so that replies from bindPc are delivered back to
	 * it.
	 */
	private Handler handler = new ActivationHandler(this);
	
	/**
	 * Splits a 20 character code into five groups of four joined by dashes, e.g.
	 * ABCDEFGHIJKLMNOPQRST becomes ABCD-EFGH-IJKL-MNOP-QRST; any other length leaves both text
	 * views unchanged, and code must not be null.
	 */
	final void showActivationCode(String code){
		if(code.length() == 20){//20位激活码
			hintText.setText("激活码获取成功！");
			codeText.setText(code.substring(0,4)+"-"+code.substring(4,8)+"-"+code.substring(8,12)+"-"+code.substring(12,16)+"-"+code.substring(16,20));	
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_pc_surf, menu);
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
	}
	
	private void showHelpDialog(){
		DialogUtils.showConfirmDialog(context, getString(R.string.about), getString(R.string.action_help), getString(R.string.btn_ok_label), null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_pc_surf, container,false);
		context = getActivity();
		activationClient = new ApiClient(context);
		actionButton = (Button)v.findViewById(R.id.btn_action);
		codeText = (TextView)v.findViewById(R.id.code_text);
		hintText = (TextView)v.findViewById(R.id.hint_text);
		actionButton.setOnClickListener(new ButtonClickListener(this));
		return v;
	}
	
	final void startScan(){
		Intent intent = new Intent();
		intent.setClass(PcSurfFragment.this.context, MipcaActivityCapture.class);
		// With CLEAR_TOP, if the capture activity is already in the task, activities above it are
		// closed and it is brought forward instead of a new one being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1 must match the case handled in onActivityResult.
		startActivityForResult(intent, 1);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				// Up navigation happens only when the manifest declares a parent activity; the
				// item is consumed either way.
				if(NavUtils.getParentActivityName(getActivity()) != null){
					NavUtils.navigateUpFromSameTask(getActivity());
				}
				return true;
			case R.id.action_help:
				this.showHelpDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
			
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 1://扫描二维码请求
				if(resultCode == Activity.RESULT_OK){
					// The scanned text is read from the "result" extra; cancelled or failed scans
					// never reach bindPc.
					String result = data.getStringExtra("result");
					Logger.debug("Scan result = " + result);
					activationClient.bindPc(result,handler);
				}
				break;
			default:
				break;
		}
	}
	
	
}
