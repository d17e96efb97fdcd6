/*
 * Stand-in for the native micommon location index (com.mapspeople.micommon), which is not served:
 * a plain Java replacement written from the SDK callers (LocationIndex, MPLocation, FloatRangeHolder).
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.EnumSet;

/** A category, venue or building that locations belong to, by its numeric group id. */
public class MIGroup {
    public final int id;
    public final ArrayList<String> aliases;
    public final ArrayList<MITextProperty> names;
    public final EnumSet<MILocationStatus> status;

    public MIGroup(int id, ArrayList<String> aliases, ArrayList<MITextProperty> names, EnumSet<MILocationStatus> status) {
        this.id = id;
        this.aliases = aliases;
        this.names = names;
        this.status = status;
    }
}
