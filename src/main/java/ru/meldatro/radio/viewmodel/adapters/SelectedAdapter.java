/*
 * Binds a list of selected tracks to ListView rows, each showing the track image, title and artist
 * plus a collapsible section with Google Play and YouTube links. The expanded state is kept in
 * each SelectedTrack, not in the row, so getView puts it back onto recycled rows. setExpanded
 * calls collapse on every track marked expanded before marking the chosen one. collapse toggles
 * the ExpandableLayout of rows that are on screen and only clears the flag of rows that are not.
 * When a row starts expanding, onExpandOffset scrolls the ListView to that row's position, which
 * it reads from the ViewHolder stored as the layout's tag.
 */
package ru.meldatro.radio.viewmodel.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.bumptech.glide.Glide;

import java.util.List;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.R;
import ru.meldatro.radio.model.pojo.SelectedTrack;
import ru.meldatro.radio.viewmodel.listeners.SelectedTrackLinkClickListener;
import ru.meldatro.radio.viewmodel.views.ExpandableLayout;

public class SelectedAdapter extends ArrayAdapter<SelectedTrack> implements ExpandableLayout.OnExpandListener {

    /**
     * Row layout, given to ArrayAdapter and inflated in getView.
     */
    private static final int RESOURCE = R.layout.selected_item;

    /**
     * The same list handed to the superclass, so setExpanded can scan every track directly,
     * including those without a row on screen.
     */
    private List<SelectedTrack> mSelectedTracks;
    /**
     * Must be the ListView this adapter is set on, because row positions are matched against its
     * children and used for scrolling.
     */
    private ListView mListView;

    public SelectedAdapter(@NonNull Context context,
                           @NonNull List<SelectedTrack> selectedTracks,
                           ListView listView) {
        super(context, RESOURCE, selectedTracks);
        mSelectedTracks = selectedTracks;
        mListView = listView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder stored as a tag; a recycled row reuses its holder and so skips
        // the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(RESOURCE, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SelectedTrack selectedTrack = getItem(position);
        if (selectedTrack != null) {
            // Reset on every bind because a recycled row may now show a different track;
            // onExpandOffset scrolls to this position.
            holder.position = position;
            Glide.with(getContext())
                    .load(selectedTrack.getImage())
                    .into(holder.trackImage);
            holder.track.setText(selectedTrack.getTrack());
            holder.artist.setText(selectedTrack.getArtist());

            // Проверяем ссылки
            String googlePlayUrl = selectedTrack.getGooglePlay();
            String youtubeUrl = selectedTrack.getYoutube();
            // The dots hint that the row can expand; INVISIBLE rather than GONE keeps the row
            // layout the same width either way.
            if (isExpandable(selectedTrack)) {
                holder.dots.setVisibility(View.VISIBLE);
            } else {
                holder.dots.setVisibility(View.INVISIBLE);
            }

            // Google Play
            if (!TextUtils.isEmpty(googlePlayUrl)) {
                holder.googlePlaySection.setVisibility(View.VISIBLE);
                holder.googlePlay.setOnClickListener(new SelectedTrackLinkClickListener(getContext(),
                        selectedTrack.getGooglePlay(), Constants.GOOGLE_PLAY));
            } else {
                holder.googlePlaySection.setVisibility(View.GONE);
                // The listener is cleared so a recycled row cannot open the link of the track it
                // showed before.
                holder.googlePlay.setOnClickListener(null);
            }

            // YouTube
            if (!TextUtils.isEmpty(youtubeUrl)) {
                holder.youtubeSection.setVisibility(View.VISIBLE);
                holder.youtube.setOnClickListener(new SelectedTrackLinkClickListener(getContext(),
                        selectedTrack.getYoutube(), Constants.YOUTUBE));
            } else {
                holder.youtubeSection.setVisibility(View.GONE);
                holder.youtube.setOnClickListener(null);
            }

            // Устанавливаем разворачивание
            holder.layout.setExpanded(selectedTrack.isExpanded(), false);
            holder.layout.setTag(holder);
            holder.layout.setOnExpandListener(this);
        }
        return convertView;
    }

    /**
     * True only for a valid track with at least one non-empty link: a valid track with just a
     * YouTube link gives true, while an invalid track gives false even with both links.
     */
    public static boolean isExpandable(SelectedTrack selectedTrack) {
        return selectedTrack.isValid()
                && (!TextUtils.isEmpty(selectedTrack.getGooglePlay())
                || !TextUtils.isEmpty(selectedTrack.getYoutube()));
    }

    /**
     * Nothing is done on toggle; scrolling is handled in onExpandOffset.
     */
    @Override
    public void onToggle(ExpandableLayout view, View child, boolean isExpanded) {
    }

    @Override
    public void onExpandOffset(ExpandableLayout view, View child, float offset, boolean isExpanding) {
        // Only expanding rows scroll into view; collapsing rows leave the list where it is.
        if (isExpanding) {
            ViewHolder holder = (ViewHolder) view.getTag();
            mListView.smoothScrollToPosition(holder.position);
        }
    }

    /**
     * Разворачивает отображение дополнительных ссылок выбранного трека
     * @param position индекс трека в списке треков
     * @param isExpanded признак "Развернуто"
     */
    public void setExpanded(int position, boolean isExpanded) {
        // Every expanded track is collapsed, including the one at position if it is already
        // expanded; the flag for position is then set again below.
        if (isExpanded) {
            // Сворачиваем все другие елементы списка если разворачиваем новый
            for (SelectedTrack selectedTrack : mSelectedTracks) {
                if (selectedTrack.isExpanded()) {
                    collapse(selectedTrack);
                }
            }
        }
        // Разворачиваем выбранный элемент
        SelectedTrack selectedTrack = getItem(position);
        if (selectedTrack != null) {
            selectedTrack.setExpanded(isExpanded);
        }
    }

    /**
     * A visible row is animated through its layout, and its flag is derived from the value
     * toggleExpansion returns compared with the old flag; a row that is off screen has no layout
     * to animate, so its flag is simply cleared.
     */
    private void collapse(SelectedTrack selectedTrack) {
        // ArrayAdapter.getPosition returns -1 for a track not in the list, and getViewByPosition
        // then returns null because -1 is below any first visible position. The row root is a
        // SwipeMenuLayout, so the holder tag is taken from its content view.
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout)
                getViewByPosition(getPosition(selectedTrack), mListView);
        if (swipeMenuLayout != null) {
            // До этого момента выбранный трек был в поле зрения
            ViewHolder holder = (ViewHolder) swipeMenuLayout.getContentView().getTag();
            if (holder != null) {
                boolean result = holder.layout.toggleExpansion();
                selectedTrack.setExpanded(result != selectedTrack.isExpanded());
            }
        } else {
            // Если до этого трек не был виден невозможно отследить анимацию в onExpandOffset
            // Устанавливаем признак "Свернут" без анимации
            selectedTrack.setExpanded(false);
        }
    }

    @Nullable
    private View getViewByPosition(int pos, ListView listView) {
        // Example: with the first visible position at 10 and 5 children, the visible range is 10
        // to 14; pos 12 maps to child index 2, and pos 15 gives null.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = listView.getFirstVisiblePosition()
                + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return null;
        }

        final int childIndex = pos - firstListItemPosition;
        return listView.getChildAt(childIndex);
    }

    /**
     * Caches a row's child views; position is the adapter index last bound to the row.
     */
    public static class ViewHolder {
        int position;
        public ExpandableLayout layout;
        ImageView trackImage;
        TextView track;
        TextView artist;
        View dots;
        View googlePlaySection;
        View youtubeSection;
        View googlePlay;
        View youtube;

        ViewHolder(View convertView) {
            layout = convertView.findViewById(R.id.expandable_layout);
            trackImage = convertView.findViewById(R.id.track_image);
            track = convertView.findViewById(R.id.track);
            artist = convertView.findViewById(R.id.artist);
            dots = convertView.findViewById(R.id.dots);
            googlePlaySection = convertView.findViewById(R.id.google_play_section);
            youtubeSection = convertView.findViewById(R.id.youtube_section);
            googlePlay = convertView.findViewById(R.id.google_play);
            youtube = convertView.findViewById(R.id.youtube);
        }
    }
}
