/*
 * Holds one name and value pair. ServerApiParamFactory returns four of these, named url,
 * requestMethod, contentType and body, and the body value may be null.
 */
package com.telbevex.cloudz.api;

public class ServerApiParam {
    private String name;
    private Object value;

    public ServerApiParam() {
        /*
         * empty constructor
         */
    }

    public ServerApiParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
