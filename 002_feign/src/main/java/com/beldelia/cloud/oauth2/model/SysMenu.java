/*
 * Holds one menu entry as a plain bean, so JSON fields of the same names bind to it.
 */
package com.beldelia.cloud.oauth2.model;

public class SysMenu {

    private Long id;

    /**
     * Links entries into a tree; in the feign test's data the root entry carries 0.
     */
    private Long parentId;

    private String name;

    private String url;

    public void setId(Long id) {
        this.id = id;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
