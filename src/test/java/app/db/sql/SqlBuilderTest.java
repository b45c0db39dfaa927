/*
 * Plain JUnit checks of the SQL text SqlBuilder produces. Table and column names are in double
 * quotes, each value gets a ? placeholder, and WHERE columns are qualified by the table and joined
 * with AND.
 */
package app.db.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SqlBuilderTest {

    @Test
    public void insertQuotesNamesAndBindsEveryColumn() {
        // The first argument is used verbatim as the start of the statement.
        assertEquals("INSERT INTO \"book\" (\"id\",\"name\",\"author\") VALUES (?,?,?)",
                SqlBuilder.buildInsertSql("INSERT INTO ", "book", new String[] {"id", "name", "author"}));
    }

    @Test
    public void updateAndDeleteWithAndWithoutWhere() {
        assertEquals("UPDATE \"book\" SET \"name\"=?,\"author\"=? WHERE \"book\".\"id\"=?",
                SqlBuilder.buildUpdateSql("book", new String[] {"name", "author"}, new String[] {"id"}));
        // A null where array, like the empty one below, gives a statement without WHERE.
        assertEquals("UPDATE \"book\" SET \"name\"=?", SqlBuilder.buildUpdateSql("book", new String[] {"name"}, null));
        assertEquals("DELETE FROM \"book\" WHERE \"book\".\"id\"=?",
                SqlBuilder.buildDeleteSql("book", new String[] {"id"}));
        assertEquals("DELETE FROM \"book\"", SqlBuilder.buildDeleteSql("book", new String[0]));
        assertEquals("DELETE FROM \"book\" WHERE \"book\".\"id\"=? AND \"book\".\"shelf\"=?",
                SqlBuilder.buildDeleteSql("book", new String[] {"id", "shelf"}));
    }
}
