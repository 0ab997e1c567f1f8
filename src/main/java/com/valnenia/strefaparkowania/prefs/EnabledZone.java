/*
 * Holds one zone as listed in the settings. The name, the plain name and the integer identifier
 * are fixed at construction. The enabled flag can be changed by code in this package through
 * setEnabled.
 */
package com.valnenia.strefaparkowania.prefs;

/**
 * Represents zone which is enabled or disabled in the settings
 */
public class EnabledZone {
    private final Integer zoneIdentifier; //this is "enabled zone" identifier
    private final String zoneName;
    private final String zonePlainName;
    private boolean enabled;

    EnabledZone(String zoneName, String zonePlainName,  boolean enabled, Integer zoneIdentifier) {
        this.zoneIdentifier = zoneIdentifier;
        this.zoneName = zoneName;
        this.zonePlainName = zonePlainName;
        this.enabled = enabled;
    }

    String getZoneName() {
        return zoneName;
    }

    public String getZonePlainName() {
        return zonePlainName;
    }

    Integer getZoneIdentifier() {
        return zoneIdentifier;
    }

    @Override
    public String toString() {
        // List widgets that call toString display the zone name for this object.
        return zoneName;
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
