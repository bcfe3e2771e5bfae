/*
 * Shows an interstitial ad as a small popup dialog: its HTML content is loaded into a web view
 * sized about 300x250 density-independent pixels, with a close button at the top right. The
 * constructor stores the ad before building the layout, because the close button and dismiss()
 * both use it later. The ad passed in is cast both to AdWebView.AdClickListener and to
 * InterstitialAd, so it must be both. Closing the dialog by any call to dismiss() also notifies
 * the ad's listener.
 */
package com.fennelin.ecom.mads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.IconUtils;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

public class AdDialog extends Dialog {

	private AdWebView adView;
	private Ad ad;

	public AdDialog(Context context, Ad ad) {
		super(context);

		this.ad = ad;

		buildLayout(context, ad);
	}

	/**
	 * The deprecation warning is for setBackgroundDrawable on the close button near the end of
	 * this method.
	 */
	@SuppressWarnings("deprecation")
	private void buildLayout(Context context, Ad ad) {
		// This must run before setContentView at the end of this method, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide default title bar

		RelativeLayout contentView = new RelativeLayout(context);// The root view
		// need set the width/height
		int width = (int) (300 * SDKUtils.getDensity());
		// The sizes are in pixels scaled by screen density; at density 2.0 the root is 600 by 500
		// pixels.
		int height = (int) (250 * SDKUtils.getDensity());

		RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(
				width, height);
		contentViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView.setLayoutParams(contentViewLayoutParams);
		contentView.setBackgroundColor(Color.argb(150, 0, 0, 0));

		// The web view's dimensions are 5 dp narrower than the root, so at density 2.0 they are
		// 590 by 500 pixels.
		int adwidth = (int) (width - 5 * SDKUtils.getDensity());

		// Add ad webview
		AdDimensions size = new AdDimensions(adwidth, height);
		adView = new AdWebView(context, size);

		// Clicks inside the web view go to the ad, and load events go to the ad's own listener.
		adView.setAdClickListener((AdWebView.AdClickListener) ad);
		adView.setAdListener(ad.getAdListener());
		// The HTML comes from the content that InterstitialAd stored after a successful response,
		// and it is loaded with no base URL.
		adView.loadDataWithBaseURL(null, ((InterstitialAd) ad).getAdContent(),
				"text/html", "UTF-8", null);
		// The web view reuses the root's layout params object, so it is laid out centered at the
		// full root size.
		contentView.addView(adView, contentViewLayoutParams);

		// Add close button
		ImageButton closeButton = new ImageButton(context);
		// If the icon cannot be read, the failure is only logged and reported, and the button is
		// still added with no image.
		try {
		 closeButton.setImageBitmap(IconUtils.getBitmapFromFile("assets/fennelin_ecom_mads_close_btn.9.png"));
		} catch (Exception e) {
			LogUtils.e("AdDialog", "Add close button image", e);
			ExceptionTracker.getInstance().reportException(e);
		}
		 closeButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 AdDialog.this.dismiss();
			 }
		 });

		int widthForCloseButton = (int) (40 * SDKUtils.getDensity());
		int heightForCloseButton = (int) (40 * SDKUtils.getDensity());
		RelativeLayout.LayoutParams layoutParamsForCloseButton = new RelativeLayout.LayoutParams(
				widthForCloseButton, heightForCloseButton);
		layoutParamsForCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParamsForCloseButton.topMargin = (int) (3 * SDKUtils.getDensity());
		layoutParamsForCloseButton.rightMargin = (int) (5 * SDKUtils
				.getDensity());
		contentView.addView(closeButton, layoutParamsForCloseButton);
		 // Clearing the default button background leaves only the bitmap visible over the
		 // translucent root.
		 closeButton.setBackgroundDrawable(null);

		setContentView(contentView);
	}
	/**
	 * Every dismissal goes through this override, so the listener hears of it only after the
	 * dialog has actually been removed.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (ad.getAdListener() != null) {
			ad.getAdListener().onAdDismiss(ad);
		}
	}

}
