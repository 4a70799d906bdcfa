/*
 * Plain holder for a code and a name, each null until its setter runs; neither value is checked
 * for format or uniqueness.
 */
package com.brilemex.child.entity.Area;

/**
 * 省市区的公共部分: 编码和名称
 */
public class AreaEntity {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
