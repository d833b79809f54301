package co.belmerel.belmerel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Shows the promotion page at the "url" argument, following its links inside the view.
 */
public class PromotionWebViewFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}
}
