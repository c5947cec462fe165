/*
 * Binds a list result whose entries are plain strings, with no fields of its own.
 */
package com.brirovio.android.beauty.lib.model;

public class PresetSongsResult extends BaseListResult<String> {}
