/*
 * Holds a province's cities in a string-keyed map of CityEntity, so provinces, cities and their
 * areas nest into a tree.
 */
package com.brilemex.child.entity.Area;

import java.util.HashMap;
import java.util.Map;

public class ProvinceEntity extends AreaEntity{
    private Map<String,CityEntity> city;

    public ProvinceEntity() {
        city = new HashMap<String, CityEntity>();

    }

    public Map<String,CityEntity> getCity() {
        return city;
    }

    public void setCity(Map<String,CityEntity> city) {
        this.city = city;
    }
}
