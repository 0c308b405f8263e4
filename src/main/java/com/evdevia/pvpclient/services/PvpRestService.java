package com.evdevia.pvpclient.services;

import com.fasterxml.jackson.databind.JsonNode;

import org.androidannotations.annotations.rest.Delete;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * The PVP server's REST API. Every answer wraps its payload: {"config": ...} or {"data": ...}.
 * A refused call (4xx/5xx) or an unreachable server throws a RestClientException.
 */
@Rest(converters = {MappingJackson2HttpMessageConverter.class})
public interface PvpRestService {
    void setRootUrl(String rootUrl);

    String getRootUrl();

    void setHeader(String name, String value);

    String getHeader(String name);

    @Get("/api/{path}")
    JsonNode get(String path);

    @Get("/api/{path}?filter={filter}&expand={expand}")
    JsonNode getExpand(String path, String filter, String expand);

    @Get("/api/{path}?filter={filter}&pager={pager}")
    JsonNode getPaged(String path, String filter, String pager);

    @Post("/api/{path}")
    JsonNode post(String path, Object body);

    @Delete("/api/{path}")
    void delete(String path);
}
