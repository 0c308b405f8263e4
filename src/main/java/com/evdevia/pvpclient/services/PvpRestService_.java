/*
 * Implements the REST interface with a Spring RestTemplate that reads and writes only JSON. Each
 * call fills the URL template from a variable map, appends it to the root URL and attaches headers
 * rebuilt for that request from the header map and the stored session token. It returns the answer
 * body as a JSON tree. The root URL starts empty, so callers set it before sending, as the beacon
 * helper does.
 */
package com.evdevia.pvpclient.services;

import android.content.Context;

import com.evdevia.pvpclient.models.SharedPreferences_;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * The template expands each variable into its own part of the URL and encodes it there: the
 * slashes of a path stay, while the JSON of filter, pager and expand is percent-encoded.
 */
public final class PvpRestService_
        implements PvpRestService {
    private RestTemplate restTemplate;
    private String rootUrl;
    /**
     * Extra headers sent on every request of this instance; setHeader replaces a value with the
     * same name.
     */
    private HashMap<String, String> availableHeaders;
    private Context context_;

    public PvpRestService_(Context context) {
        context_ = context;
        restTemplate = new RestTemplate();
        availableHeaders = new HashMap<String, String>();
        rootUrl = "";
        // Clearing first leaves Jackson as the only converter, so request bodies go out as JSON
        // and every answer is read as JSON.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public void setHeader(String name, String value) {
        availableHeaders.put(name, value);
    }

    @Override
    public String getHeader(String name) {
        return availableHeaders.get(name);
    }

    /**
     * The headers set on the service, and the session token when there is one.
     */
    private HttpHeaders headers() {
        HttpHeaders httpHeaders = new HttpHeaders();
        for (Map.Entry<String, String> header : availableHeaders.entrySet()) {
            httpHeaders.set(header.getKey(), header.getValue());
        }
        // Read from preferences on each request, so a new or cleared token applies to the next
        // call without rebuilding the service.
        String token = new SharedPreferences_(context_).token().get();
        // Set after the extra headers, so it replaces any Authorization header given through
        // setHeader; an empty token sends none.
        if (token != null && token.length() > 0) {
            httpHeaders.set("Authorization", "Bearer " + token);
        }
        return httpHeaders;
    }

    @Override
    public JsonNode get(String path) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("path", path);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(headers());
        // An answer without a body gives null here.
        return restTemplate.exchange(rootUrl.concat("/api/{path}"), HttpMethod.GET, requestEntity, JsonNode.class, urlVariables).getBody();
    }

    @Override
    public JsonNode getExpand(String path, String filter, String expand) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("path", path);
        urlVariables.put("filter", filter);
        urlVariables.put("expand", expand);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(headers());
        return restTemplate.exchange(rootUrl.concat("/api/{path}?filter={filter}&expand={expand}"), HttpMethod.GET, requestEntity, JsonNode.class, urlVariables).getBody();
    }

    @Override
    public JsonNode getPaged(String path, String filter, String pager) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("path", path);
        urlVariables.put("filter", filter);
        urlVariables.put("pager", pager);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(headers());
        return restTemplate.exchange(rootUrl.concat("/api/{path}?filter={filter}&pager={pager}"), HttpMethod.GET, requestEntity, JsonNode.class, urlVariables).getBody();
    }

    @Override
    public JsonNode post(String path, Object body) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("path", path);
        // The Jackson converter serializes the body; a null body sends the request without one.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(body, headers());
        return restTemplate.exchange(rootUrl.concat("/api/{path}"), HttpMethod.POST, requestEntity, JsonNode.class, urlVariables).getBody();
    }

    @Override
    public void delete(String path) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("path", path);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(headers());
        // No response type is given, so any answer body is not read.
        restTemplate.exchange(rootUrl.concat("/api/{path}"), HttpMethod.DELETE, requestEntity, null, urlVariables);
    }
}
