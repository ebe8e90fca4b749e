/*
 * Accessor contract for a news item's long id and its title, text and date strings, with one
 * getter and one setter per field.
 */
package io.realm;

public interface NewsItemRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$date();
    public void realmSet$date(String value);
}
