package org.c.titles;

/**
 * Marks a type that has a title.
 */
public interface Element {
}
