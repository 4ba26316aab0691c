package com.bradavik.transport.getset_package;

/**
 * One field of a form posted to the server: its name and its value.
 */
public class PostDataGetSet {

    private String key;
    private String value;

    public PostDataGetSet(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
