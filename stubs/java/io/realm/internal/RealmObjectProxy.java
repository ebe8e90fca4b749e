/*
 * Stand-in for Realm's io.realm.internal.RealmObjectProxy, the type of generated proxies. The
 * stand-in store generates none, so no object is one.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
