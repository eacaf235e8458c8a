package app.speedtest.data;

import androidx.collection.SimpleArrayMap;

import app.database.statement.SharedSqlStatement;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * The DAOs' shared statements, one per kind: 0 empties app_choice; 1 renames a speed_test row,
 * with the name at index 1 and the id at index 2.
 */
public final class StatementAdapter extends SharedSqlStatement {
    public final int kind;

    public StatementAdapter(Object dao, SpeedTestDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String getSql() {
        return this.kind == 0 ? "DELETE FROM app_choice" : "UPDATE speed_test SET name = ? WHERE id = ?";
    }

    // SharedSqlStatement's collection-view role does not apply to a statement.
    @Override public SimpleArrayMap<Object, Object> getMap() { throw new UnsupportedOperationException(); }
    @Override public Object getCell(int index, int offset) { throw new UnsupportedOperationException(); }
    @Override public int getSize() { throw new UnsupportedOperationException(); }
    @Override public int lastIndexOf(Object value) { throw new UnsupportedOperationException(); }
    @Override public int indexOf(Object value) { throw new UnsupportedOperationException(); }
    @Override public void put(Object key, Object value) { throw new UnsupportedOperationException(); }
    @Override public void removeAt(int index) { throw new UnsupportedOperationException(); }
    @Override public void invalidateCache() { throw new UnsupportedOperationException(); }
    @Override public Object setAt(int index, Object value) { throw new UnsupportedOperationException(); }
}
