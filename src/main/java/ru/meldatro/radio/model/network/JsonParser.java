/*
 * Turns raw API ResponseBody data into model objects with org.json. Each parser reads the body
 * once through string(), which consumes it. JSON and IO errors are caught, logged through Logger,
 * and replaced by a fallback: a possibly partial list, null tags, empty track info, or true for
 * version relevance. The optString helper maps both missing keys and JSON null to Java null.
 */
package ru.meldatro.radio.model.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.meldatro.radio.model.Logger;
import ru.meldatro.radio.model.pojo.Banner;
import ru.meldatro.radio.model.pojo.BasicTrackInfo;
import ru.meldatro.radio.model.pojo.NewsItem;
import ru.meldatro.radio.model.pojo.NewsSet;
import ru.meldatro.radio.model.pojo.RadioTags;

/**
 * Класс для парсинга json ответа
 */
public class JsonParser {

  @NonNull
  public static List<Banner> parseBanners(ResponseBody responseBody) {
    List<Banner> banners = new ArrayList<>();
    try {
      JSONObject responseJson = new JSONObject(responseBody.string());
      final JSONArray mainArray = responseJson.optJSONArray("banners");
      if (mainArray != null && mainArray.length() > 0) {
        for (int i = 0; i < mainArray.length(); i++) {
          JSONObject itemJson = mainArray.getJSONObject(i);
          Banner banner = new Banner();
          banner.setImage(optString(itemJson, "bpic"));
          banner.setLink(optString(itemJson, "blink"));
          banner.setPosition(itemJson.optInt("pos", i + 1));
          banners.add(banner);
        }
        // Collections.sort is stable, so banners with equal positions keep the server's order.
        Collections.sort(banners, new Comparator<Banner>(){
          @Override
          public int compare(Banner o1, Banner o2) {
            // Integer.compareTo is used instead of subtraction, which could overflow for extreme
            // positions.
            return Integer.valueOf(o1.getPosition()).compareTo(o2.getPosition());
          }
        });
      }
    } catch (JSONException | IOException e) {
      Logger.printError("Failed to parse banners", e);
    }
    return banners;
  }

  @Nullable
  public static RadioTags parseRadioTags(ResponseBody responseBody) {
    RadioTags tags = new RadioTags();
    try {
      JSONObject responseJson = new JSONObject(responseBody.string());
      if (!responseJson.has("id")) {
        return null;
      }
      // getLong throws when id cannot be read as a number, and the method then returns null.
      tags.setId(responseJson.getLong("id"));
      tags.setArtist(optString(responseJson, "artist"));
      tags.setTrack(optString(responseJson, "track"));
      String photo = optString(responseJson, "photo");
      String cover = optString(responseJson, "cover");
      if (cover == null) {
        cover = photo;
      }
      tags.setImage(cover);
      tags.setGooglePlay(optString(responseJson, "googleplay"));
      tags.setYoutube(optString(responseJson, "youtube"));
    } catch (JSONException | IOException e) {
      Logger.printError("Failed to parse radio tags", e);
      return null;
    }
    return tags;
  }

  @NonNull
  public static NewsSet parseNews(ResponseBody responseBody) {
    NewsSet newsSet = new NewsSet();
    List<NewsItem> list = new ArrayList<>();
    newsSet.setNews(list);
    try {
      JSONObject responseJson = new JSONObject(responseBody.string());
      newsSet.setHasMore(responseJson.getBoolean("has_more"));
      final JSONArray mainArray = responseJson.optJSONArray("news");
      if (mainArray != null && mainArray.length() > 0) {
        for (int i = 0; i < mainArray.length(); i++) {
          JSONObject itemJson = mainArray.getJSONObject(i);
          NewsItem newsItem = new NewsItem();
          // элементы без id пропускаются
          if (itemJson.has("id")) {
            newsItem.setId(itemJson.getLong("id"));
            newsItem.setTitle(optString(itemJson, "label"));
            newsItem.setText(optString(itemJson, "text"));
            newsItem.setDate(optString(itemJson, "datetime"));
            list.add(newsItem);
          }
        }
      }
    } catch (JSONException | IOException e) {
      Logger.printError("Failed to parse news", e);
    }
    return newsSet;
  }

  @NonNull
  public static BasicTrackInfo parseBasicTrackInfo(ResponseBody responseBody) {
    BasicTrackInfo info = new BasicTrackInfo();
    if (responseBody != null) {
      try {
        JSONObject jsonObject = new JSONObject(responseBody.string());
        info.artist = jsonObject.isNull("artist") ? "" : jsonObject.optString("artist");
        info.title = jsonObject.isNull("track") ? "" : jsonObject.optString("track");
      } catch (JSONException | IOException e) {
        Logger.printError("Failed to parse radio metadata", e);
      }
    }

    return info;
  }

  /**
   * Defaults to true, so a missing body or a failed parse never reports the version as outdated.
   * For example, {"actual":0} gives false, {"actual":"1"} is coerced to 1 and gives true, and a
   * missing "actual" throws, which is ignored, and gives true.
   */
  public static boolean parseVersionRelevance(ResponseBody responseBody) {
    boolean result = true;
    if (responseBody != null) {
      try {
        JSONObject responseJson = new JSONObject(responseBody.string());
        result = responseJson.getInt("actual") != 0;
      } catch (JSONException | IOException ignored) {

      }
    }
    return result;
  }

  @Nullable
  private static String optString(JSONObject jsonObject, String key) {
    // The isNull guard is needed because optString turns JSON null into the text "null". Values
    // that are not strings come back as text, so 5 gives "5".
    return !jsonObject.isNull(key) ? jsonObject.optString(key, null) : null;
  }

}
