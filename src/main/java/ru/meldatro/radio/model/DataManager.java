/*
 * Stores and reads local data: news items and selected tracks in Realm, and the savings-mode flag
 * in the default SharedPreferences. saveNews replaces the whole news table, while addNews merges a
 * page into it, and both run on Realm's background executor and report through its callbacks.
 * Selected tracks are kept unique by track title and are read back newest first. Most methods use
 * a Realm the caller owns, but getNewsItem and containsNewsItem open and close the default
 * instance themselves.
 */
package ru.meldatro.radio.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.meldatro.radio.model.pojo.NewsItem;
import ru.meldatro.radio.model.pojo.RadioTags;
import ru.meldatro.radio.model.pojo.SelectedTrack;

/**
 * Класс для сохранения и получения локальных данных
 */
public class DataManager {

  private static final String TAG_SAVINGS_MODE = "savings_mode";

  /**
   * Deleting every NewsItem before copying makes the stored set equal to the given list. Both
   * steps share one async transaction, so readers see either the old set or the new one, never an
   * empty table in between.
   */
  public static void saveNews(Realm realm, List<NewsItem> news, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError){
    realm.executeTransactionAsync(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        realm.delete(NewsItem.class);
        realm.copyToRealmOrUpdate(news);
      }
    }, onSuccess, onError);
  }

  /**
   * Keeps existing rows, and rows whose primary key matches are updated in place. No error
   * callback is passed, so a failed transaction is not reported to the caller.
   */
  public static void addNews(Realm realm, List<NewsItem> news, Realm.Transaction.OnSuccess onSuccess) {
    realm.executeTransactionAsync(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        realm.copyToRealmOrUpdate(news);
      }
    }, onSuccess);
  }

  @NonNull
  public static List<NewsItem> getNews(Realm realm) {
    // The result is a live RealmResults tied to the given Realm and its thread. It is empty, not
    // null, when no news is stored.
    return realm.where(NewsItem.class).findAll();
  }

  /**
   * Returns null when no stored item has this id.
   */
  public static NewsItem getNewsItem(long id) {
    Realm realm = Realm.getDefaultInstance();
    NewsItem newsItem = realm.where(NewsItem.class).equalTo("id", id).findFirst();
    realm.close();
    return newsItem;
  }

  /**
   * Opens its own default Realm, so a caller needs none. Only the null test leaves the method.
   */
  public static boolean containsNewsItem(long id) {
    Realm realm = Realm.getDefaultInstance();
    NewsItem newsItem = realm.where(NewsItem.class).equalTo("id", id).findFirst();
    realm.close();
    return newsItem != null;
  }

  /**
   * The timestamp is the current time in milliseconds, so the saved track becomes the first one
   * that getSelectedTracks returns. Because the match is on track title alone, selecting the same
   * title again deletes the old row and adds a fresh one: the track moves to the top and is not
   * duplicated.
   */
  public static void saveSelectedTrack(Realm realm, RadioTags radioTags) {
    Calendar calendar = Calendar.getInstance();
    String track = radioTags.getTrack();
    SelectedTrack selectedTrack = new SelectedTrack(radioTags.getId(), radioTags.getArtist(), track, radioTags.getImage(), radioTags.getGooglePlay(), radioTags.getYoutube(), calendar.getTimeInMillis());
    SelectedTrack oldTrack = realm.where(SelectedTrack.class).equalTo("track", track).findFirst();
    realm.beginTransaction();
    if (oldTrack != null) {
      oldTrack.deleteFromRealm();
    }
    realm.copyToRealmOrUpdate(selectedTrack);
    realm.commitTransaction();
  }

  public static List<SelectedTrack> getSelectedTracks(Realm realm) {
    // Sorted by timestamp, newest first. The ArrayList is a plain list, but its elements are still
    // managed objects of this Realm.
    RealmResults<SelectedTrack> realmResults = realm.where(SelectedTrack.class).findAllSorted("timestamp", Sort.DESCENDING);
    List<SelectedTrack> selectedTracks = new ArrayList<>(realmResults.size());
    for (SelectedTrack realmResult: realmResults) {
      selectedTracks.add(realmResult);
    }
    return selectedTracks;
  }

  /**
   * selectedTrack must be a managed object of this Realm. deleteFromRealm needs an open write
   * transaction, which is why it is wrapped in begin and commit.
   */
  public static void deleteSelectedTrack(Realm realm, SelectedTrack selectedTrack) {
    realm.beginTransaction();
    selectedTrack.deleteFromRealm();
    realm.commitTransaction();
  }

  public static void setSavingsMode(Context context, boolean on) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(TAG_SAVINGS_MODE, on);
    // apply writes in the background. getSavingsMode returns false until this has been called
    // once.
    editor.apply();
  }

  public static boolean getSavingsMode(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getBoolean(TAG_SAVINGS_MODE, false);
  }
}
