/*
 * Gives an element a title that can be read but not set here.
 */
package org.c.titles;

public interface Titled extends Element {
    String getTitle();
}
