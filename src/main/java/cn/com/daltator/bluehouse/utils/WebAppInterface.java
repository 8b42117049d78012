/*
 * Bridges page JavaScript to native navigation: a script calls webview(url), and the held fragment
 * starts WebViewActivity with that URL and a slide animation.
 */
package cn.com.daltator.bluehouse.utils;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.com.daltator.bluehouse.MoonFriendFragment;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.WebViewActivity;

public class WebAppInterface {
    MoonFriendFragment mFragment;

    /**
     * 实例化WebAppInterface的时候必须传递MoonFriendFragment参数
     */
    public WebAppInterface(MoonFriendFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Only annotated methods can be called from page JavaScript, and those calls run on a WebView
     * background thread.
     */
    @JavascriptInterface
    public void webview(String url) {
        Intent intent = new Intent(mFragment.getActivity(), WebViewActivity.class);
        intent.putExtra("url", url);
        mFragment.startActivity(intent);
        // Runs after startActivity so the animation applies to that transition; it throws if the
        // fragment is detached and getActivity() returns null.
        mFragment.getActivity().overridePendingTransition(R.anim.push_bottom_in,
                R.anim.push_top_out);
    }
}
