package ru.meldatro.radio.model.pojo;

import java.util.List;

/**
 * One page of news and whether the server has older ones.
 */
public class NewsSet {

    private List<NewsItem> news;
    private boolean hasMore;

    public List<NewsItem> getNews() {
        return news;
    }

    public void setNews(List<NewsItem> news) {
        this.news = news;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
