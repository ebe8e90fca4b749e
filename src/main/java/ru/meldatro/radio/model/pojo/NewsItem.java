/*
 * Holds one news entry stored by Realm, keyed by id, with title, text and date strings. Every
 * public getter and setter goes through the realmGet$/realmSet$ accessors, so a Realm proxy
 * subclass that overrides them can work against the database while a plain instance uses its own
 * fields. The expanded flag lives only on the object in memory.
 */
package ru.meldatro.radio.model.pojo;

import io.realm.NewsItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class NewsItem extends RealmObject implements NewsItemRealmProxyInterface {

    /**
     * Realm primary key, so stored items are unique by id.
     */
    @PrimaryKey
    private long id;
    private String title;
    private String text;
    private String date;

    /**
     * Not persisted by Realm; the constructor resets it, so a new instance always starts
     * collapsed.
     */
    @Ignore
    private boolean isExpanded;

    public NewsItem() {
        // A Realm proxy instance gets its object context before any accessor is used; a plain
        // instance skips this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        isExpanded = false;
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public String getDate() {
        return realmGet$date();
    }

    public void setDate(String date) {
        realmSet$date(date);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$date(String date) {
        this.date = date;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
