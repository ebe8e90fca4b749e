/*
 * Fills each row of the news list with a NewsItem's title and date from the news_item layout. It
 * reuses rows the ListView hands back instead of inflating new ones.
 */
package ru.meldatro.radio.viewmodel.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.meldatro.radio.R;
import ru.meldatro.radio.model.pojo.NewsItem;

/**
 * News rows with title and date. The given list is used as it is, so items stored into it later
 * show after notifyDataSetChanged.
 */
public class NewsAdapter extends ArrayAdapter<NewsItem> {

    private static final int RESOURCE = R.layout.news_item;

    /**
     * ArrayAdapter keeps this list itself rather than a copy. Adding or removing through the
     * adapter therefore changes the caller's list too.
     */
    public NewsAdapter(@NonNull Context context, @NonNull List<NewsItem> news) {
        super(context, RESOURCE, news);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A row that scrolled out comes back as convertView and is refilled. Only a fresh row is
        // inflated, with attachToRoot false, since the ListView attaches it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(RESOURCE, parent, false);
        }
        NewsItem newsItem = getItem(position);
        // When getItem gives null, the row is returned without new text.
        if (newsItem != null) {
            ((TextView) convertView.findViewById(R.id.title)).setText(newsItem.getTitle());
            ((TextView) convertView.findViewById(R.id.date)).setText(newsItem.getDate());
        }
        return convertView;
    }
}
