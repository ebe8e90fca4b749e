/*
 * Shows one news item. onCreate loads the item from DataManager using the id that newInstance put
 * into the arguments, and onCreateView fills the title and date views and loads the item's HTML
 * text into a WebView. Links clicked inside the WebView are passed to MainActivity.openWebPage
 * instead of loading in place. A click on the header pops the back stack.
 */
package ru.meldatro.radio.viewmodel.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.R;
import ru.meldatro.radio.model.DataManager;
import ru.meldatro.radio.model.analytics.BaseAnalytics;
import ru.meldatro.radio.model.pojo.NewsItem;
import ru.meldatro.radio.viewmodel.activities.MainActivity;

public class NewsItemFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the news id.
     */
    public static final String TAG_ID = "id";

    private NewsItem mNewsItem;
    private WebView mWebView;

    /**
     * The id is kept in the arguments, so a recreated fragment can look up the same item again.
     */
    public static NewsItemFragment newInstance(long newsId) {
        NewsItemFragment newsItemFragment = new NewsItemFragment();
        Bundle args = new Bundle(1);
        args.putLong(TAG_ID, newsId);
        newsItemFragment.setArguments(args);
        return newsItemFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Получаем новость из БД
        mNewsItem = DataManager.getNewsItem(getArguments().getLong(TAG_ID, Constants.NO_NEWS_ITEM));
        BaseAnalytics.sendEvent(mActivity, Constants.READ_NEWS, mNewsItem.getTitle());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_news_item, container, false);
        TextView titleTv = contentView.findViewById(R.id.title);
        TextView dateTv = contentView.findViewById(R.id.date);
        mWebView = contentView.findViewById(R.id.web_view);

        contentView.findViewById(R.id.news_item_header).setOnClickListener(this);

        titleTv.setText(mNewsItem.getTitle());
        dateTv.setText(mNewsItem.getDate());

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The HTML is loaded with a null base URL and UTF-8 encoding.
        mWebView.loadDataWithBaseURL(null, mNewsItem.getText(), "text/html; charset=utf-8", "utf-8", null);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setToolbarTitle(R.string.news);
        mActivity.showHideToolbarRadioSection(true);
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed after the view is torn down, because the next onCreateView
        // creates a new one.
        super.onDestroyView();
        mWebView.destroy();
    }

    /**
     * Обработка клика по заголовку новости.
     * Показываем предыдущий фрагмент.
     * @param view вью в которой произошло нажатие
     */
    @Override
    public void onClick(View view) {
        getFragmentManager().popBackStack();
    }

    /**
     * Both overloads are needed: the String form serves older platforms and the WebResourceRequest
     * form serves Android N and later. Returning true stops the WebView from loading the link
     * itself.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MainActivity.openWebPage(mActivity, Uri.parse(url));
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            MainActivity.openWebPage(mActivity, request.getUrl());
            return true;
        }
    }
}
