/*
 * Click listener that first sends the given type as an analytics event and then opens the given
 * URL through MainActivity.openWebPage, using the context supplied at construction.
 */
package ru.meldatro.radio.viewmodel.listeners;

import android.content.Context;
import android.view.View;

import ru.meldatro.radio.model.analytics.BaseAnalytics;
import ru.meldatro.radio.viewmodel.activities.MainActivity;

public class SelectedTrackLinkClickListener implements View.OnClickListener {
    private Context mContext;
    /**
     * mType is passed directly as the analytics event name.
     */
    private String mUrl, mType;

    public SelectedTrackLinkClickListener(Context context, String url, String type) {
        this.mContext = context;
        this.mUrl = url;
        this.mType = type;
    }

    @Override
    public void onClick(View view) {
        BaseAnalytics.sendEvent(mContext, mType);
        MainActivity.openWebPage(mContext, mUrl);
    }
}
