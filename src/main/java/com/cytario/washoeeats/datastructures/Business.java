/*
 * Holds one inspected business so it can be passed around as a Serializable value: its id, a
 * display name with the type appended in upper case, the address, phone, a latitude and longitude,
 * drawable ids for its status image and map pin, a distance text, an award flag and a status
 * string. Its inspection histories start empty and are added one at a time after construction. The
 * constructor uses its type argument only inside the name, and the type field stays null until
 * setType is called.
 */
package com.cytario.washoeeats.datastructures;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

public class Business implements Serializable {


    public Business(String id, String name, Address address, String phone, LatLng coordinates, String distance, int statusImageResource, int pinResource, String type, boolean isFoodSafetyAward, String status) {
        this.id = id;
        // The type is appended in upper case, so a name "Grill" with type "cafe" becomes "Grill
        // (CAFE)"; type must not be null here.
        this.name = name + " (" + type.toUpperCase() + ")" ;
        this.address = address;
        this.phone = phone;
        this.status = status;

        // Starts empty; addInspectionHistory is the only way entries are added inside this class.
        inspectionHistory = new ArrayList<>();

        // Only the two coordinates are kept, and coordinates must not be null.
        lat = coordinates.latitude;
        lng = coordinates.longitude;

        this.statusImageResource = statusImageResource;
        this.pinResource = pinResource;

        this.distance = distance;
        this.isFoodSafetyAward = isFoodSafetyAward;
    }

    public boolean isFoodSafetyAward() {
        return isFoodSafetyAward;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private final boolean isFoodSafetyAward;
    private final String status;
    private String type;
    private final int pinResource;
    private final double lat;
    private final double lng;
    private final int statusImageResource;
    private final ArrayList<InspectionHistory> inspectionHistory;
    private final String phone;
    private final String distance;
    private String id;
    private String name;
    private Address address;

    public int getPinResource() {
        return pinResource;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getStatusImageResource() {
        return statusImageResource;
    }

    /**
     * Returns the list itself, not a copy, so callers that add to it or change its entries change
     * this business's history.
     */
    public ArrayList<InspectionHistory> getInspectionHistory() {
        return inspectionHistory;
    }

    public void addInspectionHistory(InspectionHistory history) {
        inspectionHistory.add(history);
    }

    public String getDistance() {
        return distance;
    }

    public String getPhone() {
        return phone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }
}
