/*
 * A full-screen in-app browser dialog: a WebView loads the given URL, with a thin progress bar
 * below it and a bottom toolbar of back, forward, refresh/stop, open and close buttons. The
 * WebViewClient keeps every link in the same view and swaps refresh and stop as pages start and
 * finish. Back and forward are enabled from the WebView's history. Each button's background is a
 * state drawable built from IconUtils icon arrays.
 */
package com.fennelin.ecom.mads;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.IconUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

public class BrowserDialog extends Dialog {

	/**
	 * Replaced in the constructor by SDKUtils.getDensity(). buttonSize is multiplied by it, so
	 * density 1.5 gives 52 px square buttons (35 × 1.5 = 52.5, truncated).
	 */
	private float density = 1.0f;
	private float buttonSize = 35;

	private Context context;
	private WebView webView;
	private Button backButton;
	private Button forwardButton;
	private Button refreshButton;
	private Button stopButton;
	private Button openButton;
	private Button exitButton;
	private ProgressBar progressBar;
	/**
	 * Lets the anonymous listeners below dismiss the dialog.
	 */
	private Dialog self = this;

	public BrowserDialog(Context context, String url) {
		super(context);
		this.context = context;
		density = SDKUtils.getDensity();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setId(1);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		webView = new WebView(context);
		webView.setId(2);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.f));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Reads the progressBar field, which is assigned a few lines below. The bar shows
				// while progress is below 100 and hides again at 100.
				if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setVisibility(ProgressBar.GONE);
				}
			}
		});

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Two density-scaled pixels tall, sitting between the page and the toolbar.
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (2 * density)));

		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setId(3);
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setGravity(Gravity.CENTER);
		bottomLayout.setBackgroundDrawable(IconUtils.getDrawableFromFile("assets/fennelin_ecom_mads_bg_down.png"));
		// This FILL gravity replaces the CENTER set just above.
		bottomLayout.setGravity(Gravity.FILL);

		backButton = createButton(bottomLayout, "后退", IconUtils.BACK_REGULAR, IconUtils.BACK_PRESS, IconUtils.BACK_DISABLED);
		forwardButton = createButton(bottomLayout, "前进", IconUtils.FORWARD_REGULAR, IconUtils.FORWARD_PRESS, IconUtils.FORWARD_DISABLED);
		// Only the refresh slot passes true, which also creates stopButton. This call must run
		// before stopButton gets its click listener further down, or that line would hit a null
		// field.
		refreshButton = createButton(bottomLayout, "刷新", IconUtils.REFRESH_REGULAR, IconUtils.REFRESH_PRESS, null, true);
		openButton = createButton(bottomLayout, "打开", IconUtils.OPEN_REGULAR, IconUtils.OPEN_PRESS, null);
		exitButton = createButton(bottomLayout, "关闭", IconUtils.EXIT_REGULAR, IconUtils.EXIT_PRESS, null);

		mainLayout.addView(webView);
		mainLayout.addView(progressBar);
		mainLayout.addView(bottomLayout);

		setContentView(mainLayout);
		// Stretches the dialog window to full screen and removes its default background, so only
		// the layout shows.
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		getWindow().setBackgroundDrawable(null);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrowserDialog.this.webView.goBack();
				updateNavigationButtons();
			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrowserDialog.this.webView.goForward();
				updateNavigationButtons();
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrowserDialog.this.webView.reload();
			}
		});

		openButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Hands the currently shown URL to an external activity. Any exception is
					// reported, and the dialog closes whether or not the launch worked.
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(BrowserDialog.this.webView.getUrl()));
					BrowserDialog.this.context.startActivity(intent);
				} catch (Exception e) {
					ExceptionTracker.getInstance().reportException(e);
				}
				self.dismiss();
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				self.dismiss();
			}
		});

		stopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrowserDialog.this.webView.stopLoading();
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same WebView, and returning true keeps the system from
				// handling it elsewhere.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Refresh and stop share one toolbar slot: a started page shows stop, and a
				// finished page shows refresh and rechecks history.
				refreshButton.setVisibility(Button.VISIBLE);
				stopButton.setVisibility(Button.GONE);
				updateNavigationButtons();
			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				refreshButton.setVisibility(Button.GONE);
				stopButton.setVisibility(Button.VISIBLE);
			}
		});

		updateNavigationButtons();
	}

	/**
	 * Back and forward are enabled exactly when the WebView has history in that direction. This
	 * runs at construction, after each page finishes and after each back or forward press.
	 */
	void updateNavigationButtons(){
		backButton.setEnabled(webView.canGoBack());
		forwardButton.setEnabled(webView.canGoForward());
	}

	Button createButton(LinearLayout bottomLayout,String word,int[] normal, int[] pressed, int[] disable){
		return createButton(bottomLayout, word, normal, pressed, disable, false);
	}

	/** The word on a button, readable on its light colours. */
	static void label(Button button, String word){
		button.setText(word);
		button.setTextColor(Color.BLACK);
		button.setPadding(0, 0, 0, 0);
	}

	Button createButton(LinearLayout bottomLayout,String word,int[] normal, int[] pressed, int[] disable,
			boolean needStopButton){
		Button button = new Button(context);
		button.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				(int) (buttonSize * density),
				(int) (buttonSize * density)));

		button.setBackgroundDrawable(createStateDrawable(context, normal, pressed, disable));
		label(button, word);

		LinearLayout ll = new LinearLayout(context);
		// Each button sits in its own weight-1 wrapper, so the five slots split the toolbar width
		// evenly with each button centred.
		ll.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.f));
		ll.setGravity(Gravity.CENTER);

		ll.addView(button);

		if(needStopButton){
			stopButton = new Button(context);
			stopButton
					.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
							(int) (buttonSize * density),
							(int) (buttonSize * density)));
			stopButton.setBackgroundDrawable(createStateDrawable(context,
					IconUtils.STOP_REFRESH_REGULAR,
					IconUtils.STOP_REFRESH_PRESS, null));
			label(stopButton, "停止");

			ll.addView(stopButton);
			// Starts hidden; the page callbacks toggle it against the refresh button in the same
			// slot.
			stopButton.setVisibility(Button.GONE);
		}
		bottomLayout.addView(ll);
		return button;
	}

	public static StateListDrawable createStateDrawable(Context context,int[] normal,
			int[] pressed, int[] disable) {
		StateListDrawable result = new StateListDrawable();
		// StateListDrawable uses the first matching entry, so order matters. Enabled and not
		// pressed gets normal, and enabled and pressed gets pressed. Disabled gets the disable
		// icon, or normal when none is given, as for refresh, open and exit.
		result.addState(new int[] { -android.R.attr.state_pressed,android.R.attr.state_enabled}, getIconDrawable(normal));
		if (pressed != null) {
			result.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled}, getIconDrawable(pressed));
		}
		if (disable != null) {
			result.addState(new int[] { -android.R.attr.state_enabled}, getIconDrawable(disable));
		} else {
			result.addState(new int[] { -android.R.attr.state_enabled}, getIconDrawable(normal));
		}
		return result;
	}

	public static Drawable getIconDrawable(int[] resource) {
		return IconUtils.getBitmapDrawableFromIcon(resource);
	}
}
