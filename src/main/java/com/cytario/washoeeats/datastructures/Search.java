package com.cytario.washoeeats.datastructures;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * The current search criteria. Unset text is "", as it goes straight into the request. The
 * location is not serialized, so a copy passed in an Intent arrives without one.
 */
public class Search implements Serializable {

    private static Search instance;

    private String businessName = "";
    private String address = "";
    private String city = "";
    private String miles = "";
    private String condition = "";
    private boolean searchByCurrentLocation;
    private transient LatLng latLng;

    private Search() {
    }

    public static Search getInstance() {
        if (instance == null) {
            instance = new Search();
        }
        return instance;
    }

    /**
     * Replaces the current search with a new one holding these values, no condition and no
     * location.
     */
    public static Search updateInstance(String businessName, String address, String city, String miles) {
        instance = new Search();
        instance.businessName = businessName;
        instance.address = address;
        instance.city = city;
        instance.miles = miles;
        return instance;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getMiles() {
        return miles;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setSearchByCurrentLocation(boolean searchByCurrentLocation) {
        this.searchByCurrentLocation = searchByCurrentLocation;
    }
}
