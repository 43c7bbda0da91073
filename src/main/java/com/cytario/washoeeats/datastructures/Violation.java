/*
 * Holds one inspection violation: its code and description, which can be changed, plus the
 * business id, the inspection date as text and a critical flag, which are fixed at construction.
 */
package com.cytario.washoeeats.datastructures;

import java.io.Serializable;

public class Violation implements Serializable {

    /**
     * The detail fragment reads a first violation with code "no internet" as a sign that the whole
     * batch holds no real data.
     */
    private String code;
    private String description;
    private final String businessId;
    /**
     * Kept as text; the detail fragment parses it with its server date format to match the
     * violation to an inspection.
     */
    private final String inspectionDate;
    private final boolean isCritical;

    public Violation(String code, String description, String businessId, String inspectionDate, boolean isCritical) {
        this.code = code;
        this.description = description;
        this.businessId = businessId;
        this.inspectionDate = inspectionDate;
        this.isCritical = isCritical;
    }

    public boolean isCritical() {
        return isCritical;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getInspectionDate() {
        return inspectionDate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
