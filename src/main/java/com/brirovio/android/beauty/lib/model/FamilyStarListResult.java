/*
 * Paged list whose items are FamilyStarData, adding nothing to BaseListResult.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;


@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyStarListResult extends BaseListResult<FamilyStarData> {
}
