package com.quadarix.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.livedata.LiveUpdate;
import com.mapspeople.micommon.MIBaseType;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;
import com.mapspeople.micommon.MIGeometry;
import com.mapspeople.micommon.MILocation;
import com.mapspeople.micommon.MILocationStatus;
import com.mapspeople.micommon.MITextProperty;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Holder class for a Location (room/area/POI) in QuadaRix.
 * <p>
 * This class encapsulates the properties imported from a quadaRix location, e.g. location id, bounds, etc.
 */
public class MPLocation implements MPEntity {

    private static final String logTag = MPLocation.class.getSimpleName();
    /**
     * This order sets the order of the text properties. "fields" expands into one entry per
     * non-empty custom field.
     */
    private static final String[] propertyKeys = new String[] { "name", "floor", "floorName", "building", "venue", "type", "description", "externalId", "fields" };

    private MILocation cachedMiLocation;
    private MPPoint cachedPoint;

    @SerializedName( "id")
    private final String locationId;

    @SerializedName( "geometry")
    private MPGeometry geometry;

    @SerializedName( "properties")
    private LocationRecord properties = new LocationRecord();

    @SerializedName("restrictions")
    private String[] f; // restrictions; set by field name in MPLocationDeserializer

    /**
     * Weakly held, so the POI type may be collected. resolveSelectable then defaults to true.
     */
    private WeakReference typeRef = new WeakReference( null );

    private MPIcon icon;

    boolean excluded = false;
    boolean labelHidden = false;

    /**
     * Integer.MAX_VALUE means no floor. Text properties skip it and getPoint maps it to 0.
     */
    private int floorIndex = Integer.MAX_VALUE;
    private boolean infoWindowShown = false; // True if an infowindow is active for this location.
    private SelectionState state = SelectionState.NONE; // Current state of selection/highlight icon
    private HashMap<String, LiveUpdate> q = new HashMap<>(); // live updates; set by field name in MPLocationDeserializer
    private int order = -1;
    String displayRuleName;
    private int rank;
    /**
     * Set while the location is drawn as part of a cluster rather than on its own.
     */
    boolean visible;

    /**
     * Builder for MPLocation objects
     */
    public static final class Builder {
        String locationId;
        MPGeometry geometry;
        String displayRuleName;
        String[] aliases = new String[0];
        LocationRecord properties = new LocationRecord();
        MPLocation source;
        boolean fromExisting = false;
        int order;
        int rank;

        private void putProperty( String key, Object o ) {
            switch ( key ) {
                case "description":
                    properties.description = ( String ) o;
                    break;
                case "floorName":
                    properties.floorName = ( String ) o;
                    break;
                case "externalId":
                    properties.externalId = ( String ) o;
                    break;
                case "activeTo":
                    properties.activeTo = ( Long ) o;
                    break;
                case "building":
                    properties.buildingId = ( String ) o;
                    break;
                case "anchor":
                    properties.anchor = ( MPPoint ) o;
                    break;
                case "fields":
                    if ( o instanceof HashMap ) {
                        HashMap<String,MPDataField> map = ( HashMap<String,MPDataField> ) o;
                        // Empty maps and arrays are stored as null, matching normalizeProperties,
                        // so readers need only a null check.
                        if ( map.size() > 0 ) {
                            properties.fields = map;
                        } else {
                            properties.fields = null;
                        }
                    } else {
                        properties.fields = null;
                    }
                    break;
                case "aliases":
                    if ( o != null ) {
                        String[] t = ( String[] ) o;
                        if ( t.length > 0 ) {
                            properties.aliases = t;
                        } else {
                            properties.aliases = null;
                        }
                    } else {
                        properties.aliases = null;
                    }
                    break;
                case "status":
                    properties.status = ( Integer ) o;
                    break;
                case "imageURL":
                    properties.imageUrl = ( String ) o;
                    break;
                case "locationType":
                    properties.locationType = ( String ) o;
                    break;
                case "name":
                    // Null becomes an empty string, so a name set through the builder is never
                    // null.
                    properties.name = o != null ? o.toString() : "";
                    break;
                case "type":
                    properties.type = ( String ) o;
                    break;
                case "floor":
                    properties.floorId = ( String ) o;
                    break;
                case "venue":
                    properties.venueId = ( String ) o;
                    break;
                case "categories":
                    if ( o instanceof HashMap ) {
                        HashMap<String, String> map = ( HashMap<String,String> ) o;
                        if ( map.size() > 0 ) {
                            properties.categories = map;
                        } else {
                            properties.categories = null;
                        }
                    } else {
                        properties.categories = null;
                    }
                    break;
                case "displayRule":
                    properties.displayRule = ( MPImmutableDisplayRule ) o;
                    break;
                case "activeFrom":
                    properties.activeFrom = ( Long ) o;
                    break;
                default:
                    // Keys outside this list throw. A value of the wrong type throws
                    // ClassCastException at its cast.
                    throw new IllegalStateException( "Unexpected value: " + key );
            }
        }

        public Builder( MPLocation l ) {
            fromExisting = true;
            copyFrom( l );
        }

        private void copyFrom( MPLocation l ) {
            source = l;
            locationId = l.getLocationId();
            geometry = l.getGeometry();
            // The builder holds the same LocationRecord instance as the source location, so
            // property setters on this builder also change the source's record before build is
            // called.
            properties = l.getProperties();
            // The builder's aliases field carries the restrictions array here. The constructor
            // writes it back to the restrictions field, not to properties.aliases.
            aliases = l.getRestrictions();
            displayRuleName = l.displayRuleName;
            order = l.getOrder();
            rank = l.getRank();
        }

        Builder setStatus(Integer status) {
            putProperty( "status", status );
            return this;
        }

        public Builder( String id ) {
            // A null or empty id is replaced by a generated one.
            locationId = id == null || TextUtils.isEmpty( id ) ? CollectionUtils.generateId() : id;
            // New builders default to "poi" until setLocationType is called.
            putProperty( "locationType", "poi");
        }

        Builder() {
        }

        /**
         * Sets the geometry for this MPPOI
         */
        public Builder setGeometry( MPPolygonGeometry geometry ) {
            this.geometry = geometry;
            return this;
        }

        /**
         * Sets the geometry for MPLocation
         */
        Builder setGeometry2( MPGeometry geometry ) {
            this.geometry = geometry;
            return this;
        }

        /**
         * Sets the position for this MPPOI
         */
        public Builder setPosition( MPPoint position ) {
            putProperty( "anchor", position );

            // The anchor keeps the passed object while the geometry gets a copy, so later changes
            // to the passed point affect only the anchor.
            this.geometry = new MPPoint( position.getLat(), position.getLng(), position.getFloorIndex() );
            return this;
        }

        /**
         * Sets the location name
         */
        public Builder setName( String name ) {
            putProperty( "name", name );
            return this;
        }

        /**
         * Set the description of this MPPOI
         */
        public Builder setDescription( String description ) {
            putProperty( "description", description );
            return this;
        }

        /**
         * Set one or more alias for this MPPOI. These are used in the search to find this MPPOI.
         */
        public Builder setAliases( String[] aliases ) {
            putProperty( "aliases", aliases );
            return this;
        }

        /**
         * Set the building this MPPOI resides in
         */
        public Builder setBuilding( String building ) {
            putProperty( "building", building );
            return this;
        }

        public Builder setCategories( List<String> categories ) {
            HashMap<String,String> values = new HashMap<>( 4 );
            for ( String id : categories ) {
                // Category ids are kept as keys with empty values. Only the keys are read back by
                // getCategories and collectCategoryIds.
                values.put( id, "" );
            }
            putProperty( "categories", values );
            return this;
        }

        public Builder setLocationType( String locationType ) {
            switch ( locationType ) {
                case "building":
                case "poi":
                case "area":
                case "room":
                case "asset":
                case "floor":
                case "venue":
                    putProperty( "locationType", locationType );
                    break;
                default:
                    // An unrecognised type falls back to "poi" once the precondition call returns.
                    SdkPreconditions.require( false, "Unknown locationType: " + locationType );
                    putProperty( "locationType", "poi" );
            }
            return this;
        }

        /**
         * Sets the floor name
         */
        public Builder setFloorName( String floorName ) {
            putProperty( "floorName", floorName );
            return this;
        }

        /**
         * Set id of floor that MPPOI resides on
         */
        public Builder setFloorIndex( int floorIndex ) {
            // The floor index is stored as text and parsed back to an int in applyProperties.
            putProperty( "floor", "" + floorIndex );
            return this;
        }

        /**
         * Set the type of this MPPOI.
         */
        public Builder setType( String type ) {
            putProperty( "type", type );
            return this;
        }

        /**
         * Set an external ID for this MPPOI, e.g. One that corresponds to an ID in another systems
         */
        public Builder setExternalId( String externalId ) {
            putProperty( "externalId", externalId );
            return this;
        }

        /**
         * Set the active from time stamp for this location. A location is made active starting from this time and until the time set using setActiveTo (or forever if no time was set using setActiveTo)
         * @param millis The start time for the active time stamp
         */
        public Builder setActiveFrom( long millis ) {
            putProperty( "activeFrom", millis / 1000 );
            return this;
        }

        /**
         * Set the active until timestamp for this MPPOI. The MPPOI is only made active starting from the time given via setActiveFrom (or forever if no time was set using setActiveFrom) and until this timestamp
         * @param millis The end time for the active time stamp
         */
        public Builder setActiveTo( long millis ) {
            putProperty( "activeTo", millis / 1000 );
            return this;
        }

        /**
         * Set custom data fields for this MPPOI
         */
        public Builder setFields( HashMap<String,MPDataField> fields ) {
            putProperty( "fields", fields );
            return this;
        }

        /**
         * Set venue for this MPPOI
         */
        public Builder setVenue( String venue ) {
            putProperty( "venue", venue );
            return this;
        }

        public Builder setPosition( double latitude, double longitude ) {
            MPPoint point = new MPPoint( latitude, longitude );
            putProperty( "anchor", point );
            // This overload gives the anchor and the geometry separate points, both without a
            // floor index.
            this.geometry = new MPPoint( latitude, longitude );
            return this;
        }

        public Builder setGeometry( MPPoint point ) {
            this.geometry = new MPPoint( point.getLat(), point.getLng(), point.getFloorIndex() );
            return this;
        }


        /**
         * Builds the MPPOI signifying this location
         */
        public MPLocation build() {
            MPLocation loc = new MPLocation( this, fromExisting );
            return loc;
        }
    }

    /**
     * Creates a location from deserialized data
     */
    MPLocation( String locationId, MPGeometry geometry, LocationRecord properties ) {
        this.locationId = locationId;
        this.geometry = geometry;
        this.properties = properties;
        // A 1x1 placeholder bitmap. initialize swaps it for the default bitmap.
        this.icon = new MPIcon(new MapIcon( Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888 ), MPAlign.CENTER ));
    }

    /**
     * Creates a location from a Builder. Order, rank and display rule name are only taken over
     * when the builder was made from an existing location.
     */
    MPLocation( Builder builder, boolean fromExisting ) {
        this.locationId = builder.locationId;
        this.geometry = builder.geometry;
        applyProperties( builder.properties );
        this.f = builder.aliases;
        this.icon = new MPIcon( new MapIcon( IconCache.getInstance().getDefaultBitmap(), MPAlign.CENTER ) );
        // Applied after applyProperties, so the copied displayRuleName overrides one derived from
        // the record. A fresh builder leaves order at -1 and rank at 0.
        if ( fromExisting ) {
            displayRuleName = builder.displayRuleName;
            order = builder.order;
            rank = builder.rank;
        }
    }

    private String resolveDisplayRuleText() {
        Reference<DisplayRuleManager> displayRuleManager = QuadaRix.getInternal().getDisplayRuleManager();
        if ( displayRuleManager.get() != null ) {
            MPDisplayRule displayRule = displayRuleManager.get().resolveDisplayRule( this );
            // Empty text is used when the registry is gone or no rule resolves.
            if ( displayRule != null ) {
                return displayRule.getIconId();
            }
        }
        return "";
    }

    void addIconLayer( MapIcon i ) {
        this.icon.add( i );
    }

    void removeIconLayer( MPAlign align ) {
        this.icon.remove( align );
    }

    void setRank( int rank ) {
        this.rank = rank;
    }

    Long getActiveTo() {
        return properties != null ? properties.activeTo : null;
    }

    /**
     * Adds the display rule layer to the location marker icon, stores the bitmap in the
     * reusable bitmap cache - if not already present - and returns the bitmap to be used by the map.
     *
     * @return Reusable bitmap
     */
    IconResult buildIconResult() {
        this.icon.add( new MapIcon( resolveDisplayRuleText() ) );
        Bitmap bitmap = icon.draw();
        
        String hash = icon.getId();
        boolean isCached = IconCache.getInstance().hasIcon( hash );
        // A known hash returns the freshly drawn bitmap under that hash without caching it again.
        if ( isCached )
            return new IconResult( bitmap, hash );

        IconResult result = IconCache.getInstance().cacheBitmap( bitmap, hash );
        return result;
    }

    void setOrder( int order ) {
        this.order = order;
    }

    /**
     * Copies the internals of the given location record
     */
    void copyFrom( MPLocation loc ) {
        // The cached point and MI location are dropped first, so the next getPoint or toMiLocation
        // rebuilds from the new record and geometry. Order, rank, live updates and selection state
        // are kept.
        cachedMiLocation = null;
        cachedPoint = null;
        this.applyProperties( loc.properties );
        this.f = loc.f;
        this.geometry = loc.geometry;
    }

    final MILocation toMiLocation(LocationIndex loader) {
        // Always rebuilt. cachedMiLocation only stores the latest result.
        cachedMiLocation = buildMiLocation(loader);
        return cachedMiLocation;
    }

    final void setSelectionState( boolean selected, boolean visible ) {
        // Transitions: from NONE, setting X gives X. From X, clearing X gives NONE. From X,
        // setting a different state gives SELECTED_AND_HIGHLIGHTED. From SELECTED_AND_HIGHLIGHTED,
        // clearing selection gives HIGHLIGHT and clearing highlight gives SELECTION. Clearing a
        // state that is not held changes nothing.
        updateState( SelectionState.SELECTION, selected );
        infoWindowShown = visible;
    }

    Long getActiveFrom() {
        return ( properties != null ? properties.activeFrom : null );
    }

    final void setHighlighted( boolean highlighted ) {
        updateState( SelectionState.HIGHLIGHT, highlighted );
    }

    /**
     * Resolves the combined selection/highlight state when a selection or highlight is set or cleared.
     */
    void updateState( SelectionState locationState, boolean isPropagating ) {

        // No current state: take over the requested state when it is set
        if ( state == SelectionState.NONE || state == null ) {
            if ( isPropagating ) {
                state = locationState;
            }
        // Object has selected and highlighted state and we want to deselect this, mapping this to highlight state
        } else if ( state == SelectionState.SELECTED_AND_HIGHLIGHTED && !isPropagating && locationState == SelectionState.SELECTION ) {
            state = SelectionState.HIGHLIGHT;
        // Object has selected and highlighted state and we want to unhighlight this, mapping this to selection state
        } else if ( state == SelectionState.SELECTED_AND_HIGHLIGHTED && !isPropagating && locationState == SelectionState.HIGHLIGHT ) {
            state = SelectionState.SELECTION;
        // we have state == locationState and we want to clear it -> none
        } else if ( state != SelectionState.SELECTED_AND_HIGHLIGHTED && locationState == state && !isPropagating ) {
            state = SelectionState.NONE;
        // The object's state isn't none and another state is set on top of it, map this state to selectedAndHighlighted
        } else if ( locationState != state && isPropagating ) {
            state = SelectionState.SELECTED_AND_HIGHLIGHTED;
        }
    }

    /**
     * Extract locations properties and apply them internally to the POI
     */
    private void applyProperties( LocationRecord properties ) {
        this.properties = properties;
        String floorId = this.properties.floorId;
        // floorId must hold a decimal integer: setFloorIndex(2) stores "2", which parses back to
        // 2. Any other text throws NumberFormatException. Null or empty gives the
        // Integer.MAX_VALUE "no floor" value.
        floorIndex = floorId != null && !TextUtils.isEmpty( floorId ) ? Integer.parseInt(this.properties.floorId) : Integer.MAX_VALUE;
        MPImmutableDisplayRule displayRule = this.properties.displayRule;
        // Only a record with a display rule overwrites displayRuleName. A record without one keeps
        // the previous name.
        if ( displayRule != null ) {
            displayRuleName = displayRule.getRuleId();
        }
    }

    private int resolveInheritedOrder( LocationIndex dataLoader ) {
        MPBuildingCollection buildings = QuadaRix.getBuildings();
        String buildingName = getBuildingName();
        int bo;
        if ( buildings != null && buildingName != null ) {
            // The building name is matched against building admin ids, while the venue below is
            // matched by name.
            MPBuilding building = buildings.getBuildingByAdminId( buildingName );
            MPLocation buildingLocation = building != null ? dataLoader.getLocation( building.getId() ) : null;
            bo = buildingLocation != null ? buildingLocation.order : -1;
        } else {
            bo = -1;
        }

        MPVenueCollection venues = QuadaRix.getVenues();
        String venueName = getVenue();
        int vo;
        if ( venues != null && venueName != null ) {
            MPVenue venue = venues.getVenueByName( venueName );
            MPLocation venueLocation = venue != null ? dataLoader.getLocation( venue.getId() ) : null;
            vo = venueLocation != null ? venueLocation.order : -1;
        } else {
            vo = -1;
        }

        int result;
        // Building order wins over venue order, which wins over the location's own order. -1 means
        // unset. For example, building order 3 with venue order 7 gives 3. No building location
        // with venue order 7 gives 7.
        if ( bo != -1 ) {
            result = bo;
        } else if ( vo != -1 ) {
            result = vo;
        } else {
            result = order;
        }
        
        return result;
    }

    private int resolveTypeCode( LocationIndex dataLoader ) {
        // Get the name of our relevant type
        String typeName = getType();
        int t = dataLoader.indexOfPoiType( typeName );
        return t;
    }

    private ArrayList collectCategoryIds( LocationIndex dataLoader ) {
        ArrayList categoryIds;
        HashMap<String,String> categories = properties != null ? properties.categories : null;
        if ( categories != null && !categories.isEmpty() ) {
            int categoryCount = properties.categories.size();
            categoryIds = new ArrayList( categoryCount );
            for ( Map.Entry<String,String> entry : properties.categories.entrySet() ) {
                String name = entry.getKey();
                if ( !TextUtils.isEmpty(name) ) {
                    // Only categories that resolve to a venue or building index are kept. The map
                    // values are ignored.
                    int index = dataLoader.indexOfVenueOrBuilding(name);
                    if (index != -1) {
                        categoryIds.add(index);
                    }
                }
            }
        } else {
            categoryIds = new ArrayList(0);
        }
        return categoryIds;
    }

    private MILocation buildMiLocation( LocationIndex dataLoader ) {
        String language = QuadaRix.getLanguage();

        int order = getOrder();
        ArrayList textProperties = buildTextProperties( language );
        int inheritedOrder = resolveInheritedOrder( dataLoader );
        ArrayList aliases = buildAliasList();
        ArrayList category = collectCategoryIds( dataLoader );
        EnumSet<MILocationStatus> status = EnumSet.noneOf( MILocationStatus.class );
        // isActive already requires the active window, so ACTIVE and FORCEINACTIVE are never set
        // together. A location outside its window always gets FORCEINACTIVE.
        if ( isActive() ) {
            status.add( MILocationStatus.ACTIVE );
        }
        if ( !isActiveAt( this ) ) {
            status.add( MILocationStatus.FORCEINACTIVE );
        }
        if ( isSearchable() ) {
            status.add( MILocationStatus.SEARCHABLE );
        }
        MIBaseType baseType = toMiBaseType();
        MIGeometry geometry = toMiGeometry();
        // Locations without a building name are placed on floor 0 regardless of floorIndex.
        float floor = hasBuildingName() ? floorIndex : 0;
        int type = resolveTypeCode( dataLoader );
        int rank = getRank();
        boolean hasBuildingName = getBuildingName() != null && getBuildingName() != null && !getBuildingName().isEmpty();

        return new MILocation( order, inheritedOrder, aliases, category, status, baseType, textProperties, geometry, floor, type, rank, hasBuildingName );
    }

    private ArrayList buildTextProperties( String language ) {
        ArrayList textProperties = new ArrayList( propertyKeys.length );
        // Entries follow propertyKeys order and are all tagged with the current language. Empty
        // values and the no-floor value are skipped.
        for ( String key : propertyKeys ) {
            switch ( key ) {
                case "name":
                    String name = getName();
                    if ( !TextUtils.isEmpty( name ) ) {
                        textProperties.add( new MITextProperty( language, "name", name ) );
                    }
                    break;
                case "floor":
                    int floor = getFloorIndex();
                    if ( floor != Integer.MAX_VALUE ) {
                        textProperties.add( new MITextProperty( language, "floor", String.valueOf( floor ) ) );
                    }
                    break;
                case "floorName":
                    String floorName = getFloorName();
                    if ( !TextUtils.isEmpty( floorName ) ) {
                        textProperties.add( new MITextProperty( language, "floorName", floorName ) );
                    }
                    break;
                case "building":
                    String buildingName = getBuildingName();
                    if ( !TextUtils.isEmpty( buildingName ) ) {
                        textProperties.add( new MITextProperty( language, "building", buildingName ) );
                    }
                    break;
                case "venue":
                    String venue = getVenue();
                    if ( !TextUtils.isEmpty( venue ) ) {
                        textProperties.add( new MITextProperty( language, "venue", venue ) );
                    }
                    break;
                case "type":
                    String type = getType();
                    if ( !TextUtils.isEmpty( type ) ) {
                        textProperties.add( new MITextProperty( language, "type", type ) );
                    }
                    break;
                case "description":
                    String description = getDescription();
                    if ( !TextUtils.isEmpty( description ) ) {
                        textProperties.add( new MITextProperty( language, "description", description ) );
                    }
                    break;
                case "externalId":
                    String externalId = getExternalId();
                    if ( !TextUtils.isEmpty( externalId ) ) {
                        textProperties.add( new MITextProperty( language, "externalId", externalId ) );
                    }
                    break;
                case "fields":
                    if ( getProperties() != null ) {
                        HashMap<String, MPDataField> fields = getProperties().fields;
                        if ( fields != null && !fields.isEmpty() ) {
                            for ( Map.Entry<String, MPDataField> entry : fields.entrySet() ) {
                                String v = entry.getValue().getValue();
                                // Each custom field value must be non-null. Empty values are
                                // skipped.
                                if ( !v.isEmpty() ) {
                                    // Locale.ROOT keeps lowercased keys the same on every device
                                    // locale. Reassigning the loop variable does not affect
                                    // iteration over propertyKeys.
                                    key = entry.getKey().toLowerCase( Locale.ROOT );
                                    textProperties.add( new MITextProperty( language, key, v ) );
                                }
                            }
                        }
                    }
                    break;
                default:
            }
        }
        return textProperties;
    }

    final void clearCache() {
        if ( geometry != null ) {
            geometry.clearCache();
        }
        cachedMiLocation = null;
        cachedPoint = null;
    }

    /**
     * Sets the POIType that this POI is of
     */
    void setPoiType( MPPOIType poiType ) {
        typeRef = new WeakReference( poiType );
    }

    /**
     * Return true on error
     */
    private boolean updatePolygonAnchor() {
        // A missing record or geometry is reported as an error, which clears cachedPoint in the
        // caller.
        if ( properties == null || geometry == null )
            return true;

        // Get entry point either from location properties (anchor) or polygon position
        MPPoint ep;
        if ( properties.anchor != null ) {
            ep = properties.anchor;
            cachedPoint = ep;
            // cachedPoint is the anchor object itself, so setFloorIndex writes this location's
            // floor into properties.anchor. getPoint hands out copies, so callers never hold this
            // shared instance.
            cachedPoint.setFloorIndex( getFloorIndex() );
        } else {
            // iType 4 is only dispatched here, so the cast to MPPolygonGeometry holds. A polygon
            // without a position counts as an error.
            ep = ( (MPPolygonGeometry) geometry ).getPosition();
            if ( ep == null )
                return true;
            cachedPoint = ep;
            cachedPoint.setFloorIndex( getFloorIndex() );
        }

        return false;
    }

    private ArrayList buildAliasList() {
        String[] restrictions = getAliases();
        if ( restrictions == null )
            return new ArrayList( 0 );
        else {
            ArrayList aliases = new ArrayList(restrictions.length);
            Collections.addAll(aliases, restrictions);
            return aliases;
        }
    }

    /**
     * Maps the location type to its MIBaseType, defaulting to POI
     */
    private MIBaseType toMiBaseType() {
        if ( properties != null && properties.locationType != null ) {
            switch ( properties.locationType ) {
                case "building":
                    return MIBaseType.BUILDING;
                case "venue":
                    return MIBaseType.VENUE;
                case "poi":
                    return MIBaseType.POI;
                case "area":
                    return MIBaseType.AREA;
                case "room":
                    return MIBaseType.ROOM;
                case "asset":
                    return MIBaseType.ASSET;
                case "floor":
                    return MIBaseType.FLOOR;
                default:
            }
        }
        return MIBaseType.POI;
    }

    private MIGeometry toMiGeometry() {
        MIGeometry miGeometry;
        MPPoint point = getPoint();
        if ( geometry == null ) {
            return zeroGeometry();
        }
        // Geometry types: 0 = point, 4 = polygon, 5 = multipolygon
        switch ( geometry.getIType() ) {
            case 0:
                miGeometry = new MIGeometry( point.toMICoordinate(), ( ( MPPoint ) geometry ).toMICoordinateBounds() );
                break;
            case 5:
                miGeometry = new MIGeometry( point.toMICoordinate(), ( ( MPMultiPolygonGeometry ) geometry ).toMICoordinateBounds() );
                break;
            case 4:
                miGeometry = new MIGeometry( point.toMICoordinate(), ( ( MPPolygonGeometry ) geometry ).toMICoordinateBounds() );
                break;
            default:
                miGeometry = zeroGeometry();
                break;
        }
        return miGeometry;
    }

    /**
     * Cached seconds
     */
    private static long cachedMillis, cachedSeconds;

    /**
     * Returns the current time in seconds since epoch, recomputed only when the millisecond value changes
     */
    private static long currentSeconds() {
        long millis = System.currentTimeMillis();
        // Division runs only when the millisecond value changes: 12345 ms gives 12 s. The two
        // static fields are shared by all locations without synchronization.
        if ( cachedMillis != millis ) {
            cachedMillis = millis;
            cachedSeconds = millis / 1000;
        }
        return cachedSeconds;
    }

    private static MICoordinate zeroCoordinate() {
        return new MICoordinate( 0, 0 );
    }

    private static MICoordinateBounds zeroBounds() {
        return new MICoordinateBounds( zeroCoordinate(), zeroCoordinate() );
    }

    private static MIGeometry zeroGeometry() {
        return new MIGeometry( zeroCoordinate(), zeroBounds() );
    }

    private static boolean isActiveAt( MPLocation loc ) {
        if ( loc != null ) {
            Long from = loc.getActiveFrom();
            Long to = loc.getActiveTo();
            long currentSeconds = currentSeconds();
            // Both bounds are inclusive and compared against seconds since epoch. A null bound
            // leaves that side open.
            return ( from == null || currentSeconds >= from )
                    && ( to == null || currentSeconds <= to );
        }
        return false;
    }

    boolean isActive() {
        // A missing record counts as passing the status check, leaving only the active window to
        // decide.
        if ( ( properties == null || properties.hasStatusFlagOne() ) && isActiveAt( this ) )
            return true;
        return false;
    }

    private boolean isSearchable() {
        return properties != null && properties.hasStatusFlagTwo();
    }

    boolean hasBuildingName() {
        return properties != null && !TextUtils.isEmpty( properties.buildingId );
    }

    /**
     * Ensure cachedPoint is up to date.
     */
    private void updateCachedGeometry() {
        if ( geometry == null )
            return;

        boolean error = false;
        // Geometry types: 0 = point, 4 = polygon, 5 = multipolygon
        switch ( geometry.iType ) {
            case 0:
                error = updatePointAnchor();
                break;
            case 5:
                error = updateMultiPolygonAnchor();
                if ( error && MPDebugLog.isDeveloperMode() ) {
                    throw new IllegalArgumentException( MPDebugLog.sGeneralTag + "updateCachedGeometry() ERROR - MPLocation w/id " + getLocationId() );
                }
                break;
            case 4:
                error = updatePolygonAnchor();
                if ( error && MPDebugLog.isDeveloperMode() ) {
                    throw new IllegalArgumentException( MPDebugLog.sGeneralTag + "updateCachedGeometry() ERROR - MPLocation w/id " + getLocationId() );
                }
                break;
            default:
                error = true;
                if ( MPDebugLog.isDeveloperMode() ) {
                    throw new IllegalArgumentException( MPDebugLog.sGeneralTag + "updateCachedGeometry() ERROR: Unknown geometry type " + geometry.iType );
                }
                break;
        }

        if ( error ) {
            cachedPoint = null;
        }
    }

    /**
     * Sets the center point, either from the MPLocation entry point or from the multipolygon position
     */
    private boolean updateMultiPolygonAnchor() {
        if ( properties == null || geometry == null )
            return true;

        // Get entry point either from location properties (anchor) or polygon position
        MPPoint ep;
        if ( properties.anchor != null ) {
            ep = properties.anchor;
            cachedPoint = ep;
            cachedPoint.setFloorIndex( getFloorIndex() );
        } else {
            ep = ( (MPMultiPolygonGeometry) geometry ).getPosition();
            if ( ep == null )
                return true;
            cachedPoint = ep;
            cachedPoint.setFloorIndex( getFloorIndex() );
        }

        return false;
    }

    /**
     * Update cached point
     * @return True if an error occurred
     */
    private boolean updatePointAnchor() {
        if ( geometry != null ) {
            // The cached point is the geometry instance, so its floor index is overwritten with
            // this location's floor on every getPoint call.
            cachedPoint = ( MPPoint ) geometry;
            cachedPoint.setFloorIndex( getFloorIndex() );
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        MPLocation location = ( MPLocation ) o;
        // Identity is locationId alone, matching hashCode. locationId must be non-null.
        return locationId.equals( location.locationId );
    }

    int getOrder() {
        return order;
    }

    int getRank() {
        return rank;
    }

    /**
     * Gets the additional detail of the given detail type
     */
    public MPAdditionalDetail getAdditionalDetail( MPDetailType detailType ) {
        List<MPAdditionalDetail> set = properties != null ? properties.additionalDetails : null;
        if ( set != null ) {
            // The first detail of the requested type is returned.
            for ( final MPAdditionalDetail detail : set ) {
                if ( detail.getDetailType() == detailType ) {
                    return detail;
                }
            }
        }
        return null;
    }

    /**
     * Gets a list of the additional details that are provided in the system for this location
     * @see MPAdditionalDetail
     */
    public List<MPAdditionalDetail> getAdditionalDetails() {
        List<MPAdditionalDetail> set = properties != null ? properties.additionalDetails : null;
        if ( set != null ) {
            // A read-only view. Null when there are no details.
            return Collections.unmodifiableList( set );
        }
        return null;
    }

    /**
     * Get list of the locations aliases
     */
    public String[] getAliases() {
        return properties != null ? properties.aliases : null;
    }

    /**
     * Gets the location's base type
     */
    public MPLocationBaseType getBaseType() {
        if ( properties != null && properties.locationType != null ) {
            switch ( properties.locationType ) {
                case "building":
                    return MPLocationBaseType.BUILDING;
                case "venue":
                    return MPLocationBaseType.VENUE;
                case "poi":
                    return MPLocationBaseType.POI;
                case "area":
                    return MPLocationBaseType.AREA;
                case "room":
                    return MPLocationBaseType.ROOM;
                case "asset":
                    return MPLocationBaseType.ASSET;
                case "floor":
                    return MPLocationBaseType.FLOOR;
                default:
            }
        }

        return MPLocationBaseType.POI;
    }

    /**
     * Get the bounds (outermost coordinate) of the location.
     * <p/>
     * <p>Returns a degenerate rectangle if requested for a POI.</p>
     *
     * @return Outermost coordinates of the location
     * @see MPLatLngBounds
     */
    @Override
    public MPLatLngBounds getBounds() {
        if ( geometry instanceof MPPolygonGeometry ) {
            return ( ( MPPolygonGeometry ) geometry ).getLatLngBounds();
        } else if ( geometry instanceof MPMultiPolygonGeometry ) {
            return ( ( MPMultiPolygonGeometry ) geometry ).getLatLngBounds();
        } else {
            // If this is a one point object we use a tiny box around the point
            return new MPLatLngBounds(
                    new MPLatLng(
                            getPosition().getLat() - 0.0000001,
                            getPosition().getLng() - 0.0000001
                    ),
                    new MPLatLng(
                            getPosition().getLat() + 0.0000001,
                            getPosition().getLng() + 0.0000001
                    )
            );
        }
    }

    /**
     * If the location resides inside a building it has a buildingName which identifies the building (its admin id)
     *
     * @return Identifier to an MPBuilding (identifies the MPBuilding for this location)
     * @see MPBuildingCollection
     */
    public String getBuildingName() {
        return properties != null ? properties.buildingId : null;
    }

    /**
     * Get an array of the MPLocations categories (MPBuildingId, MPVenueId, custom categories).
     *
     * @return List of venue and/or building IDs that this location is an member of or null if no categories found.
     */
    public String[] getCategories() {
        if ( properties != null && properties.categories != null && !properties.categories.isEmpty() ) {
            // Returns null rather than an empty array when there are no categories.
            return properties.categories.keySet().toArray( new String[0] );
        } else {
            return null;
        }
    }

    /**
     * Get the description for this location
     * @return The description of this MPLocation
     */
    public String getDescription() {
        return properties != null ? properties.description : null;
    }

    /**
     * Get the external ID of a location (e.g. roomId).
     * May be used to associate an external ID to an MPLocation.
     *
     * @return External ID of a location.
     */
    public String getExternalId() {
        return ( properties != null ) ? properties.externalId : null;
    }

    /**
     * Gets the floor index as used internally elsewhere
     * @return The floor index
     */
    public int getFloorIndex() {
        return floorIndex;
    }

    /**
     * Gets the floor name
     * @return The floor name
     */
    public String getFloorName() {
        return ( properties != null ) ? properties.floorName : null;
    }

    /**
     * Get the geometry of this location.
     *
     * @return Location's geometry in the form of outermost coordinates if more than one, otherwise a lat, lng point.
     */
    public MPGeometry getGeometry() {
        return geometry;
    }

    /**
     * Get the image URL of the location.
     *
     * @return Image URL of the location
     */
    public String getImageURL() {
        return properties != null ? properties.imageUrl : null;
    }

    public LiveUpdate getLiveUpdate( String domainType ) {
        if ( !q.containsKey( domainType ) )
            return null;
        return q.get( domainType );
    }

    public HashMap<String, LiveUpdate> getLiveUpdates() {
        return q;
    }

    public Object getLiveValueForKey( String domainType, String propertyKey ) {
        Object result = null;
        LiveUpdate update = getLiveUpdate( domainType );
        if ( update != null ) {
            result = update.getLiveValueForKey( propertyKey );
        }
        return result;
    }

    public String getLocationId() {
        return this.locationId;
    }

    /**
     * Gets the location settings that was potentially set for this location
     * @return location settings
     */
    public MPLocationSettings getLocationSettings() {
        // Unlike most getters, this one requires a non-null record.
        return properties.locationSettings;
    }

    /**
     * Gets the MPLocation's markers bitmap.
     *
     * @return The bitmap for this MPLocation's marker
     */
    public Bitmap getMarkerBitmap() {
        IconResult iconResult = buildIconResult();
        return iconResult.getIcon();
    }

    /**
     * Get the location's name.
     *
     * @return Name of the location
     */
    public String getName() {
        return ( properties != null ) ? properties.getName() : "";
    }

    /**
     * If the location is polygonal this method returns its anchor or position.
     * Otherwise, it is just the point for the POI.
     *
     * @return MPPoint.
     */
    public MPPoint getPoint() {
        updateCachedGeometry();
        if ( cachedPoint != null ) {
            // A copy is returned, so callers cannot move the cached anchor or geometry.
            return new MPPoint( cachedPoint );
        } else {
            // Fallback when no anchor could be resolved: 0,0, with floor 0 when floorIndex holds
            // the no-floor value.
            return new MPPoint( 0, 0, getFloorIndex() == Integer.MAX_VALUE ? 0.0 : getFloorIndex() );
        }
    }

    @Override
    public MPPoint getPosition() {
        // Make sure getPosition always reflects the anchor even if changed.
        if ( properties != null && properties.anchor != null ) {
            // The anchor takes priority over the geometry. The floor comes from floorIndex, which
            // position live updates can change.
            return new MPPoint( properties.anchor.getLat(), properties.anchor.getLng(), getFloorIndex() );
        } else {
            return getPoint();
        }
    }

    /**
     * Gets the location property for the given key.
     *
     * @param key Available keys are: "name", "description", "externalId", "roomId", "floor", "floorName",
     *            "building", "type", "venue", "contact", "displayRule", "bookable", "locationType", "categories",
     *            "imageURL", "activeTo", "activeFrom", "anchor", "locationSettings", "status", "aliases",
     *            "fields" and any custom fields that's defined in your system.
     * @return The value for the given key or null if not found.
     * @see MPDataField
     */
    public Object getProperty( String key ) {
        if ( properties != null ) {
            switch ( key ) {
                case "name":
                    return properties.name;
                case "type":
                    return properties.type;
                case "description":
                    return properties.description;
                case "imageURL":
                    return properties.imageUrl;
                case "venue":
                    return properties.venueId;
                case "building":
                    return properties.buildingId;
                case "floor":
                    return properties.floorId;
                case "floorName":
                    return properties.floorName;
                case "activeTo":
                    return properties.activeTo;
                case "activeFrom":
                    return properties.activeFrom;
                case "displayRule":
                    return properties.displayRule;
                case "bookable":
                    return properties.bookable;
                case "locationSettings":
                    return properties.locationSettings;
                case "locationType":
                    return properties.locationType;
                case "contact":
                    return properties.contact;
                case "externalId":
                // "roomId" is accepted as a second key for externalId.
                case "roomId":
                    return properties.externalId;
                case "status":
                    return properties.status;
                case "aliases":
                    return properties.aliases;
                case "fields":
                    return properties.fields;
                case "anchor":
                    return properties.anchor;
                case "categories":
                    return properties.categories;

                default:
                    // Custom fields are matched by exact key and only after the built-in keys. A
                    // custom field named like a built-in key is therefore not reachable through
                    // this method.
                    if ( properties.fields == null || !properties.fields.containsKey( key ) ) {
                        MPDebugLog.LogW( logTag, "getProperty( " + key + " ) -> Unknown property key" );
                        return null;
                    } else {
                        return properties.fields.get( key ).getValue();
                    }
            }
        }
        return null;
    }

    /**
     * Gets the name of the locations POI type
     * <p/>
     * The POI type is a sort of a group affiliation or categorical grouping of the location
     *
     * @return The MPLocation's POI type name, or null.
     * @see MPPOIType
     */
    public String getType() {
        return properties != null ? properties.type : null;
    }

    /**
     * Get the id of the location's associated venue, if any.
     *
     * @return Id of the venue
     */
    public String getVenue() {
        return properties != null ? properties.venueId : null;
    }

    /**
     * Get the location's selection and highlight state
     *
     * @return The SelectionState of the MPLocation
     */
    SelectionState getState() {
        // A null state is treated as NONE and stored as such.
        if ( state == null )
            state = SelectionState.NONE;
        return state;
    }

    @Override
    public int hashCode() {
        return Objects.hash( locationId );
    }

    public void initialize() {
        // Replaces the placeholder icon and discards any live updates already stored, then
        // rederives the floor and display rule from the record.
        this.icon = new MPIcon( new MapIcon( IconCache.getInstance().getDefaultBitmap(), MPAlign.CENTER ) );
        this.q = new HashMap();
        normalizeProperties();
    }

    public boolean isBookable() {
        // A null bookable value reads as false.
        return properties != null && properties.bookable != null && properties.bookable;
    }

    /**
     * Gets whether or not this MPLocation is currently showing an info window
     *
     * @return True if the MPLocation is showing an info window
     */
    boolean isVisible() {
        return visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public boolean isPoint() {
        return geometry instanceof MPPoint;
    }

    final LocationRecord getProperties() {
        return properties;
    }

    String[] getRestrictions() {
        return f;
    }

    /**
     * Gets whether this POI is selectable, i.e. can be clicked on
     *
     * @return Boolean true if this POI is selectable, false if not.
     */
    Boolean resolveSelectable() {
        // Selectable comes from location settings first, then from the POI type, and otherwise
        // defaults to true. The type is only weakly held, so once it is collected the default
        // applies. The record must be non-null here.
        if ( properties.locationSettings != null && properties.locationSettings.getSelectable() != null ) {
            // The location inherits selectable from location settings
            return properties.locationSettings.getSelectable();
        } else {
            // The location inherits selectable from the pointOfInterest type. If no type is known, we default to true
            if ( typeRef != null && typeRef.get() != null ) {
                return ( ( MPPOIType ) typeRef.get() ).getSelectable();
            }
        }
        MPDebugLog.LogI( logTag, "MPLocation with id: " + locationId + " cannot find type display rule of type: " + getType() );
        return true;
    }

    boolean isLabelVisible() {
        if ( labelHidden ) {
            return false;
        }

        boolean v = false;
        if ( properties != null && properties.locationType != null ) {
            // Venues, buildings and floors never show a label. Other types show one only when
            // selectable. A location with no location type shows none.
            switch ( MPLocationBaseType.fromString( properties.locationType ) ) {
                case VENUE:
                case BUILDING:
                case FLOOR:
                    v = false;
                    break;
                default:
                    v = resolveSelectable();
                    break;
            }
        }

        return v;
    }

    /**
     * Stores the live update for its domain type unless a newer one is already stored
     * @param liveUpdate The live update to store
     */
    public void setLiveUpdate( LiveUpdate liveUpdate ) {
        if ( liveUpdate == null )
            return;

        String domainType = liveUpdate.getDomainType();
        if ( domainType == null )
            return;

        LiveUpdate currentLiveUpdate = q.get( domainType );
        // Equal timestamps replace the stored update, so of two equally dated updates the one
        // received last wins. Older updates are ignored.
        if ( currentLiveUpdate == null || ( currentLiveUpdate.getLastModifiedTimestamp() <= liveUpdate.getLastModifiedTimestamp() ) ) {
            q.put( domainType, liveUpdate );

            // In case we work with "position" domain type we also want to update the location's "anchor" value
            if ( domainType.equals( "position" ) && liveUpdate.getPositionProperty() != null ) {
                // A position update moves the anchor and floor, both of which getPosition reads
                // directly.
                MPPoint position = liveUpdate.getPositionProperty().getPoint();
                // Update internal floor
                if ( getFloorIndex() != liveUpdate.getPositionProperty().getFloorIndex() ) {
                    floorIndex = liveUpdate.getPositionProperty().getFloorIndex();
                }
                // Update anchor position
                if ( properties != null ) {
                    properties.anchor = position;
                }
            }
        }
    }

    /**
     * Sets the location settings that was potentially set for this location.
     */
    public void setLocationSettings( MPLocationSettings locationSettings ) {
        properties.locationSettings = locationSettings;
    }

    public void setPosition( MPPoint entryPoint ) {
        if ( properties == null ) {
            properties = new LocationRecord();
        }

        // Creates the record if missing. The geometry is untouched: polygon locations pick up the
        // new anchor in getPoint, while point geometries keep their own position there.
        properties.anchor = entryPoint;
    }

    /**
     * Sets whether or not this MPLocation should show an info window
     *
     * @param infoWindowShown Set to true if you want this MPLocation to show an info window
     */
    public void showInfoWindow( boolean infoWindowShown ) {
        this.infoWindowShown = infoWindowShown;
    }

    @Override
    public String toString() {
        if ( !MPDebugLog.isDeveloperMode() ) {
            // Outside developer mode, the default Object string is returned.
            return super.toString();
        }

        String str = super.toString();
        if ( properties != null && geometry != null ) {
            str = locationId + ", " + properties.name + ", " + geometry + ", " + properties.floorId;
        }

        return str;
    }

    void normalizeProperties() {
        applyProperties( properties );

        // Empty collections and strings become null, so every reader can test for null alone.
        if ( properties.aliases != null && properties.aliases.length == 0 ) {
            properties.aliases = null;
        }
        if ( properties.categories != null && properties.categories.isEmpty() ) {
            properties.categories = null;
        }
        if ( properties.description != null && properties.description.isEmpty() ) {
            properties.description = null;
        }
        if ( properties.imageUrl != null && properties.imageUrl.isEmpty() ) {
            properties.imageUrl = null;
        }
        if ( properties.contact != null && properties.contact.isEmpty() ) {
            properties.contact = null;
        }
        if ( properties.fields != null && properties.fields.isEmpty() ) {
            properties.fields = null;
        }
    }

    /**
     * Deserializes an MPLocation from its JSON form.
     */
    static class MPLocationDeserializer implements JsonDeserializer<MPLocation> {
        @Override
        public MPLocation deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) {
            MPLocation loc = null;
            // Anything other than a JSON object yields null. A missing "id" leaves locationId
            // null, which equals would then dereference. A missing "properties" gives an empty
            // record.
            if ( json != null && json.isJsonObject() ) {
                JsonObject jo = json.getAsJsonObject();
                String id = jo.has( "id" ) ? jo.get( "id" ).getAsString() : null;
                MPGeometry geometry = jo.has( "geometry" ) ? context.deserialize( jo.get( "geometry" ), MPGeometry.class ) : null;
                LocationRecord properties = jo.has( "properties" ) ? context.deserialize( jo.get( "properties" ), LocationRecord.class ) : new LocationRecord();
                String[] restrictions = null;
                if ( jo.has( "restrictions" ) ) {
                    restrictions = context.deserialize( jo.get( "restrictions" ), String[].class );
                }
                loc = new com.quadarix.core.MPLocation( id, geometry, properties );

                // Restrictions are set on the private field by reflection
                if ( restrictions != null ) {
                    try {
                        // The fields are looked up by the names "f" and "q". Renaming either field
                        // makes getDeclaredField throw, the empty catch swallows it, and
                        // restrictions or live updates are then dropped without notice.
                        Field field = MPLocation.class.getDeclaredField( "f" );
                        field.setAccessible( true );
                        field.set( loc, restrictions );
                    } catch ( Exception ex ) {
                    }
                }

                // Live updates are set on the private field by reflection
                if ( jo.has( "liveUpdates" ) ) {
                    try {
                        Field field = MPLocation.class.getDeclaredField( "q" );
                        field.setAccessible( true );
                        field.set( loc, context.deserialize( jo.get( "liveUpdates" ), new TypeToken<HashMap<String, LiveUpdate>>() {
                        }.getType() ) );

                    } catch ( Exception ex ) {
                    }
                }

                // The constructor leaves floorIndex at Integer.MAX_VALUE and displayRuleName
                // unset. This call derives both from the record and turns empty aliases,
                // categories, strings and fields into null.
                loc.normalizeProperties();
            }
            return loc;
        }
    }
}
