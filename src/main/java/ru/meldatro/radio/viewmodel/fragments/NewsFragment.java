/*
 * Shows a news list stored in Realm, refreshes it from the server and appends older pages on
 * demand. onCreate opens Realm and reads the stored items into mNewsItems, and NewsAdapter
 * displays that list. onRefresh and loadMore enqueue Retrofit calls whose responses are parsed and
 * written to Realm through DataManager. After a save, setUpAdapter rebuilds the adapter or
 * notifyDataSetChanged refreshes it over the same list. Because the instance is retained, Realm,
 * the list and the pending call persist across view rebuilds: onDestroyView clears mFooter and
 * onDestroy cancels the call and closes Realm.
 */
package ru.meldatro.radio.viewmodel.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.realm.Realm;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.R;
import ru.meldatro.radio.model.DataManager;
import ru.meldatro.radio.model.analytics.BaseAnalytics;
import ru.meldatro.radio.model.network.ApiFactory;
import ru.meldatro.radio.model.network.JsonParser;
import ru.meldatro.radio.model.pojo.NewsItem;
import ru.meldatro.radio.model.pojo.NewsSet;
import ru.meldatro.radio.viewmodel.adapters.NewsAdapter;

public class NewsFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Latest request, either a refresh or a load-more; kept so it can be cancelled in onDestroy or
     * when an item is opened.
     */
    private Call<ResponseBody> mCall;

    /**
     * Opened in onCreate and closed in onDestroy; every DataManager read and write here uses it.
     */
    private Realm mRealm;
    private List<NewsItem> mNewsItems;
    NewsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeContainer;
    private ListView mListView;
    /**
     * Footer row of the current ListView; null means no footer is attached.
     */
    View mFooter;
    /**
     * When false, onViewCreated shows the stored items without asking the server.
     */
    private boolean mPerformInitialRefresh = true;

    public static NewsFragment newInstance(boolean performInitialRefresh) {
        NewsFragment newsFragment = new NewsFragment();
        // As a retained fragment, onCreate and onDestroy run once across configuration changes,
        // while onCreateView and onDestroyView run for each new view.
        newsFragment.setRetainInstance(true);
        newsFragment.mPerformInitialRefresh = performInitialRefresh;
        return newsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAnalytics.sendEvent(mActivity, Constants.OPEN_NEWS_SECTION);
        // Открываем экземпляр Realm
        mRealm = Realm.getDefaultInstance();
        // Получаем новости из БД
        mNewsItems = DataManager.getNews(mRealm);
    }

    @Override
    public void onDestroy() {
        // Any outstanding request is cancelled before Realm is closed.
        if (mCall != null) {
            mCall.cancel();
        }
        mRealm.close();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_news, container, false);
        // Получаем обертку для ListView
        mSwipeContainer = contentView.findViewById(R.id.swipe_container);
        // Обрабатываем запрос из SwipeRefreshLayout
        mSwipeContainer.setOnRefreshListener(this);
        // Цветовые настройки лоадера
        mSwipeContainer.setColorSchemeResources(
                android.R.color.black,
                android.R.color.black,
                android.R.color.black,
                android.R.color.black);
        // Список новостей
        mListView = contentView.findViewById(R.id.news_list);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Stops the spinner and detaches the adapter from the ListView that is being discarded.
        mSwipeContainer.setRefreshing(false);
        mSwipeContainer.clearAnimation();
        mListView.setOnItemSelectedListener(null);
        mListView.setAdapter(null);
        // The footer belonged to this ListView; the next view gets its own.
        mFooter = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Загружаем новости
        if (mPerformInitialRefresh) {
            onRefresh();
        } else {
            setUpAdapter(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setToolbarTitle(R.string.news);
        mActivity.showHideToolbarRadioSection(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseAnalytics.setScreenName(mActivity, Constants.NEWS_SCREEN);
    }

    /**
     * The footer sits just after the last news row: with 20 items, rows 0 to 19 are news and
     * position 20 is the footer, so that click loads the next page. Any other click cancels the
     * pending request and opens NewsItemFragment on the back stack.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Если по последней записи открываем окно с записью, или загружаем следующие записи
        if (position >= mNewsItems.size()) {
            // Подгружаем следующие записи
            loadMore();
        } else {
            NewsItem newsItem = mAdapter.getItem(position);
            if (newsItem != null) {
                if (mCall != null) {
                    mCall.cancel();
                }
                // Загружаем фрагмент с найденной новостью
                mActivity.addFragmentWithBackStack(NewsItemFragment.newInstance(newsItem.getId()));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Отправляем запрос на сервер
        mCall = ApiFactory.getGeneralService().getNews(ApiFactory.TYPE);
        // Retrofit delivers these callbacks on the main thread, so they can touch views directly.
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Проверяем наличие view в фрагменте
                if (getView() != null) {
                    // Проверяем успешность запроса
                    if (response.isSuccessful()) {
                        // Парсим Json
                        NewsSet newsSet = JsonParser.parseNews(response.body());
                        // состав новостей
                        if (newsSet.getNews().size() > 0) {
                            // Сохраняем новости в БД
                            saveInitialNewsSet(newsSet);
                            // setUpAdapter is left to the save callbacks, so the fallback below is
                            // skipped here.
                            return;
                        }
                    }
                    // В противном случае отображения новостей из БД
                    setUpAdapter(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the stored news is shown without a footer; setUpAdapter
                // itself checks that a view exists.
                setUpAdapter(false);
            }
        });
    }

    /**
     * Сохранение новостей в БД
     *
     * @param newsSet набор новостей
     */
    private void saveInitialNewsSet(final NewsSet newsSet) {
        // After a successful save the footer follows the server's has-more flag; if the save
        // fails, the stored items are shown with no footer.
        DataManager.saveNews(mRealm, newsSet.getNews(),
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        setUpAdapter(newsSet.isHasMore());
                    }
                },
                new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        setUpAdapter(false);
                    }
                });
    }

    /**
     * Отображение новостей в общем списке
     *
     * @param allowLoadMore признак "Разрешена дополнительная загрузка"
     */
    private void setUpAdapter(boolean allowLoadMore) {
        // A new adapter is set on every call, which also fits a rebuilt view. The footer is added
        // while mFooter is null, and mFooter is cleared whenever the footer is removed.
        View contentView = getView();
        // Without a view (for example after onDestroyView) nothing is bound and mFooter stays as
        // it is.
        if (contentView != null) {
            mAdapter = new NewsAdapter(mActivity, mNewsItems);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            // The spinner is hidden whichever way the data arrived.
            hideRefreshProgress();
            // Ставим футер для подгрузки новых записей
            if (allowLoadMore) {
                // Если футер отсутствует показываем его
                if (mFooter == null) {
                    // Added only while mFooter is null, so repeated calls never attach a second
                    // footer to the same ListView.
                    mFooter = View.inflate(mActivity, R.layout.news_list_footer, null);
                    mListView.addFooterView(mFooter);
                }
            } else if (mFooter != null) {
                // Если разрешение на загрузку новых записей закончилось - убираем футер
                mListView.removeFooterView(mFooter);
                mFooter = null;
            }
        }
    }

    /**
     * Скрываем лоадер в SwipeRefreshLayout
     */
    private void hideRefreshProgress() {
        if (mSwipeContainer != null) {
            // Posted to run after pending UI work; the check is repeated inside because the
            // container may have stopped refreshing by then.
            mSwipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeContainer != null && mSwipeContainer.isRefreshing()) {
                        mSwipeContainer.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * Метод подгрузки новых новостей
     */
    private void loadMore() {
        BaseAnalytics.sendEvent(mActivity, Constants.SHOW_MORE_NEWS);
        // The id of the last item in mNewsItems is sent so the server knows which page comes next.
        mCall = ApiFactory.getGeneralService().getMoreNews(ApiFactory.TYPE, mNewsItems.get(mNewsItems.size() - 1).getId());
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Проверяем наличие view в фрагменте
                if (getView() != null) {
                    // Проверяем успешность запроса
                    if (response.isSuccessful()) {
                        // Парсим Json
                        NewsSet newsSet = JsonParser.parseNews(response.body());
                        // An empty page changes nothing, so the footer stays and can be clicked
                        // again.
                        if (newsSet.getNews().size() > 0) {
                            addNews(newsSet);
                        }
                    }
                }
            }

            // A failure is ignored and the footer stays, so the user can retry.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Добавляем новости в БД и в список по их получению
     *
     * @param newsSet набор новостей
     */
    private void addNews(final NewsSet newsSet) {
        // No error callback is given, so a failed save leaves the list and footer unchanged.
        DataManager.addNews(mRealm, newsSet.getNews(), new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                View contentView = getView();

                // Refreshes the existing adapter over mNewsItems rather than rebuilding it, so the
                // scroll position is kept.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (!newsSet.isHasMore()) {
                    if (contentView != null) {
                        if (mFooter != null) {
                            // The ListView is looked up through the current view; mFooter is
                            // cleared so that a later setUpAdapter can add a footer again.
                            ListView newsList = contentView.findViewById(R.id.news_list);
                            newsList.removeFooterView(mFooter);
                            mFooter = null;
                        }
                    }
                }
            }
        });
    }
}
