/*
 * Names the bootstrap JSON file for this model after the class itself: bootstrapFilename formats
 * the fully qualified class name with a .json suffix.
 */
package com.belratix.casual.models;

import com.belratix.base.ModelObject;

import java.util.Locale;

public class OfflineModel extends ModelObject {
    public static Object loadFromFile() {
        String filename = OfflineModel.bootstrapFilename();
        String[] filenameParts = filename.split(".");
        return null;
    }
    
    /**
     * Returns the fully qualified class name plus .json, e.g.
     * com.belratix.casual.models.OfflineModel.json.
     */
    public static String bootstrapFilename() {
        return String.format(Locale.ENGLISH, "%s.json", OfflineModel.class.getName());
    }
}
