/*
 * Keeps one SQLite file whose schema follows the registered model classes. Each class gets a table
 * named after its simple name, with an autoincrement _id and one column per instance field of a
 * supported type. Models must be registered before open. In one transaction, open creates missing
 * tables, adds missing columns and stamps the current version, then reports an older file version
 * to the callback.
 */
package com.lansabex.android.sdk.lib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SQLite database with one table per registered model class (named after the class, one column per
 * field). open() creates missing tables and columns and, when the file was written by an older
 * version, tells the callback which version that was.
 */
public class DatabaseHelper implements Database {

    public interface Callback {
        void onUpgrade(int oldVersion);
    }

    /**
     * Version 1.0.0.2, one byte per part.
     */
    static final int VERSION = 0x01000002;

    private final Context context;
    private final String name;
    private final Callback callback;
    private final List<Class<?>> models = new ArrayList<Class<?>>();
    /**
     * Null until open and after close; every use of it holds this instance's lock.
     */
    private SQLiteDatabase database;

    public DatabaseHelper(Context context, String name, Callback callback) {
        this.context = context;
        this.name = name;
        this.callback = callback;
    }

    public void registerModel(Class<?> modelClass) {
        // Registering the same class twice has no effect; a class registered after open gets no
        // table until a later open.
        if (!models.contains(modelClass)) {
            models.add(modelClass);
        }
    }

    public synchronized void open() {
        if (database != null) {
            return;
        }
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // Read before the transaction changes it, so it still holds the file's own version.
        int oldVersion = database.getVersion();
        database.beginTransaction();
        try {
            for (Class<?> model : models) {
                createOrAlterTable(model);
            }
            // Stamped inside the transaction, so it is rolled back together with the schema
            // changes if any of them fails.
            database.setVersion(VERSION);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // A new file has version 0 and nothing to upgrade.
        if (oldVersion != 0 && oldVersion < VERSION && callback != null) {
            callback.onUpgrade(oldVersion);
        }
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public synchronized void clear(Class<?> modelClass) {
        // Unregistered classes and a closed file are ignored rather than failing.
        if (database != null && models.contains(modelClass)) {
            database.delete(tableName(modelClass), null, null);
        }
    }

    private void createOrAlterTable(Class<?> model) {
        String table = tableName(model);
        Set<String> existing = new HashSet<String>();
        // Lists the table's current columns; a table that does not exist yields no rows, which is
        // how a missing table is recognized.
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        if (existing.isEmpty()) {
            // E.g. a class with String url and long totalSize gives CREATE TABLE <name> (_id
            // INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, totalSize INTEGER).
            StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(model)) {
                sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            }
            database.execSQL(sql.append(')').toString());
        } else {
            // Existing tables only gain columns for new fields; columns of removed or retyped
            // fields are left as they are.
            for (Field field : columns(model)) {
                if (!existing.contains(field.getName())) {
                    database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + " " + columnType(field.getType()));
                }
            }
        }
    }

    static String tableName(Class<?> model) {
        return model.getSimpleName();
    }

    private static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : model.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static, transient and compiler-generated fields are skipped, as is any field whose
            // type has no column type.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                    && columnType(field.getType()) != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        // Integral and boolean types map to INTEGER and floating types to REAL; any type not
        // listed here gets null and so no column.
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }
}
