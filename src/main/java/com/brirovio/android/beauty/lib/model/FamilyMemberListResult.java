/*
 * Paged list whose items are FamilyMemberData, adding nothing to BaseListResult.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;


@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyMemberListResult extends BaseListResult<FamilyMemberData> {
}
