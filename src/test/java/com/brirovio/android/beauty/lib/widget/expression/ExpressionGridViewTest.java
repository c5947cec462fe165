/*
 * Checks how ExpressionGridView edits an attached EditText. A page is given the full expressions
 * list and its first 27 entries, and position 27, one past them, acts as the delete key. Inserting
 * at the cursor must move the cursor past the code. A delete must remove a whole code, a single
 * character when no code precedes the cursor, and a code that lies outside this page's slice.
 */
package com.brirovio.android.beauty.lib.widget.expression;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.brirovio.android.beauty.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The expression keyboard's edits of the chat input: an emoticon goes in at the cursor, the delete
 * key takes out a whole emoticon code (of any page) or else one character.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionGridViewTest {

    /**
     * Clicks through the grid's own item-click path, using the position as the row id.
     */
    private static void tap(ExpressionGridView page, int position) {
        page.performItemClick(page.getAdapter().getView(position, null, page), position, position);
    }

    @Test
    public void emoticonsGoInAtTheCursorAndTheDeleteKeyTakesOneOutWhole() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> all = Arrays.asList(context.getResources().getStringArray(R.array.expressions));
        ExpressionGridView firstPage = new ExpressionGridView(context);
        firstPage.setData(all, all.subList(0, 27), 0);
        EditText input = new EditText(context);
        firstPage.setEditText(input);

        input.setText("你好");
        input.setSelection(1);
        // The first code is inserted at index 1, and the cursor moves past it: 1 plus the code's 3
        // characters gives 4.
        tap(firstPage, 0);
        assertEquals("你/微笑好", input.getText().toString());
        assertEquals(4, input.getSelectionStart());

        // The first delete removes the whole three-character code before the cursor. The second
        // finds no code there and removes only one character.
        tap(firstPage, 27);
        assertEquals("你好", input.getText().toString());
        tap(firstPage, 27);
        assertEquals("好", input.getText().toString());

        // an emoticon of the second page
        input.setText("好/大兵");
        input.setSelection(4);
        // The delete matches a code at the end of the text even though it is outside this page's
        // 27 entries; setData received the full list as well as the slice.
        tap(firstPage, 27);
        assertEquals("好", input.getText().toString());
    }
}
