package com.ti.et.phoenix.license.storage;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The JWT and the primary components extracted from it are stored in a
 * properties object. The properties object's string output is eventually
 * encoded and saved in a file on the machine's file system.
 */
public class LicensePropertiesObject {

    private static final Logger LOG = Logger.getLogger(LicensePropertiesObject.class.getName());

    /**
     * Holds the caller's Properties directly, so later changes to that object show through every
     * getter.
     */
    private final Properties licenseProperties;

    public LicensePropertiesObject(Properties values) {
        licenseProperties = values;
    }

    public Properties getPropertiesValues() {
        return licenseProperties;
    }

    /**
     * Returns null for an absent key; a key mapped to null cannot occur because Properties rejects
     * null values.
     */
    public Object getPropertyValueByKey(String key) {
        Object value = null;
        if (licenseProperties.containsKey(key)) {
            value = licenseProperties.get(key);
        }
        return value;
    }

    /**
     * Absent keys give an empty string, so callers test isEmpty() rather than null.
     */
    public String getPropertyStringValueByKey(String key) {
        String value = "";
        if (licenseProperties.containsKey(key)) {
            value = String.valueOf(licenseProperties.get(key));
        }
        return value;
    }

    /**
     * Returns -1 both for an absent key and for a non-numeric value, so -1 cannot be a stored
     * value told apart from failure.
     */
    public int getPropertyIntValueByKey(String key) {
        int value = -1;
        if (licenseProperties.containsKey(key)) {
            try {
                value = Integer.parseInt(String.valueOf(licenseProperties.get(key)));
            } catch (NumberFormatException ex) {
                LOG.log(Level.FINEST, "Property value is not numeric");
            }
        }
        return value;
    }
}
