/*
 * Stand-in for Realm's io.realm.RealmQuery over the stand-in store: equality conditions on
 * fields, optionally sorted by one field.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Collects equality conditions keyed by field name and returns copies of the table's rows that
 * match all of them, optionally sorted; a second equalTo on the same field replaces the first
 * value in this stub, whereas Realm joins both conditions with AND.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> mClass;
    private final Map<String, Object> mConditions = new LinkedHashMap<>();

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        mConditions.put(fieldName, value);
        return this;
    }

    public E findFirst() {
        List<E> found = find(null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sort) {
        return new RealmResults<>(this, fieldName, sort);
    }

    @SuppressWarnings("unchecked")
    List<E> find(final String sortField, final Sort sort) {
        List<E> found = new ArrayList<>();
        synchronized (Realm.sTables) {
            for (Map.Entry<Object, RealmObject> row : Realm.table(mClass).entrySet()) {
                if (matches(row.getValue())) {
                    found.add(Realm.managedCopyOf((E) row.getValue(), row.getKey()));
                }
            }
        }
        if (sortField != null) {
            Collections.sort(found, new Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E first, E second) {
                    Comparable a = (Comparable) Realm.fieldValue(first, sortField);
                    Comparable b = (Comparable) Realm.fieldValue(second, sortField);
                    int order = a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
                    return sort == Sort.DESCENDING ? -order : order;
                }
            });
        }
        return found;
    }

    private boolean matches(RealmObject row) {
        for (Map.Entry<String, Object> condition : mConditions.entrySet()) {
            if (!Objects.equals(Realm.fieldValue(row, condition.getKey()), condition.getValue())) {
                return false;
            }
        }
        return true;
    }
}
