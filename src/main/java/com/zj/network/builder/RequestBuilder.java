/*
 * Base for fluent request builders: the self-type T lets setUrl and addHeader return the subclass,
 * so calls chain.
 */
package com.zj.network.builder;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RequestBuilder <T extends RequestBuilder>{

    protected String url;
    protected Object body;
    protected Map<String, String> headers;
    protected Map<String, String> queryParams;
    protected int timeout;

    public T setUrl(String url){
        this.url=url;
        return (T)this;
    }

    public T addHeader(String name, String value) {
        if (headers == null) {
            // Insertion order is kept, and a repeated header name replaces its earlier value.
            headers = new LinkedHashMap<>();
        }
        headers.put(name, value);
        return (T) this;
    }
}
