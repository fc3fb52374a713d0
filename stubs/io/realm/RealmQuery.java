// Stand-in for Realm's query (see Realm): the objects of one class whose fields equal the given
// values.
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final Map<String, Object> equalities = new LinkedHashMap<String, Object>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        equalities.put(fieldName, value);
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<E>();
        synchronized (Realm.store) {
            for (RealmObject object : Realm.store) {
                if (clazz.isInstance(object) && matches(object)) {
                    results.add(clazz.cast(object));
                }
            }
        }
        return results;
    }

    private boolean matches(RealmObject object) {
        try {
            for (Map.Entry<String, Object> equality : equalities.entrySet()) {
                Field field = clazz.getDeclaredField(equality.getKey());
                field.setAccessible(true);
                Object value = field.get(object);
                if (value == null ? equality.getValue() != null : !value.equals(equality.getValue())) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
