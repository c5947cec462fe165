/*
 * Adds a title setter to a type that already reads titles and is editable.
 */
package org.c.titles;

public interface TitleEditor extends Titled, Editable {
    void setTitle(String title);
}
