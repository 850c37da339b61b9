/*
 * Keeps three independent sets of sixteen boolean flags, dg1 to dg16. Each set is a lazily created
 * shared instance reached through its own getter. Every new set starts with all sixteen flags
 * true, and toJsonString writes them under the keys DG1 to DG16. Changing a flag on one instance
 * leaves the other two untouched, since each holds its own fields.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONObject;

public class DataGroupSettings {
    /**
     * Each stays null until its getter first runs and is then reused by every later call.
     */
    private static DataGroupSettings firstInstance, secondInstance, thirdInstance;

    /**
     * Each dgN flag is written by toJsonString under the key DGN, for example dg3 under DG3.
     */
    private boolean dg1;
    private boolean dg2;
    private boolean dg3;
    private boolean dg4;
    private boolean dg5;
    private boolean dg6;
    private boolean dg7;
    private boolean dg8;
    private boolean dg9;
    private boolean dg10;
    private boolean dg11;
    private boolean dg12;
    private boolean dg13;
    private boolean dg14;
    private boolean dg15;
    private boolean dg16;

    /**
     * Private, so instances come only from the three getters. It calls all sixteen setters with
     * true, so a fresh instance serializes as sixteen true values.
     */
    private DataGroupSettings() {
        setDg1(true);
        setDg2(true);
        setDg3(true);
        setDg4(true);
        setDg5(true);
        setDg6(true);
        setDg7(true);
        setDg8(true);
        setDg9(true);
        setDg10(true);
        setDg11(true);
        setDg12(true);
        setDg13(true);
        setDg14(true);
        setDg15(true);
        setDg16(true);
    }

    /**
     * Returns the third set, creating it on the first call with all flags true.
     */
    public static DataGroupSettings getThirdInstance() {
        if (DataGroupSettings.thirdInstance == null) {
            DataGroupSettings.thirdInstance = new DataGroupSettings();
        }
        return DataGroupSettings.thirdInstance;
    }

    /**
     * Returns the second set, creating it on the first call with all flags true.
     */
    public static DataGroupSettings getSecondInstance() {
        if (DataGroupSettings.secondInstance == null) {
            DataGroupSettings.secondInstance = new DataGroupSettings();
        }
        return DataGroupSettings.secondInstance;
    }

    /**
     * Returns the first set, creating it on the first call with all flags true.
     */
    public static DataGroupSettings getFirstInstance() {
        if (DataGroupSettings.firstInstance == null) {
            DataGroupSettings.firstInstance = new DataGroupSettings();
        }
        return DataGroupSettings.firstInstance;
    }

    /**
     * Builds a new object on each call, so the output reflects the current flags. Returns null if
     * building the JSON fails.
     */
    public String toJsonString() {
        try {
            JSONObject object = new JSONObject();
            object.put("DG1", isDg1());
            object.put("DG2", isDg2());
            object.put("DG3", isDg3());
            object.put("DG4", isDg4());
            object.put("DG5", isDg5());
            object.put("DG6", isDg6());
            object.put("DG7", isDg7());
            object.put("DG8", isDg8());
            object.put("DG9", isDg9());
            object.put("DG10", isDg10());
            object.put("DG11", isDg11());
            object.put("DG12", isDg12());
            object.put("DG13", isDg13());
            object.put("DG14", isDg14());
            object.put("DG15", isDg15());
            object.put("DG16", isDg16());

            return object.toString();
        } catch (Exception e) {
            TraceLogger.logError(e);
        }
        return null;
    }

    /**
     * Each setter and getter touches only its own field on this instance and does no checking or
     * notifying.
     */
    public void setDg1(boolean dg1) {
        this.dg1 = dg1;
    }

    public boolean isDg1() {
        return dg1;
    }

    public void setDg10(boolean dg10) {
        this.dg10 = dg10;
    }

    public boolean isDg10() {
        return dg10;
    }

    public void setDg11(boolean dg11) {
        this.dg11 = dg11;
    }

    public boolean isDg11() {
        return dg11;
    }

    public void setDg12(boolean dg12) {
        this.dg12 = dg12;
    }

    public boolean isDg12() {
        return dg12;
    }

    public void setDg13(boolean dg13) {
        this.dg13 = dg13;
    }

    public boolean isDg13() {
        return dg13;
    }

    public void setDg14(boolean dg14) {
        this.dg14 = dg14;
    }

    public boolean isDg14() {
        return dg14;
    }

    public void setDg15(boolean dg15) {
        this.dg15 = dg15;
    }

    public boolean isDg15() {
        return dg15;
    }

    public void setDg16(boolean dg16) {
        this.dg16 = dg16;
    }

    public boolean isDg16() {
        return dg16;
    }

    public void setDg2(boolean dg2) {
        this.dg2 = dg2;
    }

    public boolean isDg2() {
        return dg2;
    }

    public void setDg3(boolean dg3) {
        this.dg3 = dg3;
    }

    public boolean isDg3() {
        return dg3;
    }

    public void setDg4(boolean dg4) {
        this.dg4 = dg4;
    }

    public boolean isDg4() {
        return dg4;
    }

    public void setDg5(boolean dg5) {
        this.dg5 = dg5;
    }

    public boolean isDg5() {
        return dg5;
    }

    public void setDg6(boolean dg6) {
        this.dg6 = dg6;
    }

    public boolean isDg6() {
        return dg6;
    }

    public void setDg7(boolean dg7) {
        this.dg7 = dg7;
    }

    public boolean isDg7() {
        return dg7;
    }

    public void setDg8(boolean dg8) {
        this.dg8 = dg8;
    }

    public boolean isDg8() {
        return dg8;
    }

    /**
     * For example, calling setDg9(false) makes the next toJsonString output contain "DG9": false.
     */
    public void setDg9(boolean dg9) {
        this.dg9 = dg9;
    }

    public boolean isDg9() {
        return dg9;
    }
}
