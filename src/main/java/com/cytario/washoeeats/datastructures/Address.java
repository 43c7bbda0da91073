package com.cytario.washoeeats.datastructures;

import java.io.Serializable;

/**
 * A business's postal address. Empty parts are left out of the one-line form.
 */
public class Address implements Serializable {

    private final String streetName;
    private final String city;
    private final String zip;
    private final String state;

    public Address(String streetName, String city, String zip, String state) {
        this.streetName = streetName;
        this.city = city;
        this.zip = zip;
        this.state = state;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    /**
     * One line: "street, city, state zip", for example "12 Main St, Reno, NV 89501".
     */
    public String getAbsoluteAddress() {
        StringBuilder line = new StringBuilder();
        for (String part : new String[]{streetName, city, (state + " " + zip).trim()}) {
            if (!part.isEmpty()) {
                if (line.length() > 0) {
                    line.append(", ");
                }
                line.append(part);
            }
        }
        return line.toString();
    }
}
