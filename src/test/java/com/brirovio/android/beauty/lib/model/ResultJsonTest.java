/*
 * Parses a two-item list answer and checks isAllDataLoaded: with size 2 the page is full and more
 * may follow; with size 3 it is the last.
 */
package com.brirovio.android.beauty.lib.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansabex.android.sdk.lib.util.JsonUtils;

import org.junit.Test;

/**
 * The paging rule of the server's list answers.
 */
public class ResultJsonTest {

    /**
     * Swaps every single quote for a double quote, so the tests can write JSON without escapes.
     */
    private static String json(String text) {
        return text.replace('\'', '"');
    }

    @Test
    public void aPageShorterThanItsSizeIsTheLast() {
        MountListResult full = JsonUtils.fromJson(json("{'code':1,'data':[{'_id':1},{'_id':2}]}"), MountListResult.class);
        full.setPage(1);
        full.setSize(2);
        assertFalse(full.isAllDataLoaded());
        full.setSize(3);
        assertTrue(full.isAllDataLoaded());
    }
}
