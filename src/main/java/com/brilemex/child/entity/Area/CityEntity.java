/*
 * Holds a city's child areas in a string-keyed map that starts empty, and setArea replaces that
 * map reference outright.
 */
package com.brilemex.child.entity.Area;

import java.util.HashMap;
import java.util.Map;

public class CityEntity extends AreaEntity{
    private Map<String,AreaEntity> area;

    public CityEntity() {
        area = new HashMap<String, AreaEntity>();
    }

    public Map<String,AreaEntity> getArea() {
        return area;
    }

    public void setArea(Map<String,AreaEntity> area) {
        this.area = area;
    }
}
