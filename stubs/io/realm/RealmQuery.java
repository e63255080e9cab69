/*
 * Stand-in for Realm's RealmQuery (see io.realm.Realm): equality conditions on model fields.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    private final Class<E> modelClass;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> modelClass) {
        this.modelClass = modelClass;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        try {
            Field field = modelClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            fields.add(field);
            values.add(value);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
        return this;
    }

    public RealmResults<E> findAll() {
        // The result is a snapshot that does not change after later writes, unlike Realm's live
        // results.
        List<E> rows = new ArrayList<>();
        try {
            for (E row : Realm.store(modelClass).rows()) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) {
                    match = Objects.equals(fields.get(i).get(row), values.get(i));
                }
                if (match) {
                    rows.add(row);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return new RealmResults<>(rows);
    }

    public RealmResults<E> findAllAsync() {
        // This runs at once and returns loaded results, where Realm loads them later on a
        // background thread.
        return findAll();
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first row, or, when there is none, an object that is not valid. */
    public E findFirstAsync() {
        E row = findFirst();
        if (row == null) {
            try {
                row = modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            ((RealmObject) row).valid = false;
        }
        return row;
    }
}
