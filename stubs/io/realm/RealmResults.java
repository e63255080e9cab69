/*
 * Stand-in for Realm's RealmResults (see io.realm.Realm): the rows a query found, in the order
 * they were stored.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> rows;
    private RealmChangeListener<RealmResults<E>> listener;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean isValid() {
        return true;
    }

    /** Called once on this thread's Looper, as for an async result that has just loaded. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> changeListener) {
        listener = changeListener;
        new Handler(Looper.myLooper()).post(() -> {
            if (listener != null) {
                listener.onChange(this);
            }
        });
    }

    public void removeAllChangeListeners() {
        listener = null;
    }
}
