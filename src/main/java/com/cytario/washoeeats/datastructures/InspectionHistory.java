/*
 * Serializable value for one inspection of a business. All fields are fixed at construction except
 * the violation list. That list starts empty and is filled one at a time by addViolation, or
 * replaced whole by setViolations. getViolations returns the live list, so a caller that adds to
 * it changes this object.
 */
package com.cytario.washoeeats.datastructures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One inspection of a business: its type, result (score) and date, and the violations found.
 * dateServer is the date exactly as the server sent it ("yyyy-MM-dd").
 */
public class InspectionHistory implements Serializable {

    private final String type;
    private final String businessId;
    private final Date date;
    private final String score;
    private final String dateServer;
    private ArrayList<Violation> violations = new ArrayList<>();

    public InspectionHistory(String type, String businessId, Date date, String score, String dateServer) {
        this.type = type;
        this.businessId = businessId;
        this.date = date;
        this.score = score;
        this.dateServer = dateServer;
    }

    public String getType() {
        return type;
    }

    public String getBusinessId() {
        return businessId;
    }

    public Date getDate() {
        return date;
    }

    public String getScore() {
        return score;
    }

    public String getDateServer() {
        return dateServer;
    }

    public ArrayList<Violation> getViolations() {
        return violations;
    }

    public void addViolation(Violation violation) {
        violations.add(violation);
    }

    /**
     * The given list is stored as it is, not copied, so later changes by the caller show through
     * getViolations.
     */
    public void setViolations(ArrayList<Violation> violations) {
        this.violations = violations;
    }
}
