/*
 * Maps shelf items to rows of one SQLite table by reflection. The columns are the item class's
 * non-static fields, taken through columns() in declaration order, so onCreate, insert, update and
 * loadAll all use the same field list. Writes bind the field values as arguments to statements
 * built by SqlBuilder, and every data method is synchronized on the single shared helper.
 */
package app.bookshelf.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.sql.SqlBuilder;

import com.evveza.adreader.service.model.BookShelfItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's rows in SQLite: one table named after the item class, one column per field, keyed by
 * bookId.
 */
public class BookShelfDao extends SQLiteOpenHelper {
    /**
     * One helper per application context; getInstance replaces it when a different application
     * context asks.
     */
    private static BookShelfDao instance;
    private final Context appContext;

    private BookShelfDao(Context appContext) {
        super(appContext, "bookshelf.db", null, 1);
        this.appContext = appContext;
    }

    /**
     * The caller's context is reduced to its application context before the identity comparison
     * and before it is stored, so an Activity passed in is not kept by the singleton.
     */
    public static synchronized BookShelfDao getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new BookShelfDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Only fields declared on the class itself are included, made accessible so private ones can
     * be read and set; names() and values() walk this same order, which keeps column names and
     * bound values aligned.
     */
    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field field : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String[] names(List<Field> fields) {
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields.get(i).getName();
        }
        return names;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE \"BookShelfItem\" (");
        for (Field field : columns(BookShelfItem.class)) {
            SqlBuilder.appendQuoted(sql, field.getName());
            // Only String fields become TEXT; every other type, long and boolean included, is
            // stored as INTEGER, which is how loadAll reads them back.
            sql.append(field.getType() == String.class ? " TEXT" : " INTEGER");
            sql.append(field.getName().equals("bookId") ? " PRIMARY KEY," : ",");
        }
        // Turns the comma left after the last column into the closing parenthesis, e.g. "...
        // INTEGER PRIMARY KEY," becomes "... INTEGER PRIMARY KEY)".
        sql.setCharAt(sql.length() - 1, ')');
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized <T> void loadAll(List<T> list, Class<T> cls) {
        List<Field> fields = columns(cls);
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM \"" + cls.getSimpleName() + "\"", null)) {
            while (cursor.moveToNext()) {
                // Needs a no-argument constructor; any reflective failure here or in a field set
                // surfaces as IllegalStateException.
                T item = cls.newInstance();
                for (Field field : fields) {
                    // Throws IllegalArgumentException when the table has no column named after the
                    // field.
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    if (field.getType() == String.class) {
                        field.set(item, cursor.getString(column));
                    } else if (field.getType() == long.class) {
                        field.setLong(item, cursor.getLong(column));
                    } else if (field.getType() == boolean.class) {
                        // Booleans were stored as INTEGER, so any non-zero value reads back as
                        // true.
                        field.setBoolean(item, cursor.getInt(column) != 0);
                    } else {
                        field.setInt(item, cursor.getInt(column));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] values(Object item, List<Field> fields) {
        Object[] values = new Object[fields.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = fields.get(i).get(item);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public synchronized void insert(BookShelfItem item) {
        List<Field> fields = columns(BookShelfItem.class);
        getWritableDatabase().execSQL(SqlBuilder.buildInsertSql("INSERT INTO ", "BookShelfItem", names(fields)),
                values(item, fields));
    }

    public synchronized void update(BookShelfItem item) {
        List<Field> fields = columns(BookShelfItem.class);
        Object[] values = values(item, fields);
        // Every column value is bound first and then the bookId for the WHERE key, so with five
        // fields args has six entries, the last being the bookId.
        Object[] args = new Object[values.length + 1];
        System.arraycopy(values, 0, args, 0, values.length);
        args[values.length] = item.getBookId();
        getWritableDatabase().execSQL(SqlBuilder.buildUpdateSql("BookShelfItem", names(fields), new String[] {"bookId"}), args);
    }

    public synchronized void delete(BookShelfItem item) {
        getWritableDatabase().execSQL(SqlBuilder.buildDeleteSql("BookShelfItem", new String[] {"bookId"}),
                new Object[] {item.getBookId()});
    }
}
