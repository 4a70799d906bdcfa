/*
 * Holds the parsed area data as a map from province code to ProvinceEntity; the map is null until
 * set, and a lookup by an unknown code returns null.
 */
package com.brilemex.child.entity.Area;

import java.util.Map;

/**
 * area.json 的内容: 省份按编码存放
 */
public class AreaDataEntity {

    private Map<String, ProvinceEntity> data;

    public Map<String, ProvinceEntity> getData() {
        return data;
    }

    public void setData(Map<String, ProvinceEntity> data) {
        this.data = data;
    }
}
