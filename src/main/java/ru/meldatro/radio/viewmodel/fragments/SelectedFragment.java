/*
 * Lists the user's saved tracks from Realm in a swipe list: tapping an expandable row toggles its
 * details, and swiping left reveals a delete button that removes the track from the adapter and
 * from Realm. One Realm instance, opened in onCreate and closed in onDestroy, backs the adapter's
 * data for the fragment's whole life, so it stays open while the view exists.
 */
package ru.meldatro.radio.viewmodel.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import io.realm.Realm;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.R;
import ru.meldatro.radio.model.DataManager;
import ru.meldatro.radio.model.analytics.BaseAnalytics;
import ru.meldatro.radio.model.pojo.SelectedTrack;
import ru.meldatro.radio.viewmodel.adapters.SelectedAdapter;

public class SelectedFragment extends BaseFragment
implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    private SelectedAdapter mAdapter;
    private Realm mRealm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_selected, container, false);
        SwipeMenuListView selectedList = contentView.findViewById(R.id.selected_list);
        // The adapter receives the list queried through mRealm, which is why that instance is kept
        // until onDestroy.
        mAdapter = new SelectedAdapter(mActivity, DataManager.getSelectedTracks(mRealm), selectedList);
        selectedList.setAdapter(mAdapter);
        selectedList.setOnItemClickListener(this);
        selectedList.setMenuCreator(new DeleteSwipeMenuCreator());
        selectedList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        selectedList.setOnMenuItemClickListener(this);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setToolbarTitle(R.string.selected_songs);
        mActivity.showHideToolbarRadioSection(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseAnalytics.setScreenName(mActivity, Constants.SELECTED_SCREEN);
    }

    /**
     * The row is a SwipeMenuLayout whose content view carries the adapter's ViewHolder as its tag;
     * the holder's layout is toggled and the resulting state is stored in the adapter for that
     * position.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BaseAnalytics.sendEvent(mActivity, Constants.FAVORITE_ITEM_CLICK);
        SelectedTrack selectedTrack = mAdapter.getItem(position);
        if (SelectedAdapter.isExpandable(selectedTrack)) {
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) view;
            SelectedAdapter.ViewHolder holder = (SelectedAdapter.ViewHolder) swipeMenuLayout.getContentView().getTag();
            if (selectedTrack != null && holder != null) {
                boolean result = holder.layout.toggleExpansion();
                mAdapter.setExpanded(position, result != selectedTrack.isExpanded());
            }
        }
    }

    /**
     * Every menu index deletes because the menu holds only the delete item. The track leaves the
     * adapter before it is deleted from Realm, then the list refreshes; returning true marks the
     * click as handled.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        BaseAnalytics.sendEvent(mActivity, Constants.FAVORITE_DELETE);
        SelectedTrack selectedTrack = mAdapter.getItem(position);
        mAdapter.remove(selectedTrack);
        DataManager.deleteSelectedTrack(mRealm, selectedTrack);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Builds the single delete button of each row's swipe menu, with a fixed colour, width from
     * dimensions and title size 16.
     */
    private class DeleteSwipeMenuCreator implements SwipeMenuCreator {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity.getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.selected_item_swipe_menu_width));
            deleteItem.setTitle(getString(R.string.delete));
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    }
}
