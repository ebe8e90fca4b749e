/*
 * Stand-in for Realm's io.realm.RealmResults: a live list that reads its query again after each
 * commit to the stand-in store.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Caches its query's rows and reruns the query whenever the store's version has changed since the
 * last read.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> mQuery;
    private final String mSortField;
    private final Sort mSort;
    private List<E> mRows;
    private int mVersion;

    RealmResults(RealmQuery<E> query, String sortField, Sort sort) {
        mQuery = query;
        mSortField = sortField;
        mSort = sort;
    }

    private List<E> rows() {
        int version;
        synchronized (Realm.sTables) {
            version = Realm.sVersion;
        }
        if (mRows == null || version != mVersion) {
            mRows = mQuery.find(mSortField, mSort);
            mVersion = version;
        }
        return mRows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }
}
