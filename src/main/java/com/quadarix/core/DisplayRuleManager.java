/*
 * Stores the display rules of a solution and resolves which one a location uses. Rules form a
 * parent chain through weak references: default rule, then main rule, then each type rule, then
 * each location rule, whose parent is its type rule or the main rule when no type matches. Parents
 * stay reachable only because this manager's fields and maps hold them. applySolution must run
 * first, since it creates the main rule, the type rules and the system presets that lookups depend
 * on. resolveDisplayRule then returns a type rule, a location rule, or a system rule wrapped over
 * the location rule, depending on exclusion and state.
 */
package com.quadarix.core;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class DisplayRuleManager
{
    private final String         solutionId;
    /**
     * Root of every parent chain and the last match in findRule; created once in the constructor
     * and never replaced.
     */
    private final MPDisplayRule  defaultRule;
    /**
     * Null until applySolution runs; each applySolution call replaces it, and type and location
     * rules built afterwards point to the new one.
     */
    private       MPDisplayRule  mainRule;
    /**
     * Weak, so this manager does not keep the solution alive; the constructor sets an empty
     * reference, so get() returns null rather than throwing before applySolution.
     */
    private       WeakReference<MPSolution> solutionRef;

    /**
     * Keyed by lowercased type name and filled by applySolution, where a later type with the same
     * name replaces an earlier one.
     */
    private final HashMap<String, MPDisplayRule> typeRules     = new HashMap<>( 64 );
    /**
     * Keyed by lowercased location id, so ids that differ only in case share one entry.
     */
    private final HashMap<String, MPDisplayRule> locationRules = new HashMap<>( 256 );
    /**
     * Keyed by MPSolutionDisplayRule names plus the literal FLOORPLAN; getSystemRule and findRule
     * look up the uppercase form.
     */
    private final HashMap<String, MPDisplayRule> systemRules   = new HashMap<>( 8 );

    String getSolutionId()
    {
        return solutionId;
    }

    MPDisplayRule getDefaultRule()
    {
        return defaultRule;
    }

    MPDisplayRule getMainRule()
    {
        return mainRule;
    }

    /**
     * Returns false and stores nothing for an empty id; otherwise it replaces any rule already
     * stored under the lowercased id.
     */
    boolean putLocationRule( MPLocation location, MPDisplayRule rule )
    {

        String locationId = location.getLocationId();
        if(locationId.isEmpty())
        {
            return false;
        }
        if(rule.getParentReference().get() == null)
        { // Rule has no parent set (new rule). Use the main rule as parent.
            // Before applySolution has run, getMainRule returns null, so the rule then gets an
            // empty parent reference.
            rule.setParentReference( new WeakReference<>( getMainRule() ) );
        }
        locationRules.put( locationId.toLowerCase( Locale.ROOT ), rule );
        return true;
    }

    boolean removeLocationRule( MPLocation location )
    {
        // True only when a rule was stored under the lowercased id.
        return locationRules.remove( location.getLocationId().toLowerCase( Locale.ROOT ) ) != null;
    }

    MPDisplayRule getSystemRule( MPSolutionDisplayRule id )
    {
        // Looks up by enum name, so the result is null until the matching init method or
        // applySolution has stored that rule.
        return systemRules.get( id.name() );
    }

    /**
     * Returns the location rule. Returns null when the location has no rule.
     */
    MPDisplayRule getLocationRuleOrDefault( MPLocation location )
    {

        // Performs the same lookup twice; the result matches a single getLocationRule call for the
        // same location.
        if(this.getLocationRule( location ) != null)
        {
            return this.getLocationRule( location );
        }
        else
        {
            return null;
        }
    }

    MPDisplayRule resolveDisplayRule( MPLocation location )
    {

        // Excluded locations bypass the state handling below. findRule searches location rules
        // before type rules, so for type Office the key office is first looked for among location
        // ids and only then among type names.
        if(location.excluded && location.getType() != null)
        { // Return type rule for explicitly excluded locations
            return this.findRule( location.getType() );
        }
        // A location without its own rule yields null whatever its state; there is no fallback to
        // its type rule here.
        MPDisplayRule locationRule = this.getLocationRule( location );
        if(locationRule != null)
        {
            switch (location.getState())
            {
                case HIGHLIGHT:
                {
                    MPDisplayRule highlightRule = getSystemRule( MPSolutionDisplayRule.HIGHLIGHT );
                    // A missing highlight preset yields null rather than the plain location rule.
                    if(highlightRule == null)
                    {
                        return null;
                    }
                    // Each call builds a new wrapper whose parent is the location rule; that weak
                    // reference stays valid while locationRules still holds the rule.
                    return new MPDisplayRule( highlightRule, new WeakReference<>( locationRule ) );
                }
                case SELECTION:
                case SELECTED_AND_HIGHLIGHTED:
                {
                    MPDisplayRule selectRule;
                    // An unset or collected solution takes the else branch, so SELECTION_HIGHLIGHT
                    // is used unless the solution's config enables new selection.
                    MPSolution solution = solutionRef.get();
                    if(solution != null && solution.getConfig().isNewSelection())
                    {
                        selectRule = getSystemRule( MPSolutionDisplayRule.SELECTION );
                    }
                    else
                    {
                        selectRule = getSystemRule( MPSolutionDisplayRule.SELECTION_HIGHLIGHT );
                    }
                    if(selectRule == null)
                    {
                        return null;
                    }
                    return new MPDisplayRule( selectRule, new WeakReference<>( locationRule ) );
                }
                default:
                {
                    // Other states return the stored rule object itself, not a wrapper.
                    return locationRule;
                }
            }
        }
        else
        {
            return null;
        }
    }

    MPDisplayRule getLocationRule( MPLocation location )
    {
        // Case-insensitive through the lowercased key; getLocationId must not return null here.
        return locationRules.get( location.getLocationId().toLowerCase( Locale.ROOT ) );
    }

    /**
     * Searches in a fixed order and returns the first hit: location rules, type rules, system
     * rules, the main rule, then the default rule. For example, findRule("Highlight") lowercases
     * to highlight, finds no location or type entry, and then matches HIGHLIGHT in systemRules
     * after uppercasing.
     */
    MPDisplayRule findRule( String ruleId )
    {
        String normalizedRuleId = ruleId.toLowerCase( Locale.ROOT );
        if(locationRules.containsKey( normalizedRuleId ))
        {
            return locationRules.get( normalizedRuleId );
        }
        if(typeRules.containsKey( normalizedRuleId ))
        {
            return typeRules.get( normalizedRuleId );
        }
        if(systemRules.containsKey( normalizedRuleId.toUpperCase( Locale.ROOT ) ))
        {
            return systemRules.get( normalizedRuleId.toUpperCase( Locale.ROOT ) );
        }
        // The main and default rules are matched by comparing the lowercased input with their
        // getId() values.
        if(mainRule != null && normalizedRuleId.equals( mainRule.getId() ))
        {
            return mainRule;
        }
        if(normalizedRuleId.equals( defaultRule.getId() ))
        {
            return defaultRule;
        }

        return null;
    }

    /**
     * Unlike applySolution, this keeps any rule already stored for an id, so rules set through
     * putLocationRule or an earlier load survive. A null or empty list does nothing.
     */
    void addLocationRules( List<MPLocation> list )
    {
        if(list == null || list.isEmpty())
        { // Nothing to add
            return;
        }
        for(MPLocation location : list)
        {
            // do not overwrite if already set
            if(this.locationRules.containsKey( location.getLocationId().toLowerCase( Locale.ROOT ) ))
            {
                continue;
            }
            // create default rule based on location type and add it
            MPImmutableDisplayRule location_rule = (MPImmutableDisplayRule) location.getProperty( "displayRule" );

            // Without a displayRule property a blank rule is built; for the three base types below
            // it is rebuilt with visible set to false.
            if(location_rule == null)
            {
                location_rule = new MPImmutableDisplayRule();

                // Hide building, venue and floor geometries
                if( (location.getBaseType() == MPLocationBaseType.BUILDING) ||
                    (location.getBaseType() == MPLocationBaseType.VENUE) ||
                    (location.getBaseType() == MPLocationBaseType.FLOOR) )
                {
                    location_rule = new MPImmutableDisplayRule.Builder( location_rule ).setVisible( false ).build();
                }
            }
            // Applied to supplied and newly built rules alike, before they are wrapped.
            location_rule.ensureSubRules();

            // A null or empty type takes the else branch and parents the rule directly to the main
            // rule.
            if(location.getType() != null && !location.getType().isEmpty())
            {

                MPDisplayRule type_rule = typeRules.get( location.getType().toLowerCase( Locale.ROOT ) );
                // Only checked with assertions enabled. Otherwise an unknown type falls back to the
                // main rule as parent.
                assert type_rule != null;

                // Create display rule with type as parent
                MPDisplayRule displayRule = new MPDisplayRule( location_rule, new WeakReference<>( type_rule != null ? type_rule : mainRule ) );
                this.locationRules.put( location.getLocationId().toLowerCase( Locale.ROOT ), displayRule );
            }
            else
            {
                // Unlike applySolution, no id is passed to the wrapper here.
                this.locationRules.put( location.getLocationId().toLowerCase( Locale.ROOT ), new MPDisplayRule( location_rule, new WeakReference<>( mainRule ) ) );
            }
        }
    }

    /**
     * Removes by lowercased id, and ids with no stored rule are ignored; unlike addLocationRules,
     * the list itself is not checked for null.
     */
    void removeLocationRules( List<MPLocation> list )
    {
        for(MPLocation location : list)
        {
            locationRules.remove( location.getLocationId().toLowerCase( Locale.ROOT ) );
        }
    }

    /**
     * Builds the preset HIGHLIGHT rule from zoom 15. Its polygon and extrusion styles have a
     * lightness factor of -0.1, and its visible badge has radius 6 and a white stroke at the
     * default badge position. The put replaces any HIGHLIGHT entry. applySolution calls this only
     * when the config has no highlight rule, and passes an empty parent reference.
     */
    void initHighlightRules( WeakReference<MPDisplayRule> ref )
    {
        // Polygon
        ShapeStyle skyBlue = (new ShapeStyle.Builder())
                .setZoomFrom( 15f )
                .setZoomTo( 999f )
                .setLightnessFactor( (float) -0.1 )
                .build();

        ExtrusionStyle rGreen = (new ExtrusionStyle.Builder())
                .setZoomFrom( 15f )
                .setZoomTo( 999f )
                .setLightnessFactor( (float) -0.1 )
                .build();


        // Badge
        MPBadgeDisplayRule badge = new MPBadgeDisplayRule.Builder()
                .setVisible( true )
                .setZoomFrom( 15f )
                .setZoomTo( 22f )
                .setRadius( 6 )
                .setStrokeWidth( 4f )
                .setStrokeColor( "#FFFFFF" )
                .setFillColor( "#EC4899" )
                .setScale( 1.0f )
                .setBadgePosition( DisplayDefaults.BadgeDefaults.POSITION )
                .build();

        MPSolutionDisplayRule type = MPSolutionDisplayRule.HIGHLIGHT;
        MPImmutableDisplayRule highlightRule = new MPImmutableDisplayRule.Builder( type.name() )
                .setZoomFrom( 15f )
                .setZoomTo( 999f )
                .setPolygonDisplayRule( skyBlue )
                .setExtrusionDisplayRule( rGreen )
                .setBadgeDisplayRule( badge )
                .build();
        systemRules.put( type.name(), new MPDisplayRule( highlightRule, ref ) );
    }

    /**
     * Builds the preset SELECTION rule, visible from zoom 0. It has a visible icon placed above
     * the location at the 24 by 28 select-icon size, plus the same polygon and extrusion lightness
     * adjustment as the highlight preset. applySolution uses it only when the config supplies no
     * selection rule.
     */
    void initSelectedRules( WeakReference<MPDisplayRule> ref )
    {
        // Polygon
        ShapeStyle skyBlue = (new ShapeStyle.Builder())
                .setZoomFrom( 15f )
                .setZoomTo( 999f )
                .setLightnessFactor( (float) -0.1 )
                .build();
        // Extrusion
        ExtrusionStyle rGreen = (new ExtrusionStyle.Builder())
                .setZoomFrom( 15f )
                .setZoomTo( 999f )
                .setLightnessFactor( (float) -0.1 )
                .build();

        MPSolutionDisplayRule type = MPSolutionDisplayRule.SELECTION;
        MPImmutableDisplayRule selectRule = new MPImmutableDisplayRule.Builder( type.name() )
                .setZoomFrom( 0.0f )
                .setZoomTo( 999.0f )
                .setIconVisible( true )
                .setIcon( "https://cdn.example/gfx/select-pin.png" )
                .setIconPlacement( DisplayDefaults.SelectIconDefaults.PLACEMENT )
                .setIconSize2( DisplayDefaults.SelectIconDefaults.SIZE )
                .setPolygonDisplayRule( skyBlue )
                .setExtrusionDisplayRule( rGreen )
                .build();
        systemRules.put( type.name(), new MPDisplayRule( selectRule, ref ) );
    }

    /**
     * Stores its rule under SELECTION_HIGHLIGHT, the rule resolveDisplayRule uses for selected
     * locations when new selection is off. Its visible polygon from zoom 15 has a stroke width of
     * 4 and a fill opacity of 0.6, with centered icon placement. applySolution installs this
     * preset on every call, with the main rule as parent.
     */
    void initSelectionRules( WeakReference<MPDisplayRule> mainRule )
    {
        // Polygon
        ShapeStyle polygonSelectHighlight = (new ShapeStyle.Builder())
                .setZoomFrom( 15f )
                .setZoomTo( 999f )
                .setFillColor( "#EF6CCE" )
                .setStrokeWidth( 4f )
                .setStrokeColor( "#43AAA0" )
                .setFillOpacity( 0.6f )
                .setStrokeOpacity( 1f )
                .setVisible( true )
                .build();

        MPSolutionDisplayRule type = MPSolutionDisplayRule.SELECTION_HIGHLIGHT;
        MPImmutableDisplayRule highlightRule = new MPImmutableDisplayRule.Builder( type.name() )
                .setZoomFrom( 0.0f )
                .setZoomTo( 999.0f )
                .setIconPlacement( MPIconPlacement.CENTER )
                .setPolygonDisplayRule( polygonSelectHighlight )
                .build();
        systemRules.put( type.name(), new MPDisplayRule( highlightRule, mainRule ) );
    }

    /**
     * Builds the POSITION_INDICATOR rule; the visible flag applies to both the rule and its
     * polygon, so false hides both. applySolution passes true.
     */
    void initPositionRule( WeakReference<MPDisplayRule> mainRule, boolean visible )
    {
        // Polygon
        ShapeStyle polygonLocationPos = (new ShapeStyle.Builder())
                .setFillColor( "#99A6FF" )
                .setStrokeColor( "#99A6FF" )
                .setFillOpacity( 0.25f )
                .setStrokeOpacity( 0.5f )
                .setVisible( visible )
                .build();

        // Init icon
        MPSolutionDisplayRule type = MPSolutionDisplayRule.POSITION_INDICATOR;
        MPImmutableDisplayRule positionRule = new MPImmutableDisplayRule.Builder( type.name() )
                .setVisible( visible )
                .setIconSize2( DisplayDefaults.LocationDotDefaults.SIZE )
                .setPolygonDisplayRule( polygonLocationPos )
                .build();

        MPDisplayRule posRule = new MPDisplayRule( positionRule, mainRule );
        // The icon is set on the wrapper after construction, from the drawable resource in
        // LocationDotDefaults rather than from a URL string.
        posRule.setIcon( DisplayDefaults.LocationDotDefaults.ICON_RESOURCE, 0 );
        systemRules.put( type.name(), posRule );
    }

    void initFloorplanRule( WeakReference<MPDisplayRule> mainRule )
    {
        // A literal key rather than an enum name; findRule still reaches it because it uppercases
        // its input, so floorplan matches.
        String floorplanNameId = "FLOORPLAN";
        ShapeStyle floorPlanStyle = (new ShapeStyle.Builder())
                .setZoomFrom( 15f )
                .setZoomTo( 999f )
                .setVisible( true )
                .setStrokeColor( "#6B7280" )
                .setStrokeOpacity( 1f )
                .setStrokeWidth( 1f )
                .setFillColor( "#FFFFFF" )
                .setFillOpacity( 1f )
                .build();

        MPImmutableDisplayRule floorplanRule = new MPImmutableDisplayRule.Builder( floorplanNameId )
                .setPolygonDisplayRule( floorPlanStyle )
                .build();
        systemRules.put( floorplanNameId, new MPDisplayRule( floorplanRule, mainRule ) );
    }

    /**
     * Order matters: the main rule must exist before type rules take it as parent, and type rules
     * must be stored before location rules look them up. Location rules here replace any stored
     * for the same id, unlike in addLocationRules. locations must not be null; an empty list skips
     * location rules, but the system rules are still set. The listener is called with null on the
     * calling thread once every rule is in place.
     */
    void applySolution( MPSolution solution, List<MPLocation> locations, OnResultReadyListener listener )
    {
        solutionRef = new WeakReference<>( solution );
        // Set main rule
        mainRule = new MPDisplayRule( solution.getConfig().getMainRule(), "main", new WeakReference<>( defaultRule ) );

        // Parse and add type rules
        List<MPPOIType> types = solution.getTypes();
        if(types != null)
        {
            for(MPPOIType type : types)
            {
                // Create key
                String name = type.getName().toLowerCase( Locale.ROOT );
                // Add to type list, overwrite if same type
                MPImmutableDisplayRule rule = type.getDisplayRule();
                rule.ensureSubRules();
                // Each type rule's parent is the main rule created just above.
                typeRules.put( name, new MPDisplayRule( rule, new WeakReference<>( mainRule ) ) );
            }
        }

        // Parse and add location rules
        if(!locations.isEmpty())
        {
            MPImmutableDisplayRule location_rule;
            for(MPLocation location : locations)
            {
                // create default rule based on location type and add it
                location_rule = (MPImmutableDisplayRule) location.getProperty( "displayRule" );
                if(location_rule == null)
                {
                    switch (location.getBaseType())
                    {
                        case BUILDING:
                        case VENUE:
                        case FLOOR:
                            // Hide building, venue and floor geometries
                            location_rule = new MPImmutableDisplayRule.Builder().setVisible( false ).build();
                            break;
                        default:
                            location_rule = new MPImmutableDisplayRule();
                            break;
                    }
                }
                location_rule.ensureSubRules();

                if(location.getType() != null && !location.getType().isEmpty())
                {
                    MPDisplayRule type_rule = typeRules.get( location.getType().toLowerCase( Locale.ROOT ) );
                    // A type with no stored rule falls through to the main-rule parent below.
                    if(type_rule != null)
                    {
                        // Create display rule with type as parent
                        MPDisplayRule displayRule = new MPDisplayRule( location_rule, location.getLocationId().toLowerCase( Locale.ROOT ), new WeakReference<>( type_rule ) );
                        this.locationRules.put( location.getLocationId().toLowerCase( Locale.ROOT ), displayRule );
                        continue;
                    }
                }
                this.locationRules.put( location.getLocationId().toLowerCase( Locale.ROOT ), new MPDisplayRule(
                        location_rule, location.getLocationId().toLowerCase( Locale.ROOT ), new WeakReference<>( mainRule ) ) );
            }
        }

        // system building outlines rule
        systemRules.put( MPSolutionDisplayRule.BUILDING_OUTLINE.name(), new MPDisplayRule( solution.getConfig().getBuildingOutlineRule(), new WeakReference<>( mainRule ) ) );

        //assign default presets to dynamic system rules
        initFloorplanRule( new WeakReference<>( mainRule ) );
        initPositionRule( new WeakReference<>( mainRule ), true );

        // A highlight rule from the config takes precedence over the preset; in both cases the
        // rule gets an empty parent reference.
        if(solution.getConfig().getHighlightRule() != null)
        {
            systemRules.put( MPSolutionDisplayRule.HIGHLIGHT.name(), new MPDisplayRule( solution.getConfig().getHighlightRule(), new WeakReference<MPDisplayRule>( null ), false ) );
        } else
        {
            initHighlightRules( new WeakReference<MPDisplayRule>( null ) );
        }

        // Same precedence as for highlight: a config selection rule wins over the preset, and in
        // both cases the parent reference is empty.
        if(solution.getConfig().getSelectionRule() != null)
        {
            systemRules.put( MPSolutionDisplayRule.SELECTION.name(), new MPDisplayRule( solution.getConfig().getSelectionRule(), new WeakReference<MPDisplayRule>( null ), false ) );
        }
        else
        {
            initSelectedRules( new WeakReference<MPDisplayRule>( null ) );
        }

        // SELECTION_HIGHLIGHT is always the preset, whatever the config holds.
        initSelectionRules( new WeakReference<>( mainRule ) );

        if(listener != null)
        {
            listener.onResultReady( null );
        }
    }

    /**
     * Builds the default rule that ends every parent chain. Its marker icon and label are both
     * visible from zoom 16, with the label template {{name}} and the default icon size, placement
     * and label type. It also sets default sub-styles for polygon, wall, extrusion, the 3D and 2D
     * models, label style and badge.
     */
    DisplayRuleManager( String solutionId )
    {
        defaultRule = new MPDisplayRule(
                new MPImmutableDisplayRule.Builder( "default" )
                        .setVisible( true )
                        .setIconVisible( true )
                        .setZoomFrom( 16f )
                        .setZoomTo( 999f )
                        .setIcon( "https://cdn.example/cms/assets/icons/misc/default-marker.png?71488" )
                        .setIconSize2( DisplayDefaults.DEFAULT_ICON_SIZE )
                        .setIconScale( 1.0f )
                        .setIconPlacement( DisplayDefaults.DEFAULT_ICON_PLACEMENT )
                        .setLabelVisible( true )
                        .setLabel( "{{name}}" )
                        .setLabelZoomFrom( 16f )
                        .setLabelZoomTo( 999f )
                        .setLabelType( DisplayDefaults.DEFAULT_LABEL_TYPE )
                        .setLabelMaxWidth( 0 )
                        .setPolygonDisplayRule( ShapeStyle.defaults() )
                        .setWallDisplayRule( WallStyle.createDefault() )
                        .setExtrusionDisplayRule( ExtrusionStyle.createDefault() )
                        .setModel3DDisplayRule( ModelStyle.createDefault() )
                        .setModel2DDisplayRule( ExtrusionStyle2.createDefault() )
                        .setLabelStyleDisplayRule( MPLabelStyleDisplayRule.createDefault() )
                        .setBadgeDisplayRule( MPBadgeDisplayRule.createDefault() )
                        .build()
        );
        this.solutionId = solutionId;
        solutionRef = new WeakReference<>( null );
    }
}
