// Stand-in for io.realm.RealmResults (Realm Java 3.x, not served here): the stored objects a query found, in order; deleting removes them from the Realm.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final List<RealmModel> table;
    private final List<E> rows;

    RealmResults(List<RealmModel> table, List<E> rows) {
        this.table = table;
        this.rows = new ArrayList<E>(rows);
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<E>(table, rows);
    }

    public boolean deleteAllFromRealm() {
        if (rows.isEmpty()) return false;
        for (E row : rows) {
            table.remove(RealmQuery.row(row));
        }
        rows.clear();
        return true;
    }

    public void deleteFromRealm(int location) {
        table.remove(RealmQuery.row(rows.remove(location)));
    }
}
