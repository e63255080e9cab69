/*
 * Stand-in for Realm (io.realm:realm-android-library), whose native core is built only for Android
 * devices and loads on no JVM here. A small object store with the calls the app makes: rows of
 * each model class are kept in memory, keyed by their @PrimaryKey field, and written as JSON to
 * files/realm/<Model>.json, so they are still there at the next start.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements java.io.Closeable {
    private static final Gson gson = new Gson();
    private static final Map<Class<?>, Store<?>> stores = new HashMap<>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static File dir;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static synchronized void init(Context context) {
        dir = new File(context.getFilesDir(), "realm");
        dir.mkdirs();
        stores.clear();
    }

    public static Realm getDefaultInstance() {
        if (dir == null) {
            throw new IllegalStateException("Realm.init(context) was not called");
        }
        return new Realm();
    }

    @SuppressWarnings("unchecked")
    static synchronized <E> Store<E> store(Class<E> modelClass) {
        Store<E> store = (Store<E>) stores.get(modelClass);
        if (store == null) {
            store = new Store<>(modelClass);
            stores.put(modelClass, store);
        }
        return store;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> modelClass) {
        return new RealmQuery<>(modelClass);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        store((Class<E>) object.getClass()).put(object);
        return object;
    }

    /** Writes go straight to the store, so a transaction only marks where they begin and end. */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** Runs the transaction on a background thread; the callbacks come on this thread's Looper. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Handler handler = new Handler(Looper.myLooper());
        executor.execute(() -> {
            // If the transaction throws, any writes it already made stay in the store, where Realm
            // would cancel them.
            try (Realm realm = new Realm()) {
                transaction.execute(realm);
                handler.post(onSuccess::onSuccess);
            } catch (RuntimeException e) {
                handler.post(() -> onError.onError(e));
            }
        });
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // This only sets the flag: a closed instance still serves queries and writes, which Realm
        // refuses with an exception.
        closed = true;
    }

    /** The rows of one model class and the file they are kept in. */
    static final class Store<E> {
        private final Class<E> modelClass;
        private final Field key;
        private final LinkedHashMap<Object, E> rows = new LinkedHashMap<>();
        private final File file;

        Store(Class<E> modelClass) {
            this.modelClass = modelClass;
            Field keyField = null;
            for (Field field : modelClass.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    keyField = field;
                }
            }
            key = keyField;
            file = new File(dir, modelClass.getSimpleName() + ".json");
            if (file.isFile()) {
                try (Reader in = new FileReader(file)) {
                    for (JsonElement element : JsonParser.parseReader(in).getAsJsonArray()) {
                        E row = gson.fromJson(element, modelClass);
                        ((RealmObject) row).valid = true;
                        rows.put(keyOf(row), row);
                    }
                } catch (IOException | RuntimeException e) {
                    rows.clear();
                }
            }
        }

        private Object keyOf(E row) {
            try {
                return key == null ? new Object() : key.get(row);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        synchronized List<E> rows() {
            return new ArrayList<>(rows.values());
        }

        synchronized void put(E row) {
            rows.put(keyOf(row), row);
            save();
        }

        synchronized void remove(Object row) {
            rows.values().remove(row);
            save();
        }

        private void save() {
            JsonArray array = new JsonArray();
            for (E row : rows.values()) {
                array.add(gson.toJsonTree(row, modelClass));
            }
            try (Writer out = new FileWriter(file)) {
                gson.toJson(array, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
