package org.c.titles;

/**
 * Marks a type whose content can be changed.
 */
public interface Editable {
}
