/*
 * Holds a list of locations, each with a src and a location_name string. getLocations returns null
 * when the field was never filled, so callers check it before iterating.
 */
package com.sytavo.cscswlaundry.models;

import java.util.List;

public class ZipCodeResponse {
    private List<ZipCodeBean> locations;

    public List<ZipCodeBean> getLocations() {
        return locations;
    }

    public static class ZipCodeBean {
        private String src;
        private String location_name;

        public String getSrc() {
            return src;
        }

        public String getLocation_name() {
            return location_name;
        }
    }
}
