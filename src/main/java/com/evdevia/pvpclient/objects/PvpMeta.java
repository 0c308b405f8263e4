/*
 * Holds a list answer's paging numbers; a field missing from the JSON stays 0 and unknown fields
 * are ignored.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Paging info of a list answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpMeta {
    public int totalCount;
    public int pageIndex;
    public int pageSize;
}
