/*
 * Stand-in for Realm's RealmObject (see io.realm.Realm). An object the store holds is valid until
 * it is deleted; an async lookup that found nothing gives an object that is not valid.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

public abstract class RealmObject implements RealmModel {
    transient boolean valid = true;
    private transient RealmChangeListener<Object> listener;

    public boolean isLoaded() {
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    /** Called once on this thread's Looper, as for an async result that has just loaded. */
    @SuppressWarnings("unchecked")
    public <E> void addChangeListener(RealmChangeListener<E> changeListener) {
        listener = (RealmChangeListener<Object>) changeListener;
        new Handler(Looper.myLooper()).post(() -> {
            if (listener != null) {
                listener.onChange(this);
            }
        });
    }

    public void removeAllChangeListeners() {
        listener = null;
    }

    public void deleteFromRealm() {
        Realm.store(getClass()).remove(this);
        valid = false;
    }
}
