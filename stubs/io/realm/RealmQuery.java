// Stand-in for io.realm.RealmQuery (Realm Java 3.x, not served here): conditions on field names, joined by AND, over a table or over earlier results in their order.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private final List<RealmModel> table;
    private final List<E> rows;

    RealmQuery(List<RealmModel> table, List<E> rows) {
        this.table = table;
        this.rows = new ArrayList<E>(rows);
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmModel> List<E> rows(List<RealmModel> table) {
        return (List<E>) new ArrayList<RealmModel>(table);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!Objects.equals(read(rows.get(i), fieldName), value)) rows.remove(i);
        }
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!Objects.equals(read(rows.get(i), fieldName), value)) rows.remove(i);
        }
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (Objects.equals(read(rows.get(i), fieldName), value)) rows.remove(i);
        }
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            String fieldValue = (String) read(rows.get(i), fieldName);
            if (fieldValue == null || !fieldValue.contains(value)) rows.remove(i);
        }
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(table, rows);
    }

    // Stable, so rows with equal values keep their order; nulls sort first ascending.
    public RealmResults<E> findAllSorted(final String fieldName, Sort sortOrder) {
        Comparator<E> comparator = new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E left, E right) {
                Comparable l = (Comparable) read(left, fieldName);
                Comparable r = (Comparable) read(right, fieldName);
                if (l == null || r == null) return l == r ? 0 : (l == null ? -1 : 1);
                return l.compareTo(r);
            }
        };
        if (sortOrder == Sort.DESCENDING) comparator = Collections.reverseOrder(comparator);
        List<E> sorted = new ArrayList<E>(rows);
        Collections.sort(sorted, comparator);
        return new RealmResults<E>(table, sorted);
    }

    // null when nothing matches
    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    // The stored object behind a row (a DynamicRealmObject wraps one).
    static Object row(Object row) {
        return row instanceof DynamicRealmObject ? ((DynamicRealmObject) row).row : row;
    }

    static Object read(Object row, String fieldName) {
        try {
            return field(row(row), fieldName).get(row(row));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object row, String fieldName, Object value) {
        try {
            field(row(row), fieldName).set(row(row), value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object row, String fieldName) {
        try {
            Field field = row.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in "
                    + row.getClass().getSimpleName());
        }
    }
}
