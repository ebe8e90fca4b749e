/*
 * Stand-in for Realm's io.realm.Realm, whose native engine does not load on a JVM: an in-process
 * object store, one table a model class, each row keyed by the class's @PrimaryKey field.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Realm {

    /** One writer at a time, as in Realm; readers take the tables' monitor. */
    private static final ReentrantLock sWriteLock = new ReentrantLock();
    /** Rows in insertion order. A stored row is never changed in place, only replaced. */
    static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> sTables = new HashMap<>();
    /** Counts commits, so that live results know when to read again. */
    static int sVersion;

    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> mSnapshot;

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** An instance holds no resources of its own: the store lives as long as the process. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        sWriteLock.lock();
        synchronized (sTables) {
            mSnapshot = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : sTables.entrySet()) {
                mSnapshot.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            }
        }
    }

    public void commitTransaction() {
        synchronized (sTables) {
            sVersion++;
        }
        mSnapshot = null;
        sWriteLock.unlock();
    }

    private void cancelTransaction() {
        synchronized (sTables) {
            sTables.clear();
            sTables.putAll(mSnapshot);
        }
        mSnapshot = null;
        sWriteLock.unlock();
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction on a background thread; the callbacks come on the calling thread's looper.
     * A failing transaction is rolled back.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        final Handler handler = new Handler(Looper.myLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = getDefaultInstance();
                realm.beginTransaction();
                try {
                    transaction.execute(realm);
                } catch (final RuntimeException e) {
                    realm.cancelTransaction();
                    if (onError != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onError.onError(e);
                            }
                        });
                    }
                    return;
                }
                realm.commitTransaction();
                if (onSuccess != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess.onSuccess();
                        }
                    });
                }
            }
        }, "realm-transaction").start();
    }

    /** Inserts the object, or replaces the row with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        E row = copyOf(object);
        Object key = primaryKeyOf(row);
        synchronized (sTables) {
            LinkedHashMap<Object, RealmObject> table = table(object.getClass());
            table.put(key, row);
        }
        return managedCopyOf(row, key);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyToRealmOrUpdate(object));
        }
        return managed;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        synchronized (sTables) {
            table(clazz).clear();
        }
    }

    static void deleteRow(Class<?> clazz, Object key) {
        checkInTransaction();
        synchronized (sTables) {
            table(clazz).remove(key);
        }
    }

    static boolean containsRow(Class<?> clazz, Object key) {
        synchronized (sTables) {
            return table(clazz).containsKey(key);
        }
    }

    private static void checkInTransaction() {
        if (!sWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing the store needs a write transaction");
        }
    }

    static LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = sTables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            sTables.put(clazz, table);
        }
        return table;
    }

    /** The fields that are stored: the model class's own, less static, transient and @Ignore ones. */
    static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && !field.isAnnotationPresent(Ignore.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Object fieldValue(RealmObject object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getSimpleName(), e);
        }
    }

    private static Object primaryKeyOf(RealmObject object) {
        for (Field field : storedFields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyOf(E source) {
        try {
            E copy = (E) source.getClass().getDeclaredConstructor().newInstance();
            for (Field field : storedFields(source.getClass())) {
                field.set(copy, field.get(source));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh object for a row, bound to the row's key so that it can be deleted or checked. */
    static <E extends RealmObject> E managedCopyOf(E row, Object key) {
        E copy = copyOf(row);
        copy.mManagedKey = key;
        return copy;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
