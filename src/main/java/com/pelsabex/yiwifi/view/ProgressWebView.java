/*
 * WebView that places a thin horizontal ProgressBar as a child view and keeps it at the top of the
 * visible area while the page scrolls. Only the constructor taking attributes, the one used when
 * inflating from a layout, creates the bar and installs a ProgressChromeClient given this view.
 * The one-argument constructor leaves progressBar null.
 */
package com.pelsabex.yiwifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.pelsabex.yiwifi.R;

public class ProgressWebView extends WebView{
		
	ProgressBar progressBar;
	
	public ProgressWebView(Context context){
		super(context);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	
	public ProgressWebView(Context context,AttributeSet attrs){
		super(context,attrs);
		// Horizontal style gives a flat bar rather than a spinner.
		progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
		//设置进度条布局
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,10,0,0);
		progressBar.setLayoutParams(lp);
		//设置进度条图标
		Drawable pgbDrawable = context.getResources().getDrawable(R.drawable.progress_bar);
		progressBar.setProgressDrawable(pgbDrawable);
		this.addView(progressBar);
		setWebChromeClient(new ProgressChromeClient(this));
	}
	
	@Override
	protected void onScrollChanged(int l,int t,int oldl,int oldt){
		// created without attributes there is no progress bar to move
		if(progressBar != null){
			// WebView is an AbsoluteLayout, so its child params are AbsoluteLayout params with x
			// and y.
			LayoutParams lp = (LayoutParams)progressBar.getLayoutParams();
			// Children scroll with the content, so moving the bar to the scroll offset keeps it
			// pinned at the top left of what is visible; after scrolling down 300 pixels, y
			// becomes 300.
			lp.x = l;
			lp.y = t;
			progressBar.setLayoutParams(lp);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
