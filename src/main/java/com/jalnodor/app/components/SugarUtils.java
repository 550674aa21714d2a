/*
 * Wraps SugarORM lookups by equality on a single column.
 */
package com.jalnodor.app.components;

import com.orm.SugarRecord;

import java.util.List;

/**
 * Util class for sugarORM
 */
public class SugarUtils {

    private SugarUtils() {

    }

    public static <T extends SugarRecord<?>> List<T> findAll(Class<T> type, String field,
                                                            String fieldValue) {
        // The column name is concatenated into the where clause while the value is bound to the ?
        // placeholder.
        return SugarRecord.find(type, field + " = ?", fieldValue);
    }

    public static <T extends SugarRecord<?>> T findOne(Class<T> type, String field,
                                                           String fieldValue) {
        // Returns the first match; an empty result makes get(0) throw.
        return findAll(type, field, fieldValue).get(0);
    }

}
