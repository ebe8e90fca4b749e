/*
 * Stand-in for Realm's io.realm.RealmObject: objects that the stand-in store hands out are bound
 * to their row's key.
 */
package io.realm;

public abstract class RealmObject {

    /** The primary key of the row this object was read from; null for an object never stored. */
    Object mManagedKey;

    public final void deleteFromRealm() {
        if (mManagedKey == null) {
            throw new IllegalStateException("This object is not stored");
        }
        Realm.deleteRow(getClass(), mManagedKey);
    }

    /** An object that was never stored is valid; a stored one while its row exists. */
    public final boolean isValid() {
        return mManagedKey == null || Realm.containsRow(getClass(), mManagedKey);
    }
}
