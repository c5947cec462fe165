package com.lansabex.android.sdk.lib.database;

/**
 * A database whose tables are the registered model classes.
 */
public interface Database {

    /**
     * Deletes every row of the model's table.
     */
    void clear(Class<?> modelClass);
}
