/*
 * Keeps an in-memory index of locations gathered from a list of location sources and mirrors them
 * into a native location service that answers queries. Sources report added and deleted locations
 * to a relay observer. The relay moves the work onto the location thread, updates the id maps and
 * the spatial cell grid, and then forwards numeric ids or converted locations to the service
 * observers registered through the source adapter. updateGroups numbers categories, venues and
 * buildings as groups and hands them to the service, and queryLocations maps the service's numeric
 * ids back to location objects. A shared terminated flag makes work already in flight stop, and
 * terminate detaches the adapter and relay and clears the location maps.
 */
package com.quadarix.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;
import com.quadarix.core.errors.QuadaRixException;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.livedata.MPQuadaRixLiveLocationSource;
import com.mapspeople.micommon.MIGroup;
import com.mapspeople.micommon.MILocation;
import com.mapspeople.micommon.MILocationService;
import com.mapspeople.micommon.MILocationSource;
import com.mapspeople.micommon.MILocationSourceStatus;
import com.mapspeople.micommon.MILocationStatus;
import com.mapspeople.micommon.MILocationsObserver;
import com.mapspeople.micommon.MITextProperty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class LocationIndex {

    /**
     * Log tag passed to the debug log when a numeric id resolves to a location id that is no
     * longer stored.
     */
    static final String TAG = "h1";

    static {
        // Runs once when the class is initialised, before any constructor, so the library check in
        // the constructor sees the outcome of this load.
        SharedLibraryLoader.loadDefaultLibrary();
    }

    /**
     * Atomic because it is read from the location thread, the SDK thread and delivery threads;
     * terminate sets it and nothing in this class resets it.
     */
    private final AtomicBoolean terminated = new AtomicBoolean();

    /**
     * Filled by updateGroups and updateLanguage; it is the language tag on every group name text
     * property built here.
     */
    private String language;

    /**
     * List of venues, refreshed whenever the groups are updated.
     */
    private final List<MPVenue> venues = new ArrayList<>();

    /**
     * If venue is null, we add location to extra cells.
     */
    private final Set<Cell> extraCells = new HashSet<>();

    /**
     * Locations in each cell, mapped to their floor index.
     */
    private final HashMap<Cell, Map<MPLocation, Integer>> cellLocations = new HashMap<>();

    /**
     * Live location sources by dataset id.
     */
    private final HashMap<String, MPQuadaRixLocationSource> liveSourcesById = new HashMap<>(16);

    /**
     * If locations contain an external identifier,
     * map the external IDs to the location IDs to be able to query using external IDs.
     */
    private final HashMap<String, List<String>> locationIdsByExternalId = new HashMap<>(1024);

    /**
     * Null when the native library was not loaded at construction and after terminate;
     * updateGroups, queryLocations and setLocationSources call it without a null check.
     */
    private MILocationService locationService = null;
    /**
     * Service-side observers added through the adapter; the relay notifies each one after every
     * batch of added or deleted locations.
     */
    private final List<MILocationsObserver> observers = new ArrayList<>();
    /**
     * Aggregated status of all sources; createSourceAdapter sets it to NOT_INITIALIZED and the
     * relay replaces it with computeStatus results.
     */
    private MPLocationSourceStatus status;

    /** MPLocation objects by location id */
    private final HashMap<String, MPLocation> locationsById = new HashMap<>();

    /** Map numeric id to location by string id */
    private final SparseArray<String> locationIdsByNumericId = new SparseArray<String>();

    /** List of location sources. */
    private List<MPLocationSource> locationSources = new ArrayList<>();

    /**
     * It is also the only source ever registered with the location service, so the service sees
     * all sources through it.
     */
    private LocationSourceAdapter sourceAdapter = null;  // Adapter exposing the location sources as an MILocationSource
    private LocationsObserverRelay observerRelay = null; // Observer relay listening for updates to
    // the location sources and sending it to the adapter
    private MPLocationsObserver locationsObserver;

    /**
     * Set and cleared only by the adapter's getLocations, depending on whether QuadaRix reported
     * itself initialised at that call.
     */
    boolean waitingForInit = false;  // True if an outside component has asked for all locations, and
    // initialization was incomplete

    private SparseArray<String> indexNames = new SparseArray<String>();
    /**
     * Holds only venue and building administrative ids keyed by group id, so category group ids
     * have no entry here.
     */
    private SparseArray<String> venueAndBuildingIds = new SparseArray<String>();
    /**
     * Keyed by position in the last list passed to updatePoiTypeNames.
     */
    private final SparseArray<String> poiTypeNames = new SparseArray<String>();

    /**
     * Undoes addLocations for each location: the string-id entry, the numeric entry keyed by the
     * location's order, and the whole external-id entry. Dropping that entry forgets every
     * location id sharing the external id, not only this one. Cell entries are removed separately
     * through removeLocationFromCells.
     */
    final void removeLocations(List<MPLocation> locations, MPLocationSource source) {
        for (int i = 0, s = locations.size(); i < s; i++) {
            MPLocation location = locations.get(i);
            locationsById.remove(location.getLocationId());
            locationIdsByNumericId.remove(location.getOrder());
            String exId = location.getExternalId();
            if (exId != null) locationIdsByExternalId.remove(exId);
        }
    }

    /**
     * The source's id becomes the rank of each newly seen location, so the rank tells which source
     * first supplied a given location id.
     */
    void addLocations(List<MPLocation> locations, MPLocationSource source) {
        int rank = source.getSourceId();

        for (int i = 0, s = locations.size(); i < s; i++) {
            MPLocation location = locations.get(i);

            // put returns the previous object for this id; only a first-time id gets a fresh order
            // and rank. When the id was already stored, the incoming object replaces the stored
            // one and its own order and rank are left as they are.
            if (locationsById.put(location.getLocationId(), location) == null) {
                // The location order was not already been set.
                location.setOrder(CollectionUtils.nextId());
                location.setRank(rank);
            }
            // The order doubles as the numeric id the native service works with; queryLocations
            // uses this map to translate its results back.
            locationIdsByNumericId.put(location.getOrder(), location.getLocationId());
            String exId = location.getExternalId();
            // Several locations may share an external id. Example: A then B with external id "x"
            // give ["A", "B"]; adding A again leaves the list unchanged.
            if (exId != null) {
                if (locationIdsByExternalId.containsKey(exId)) {
                    List<String> ids = locationIdsByExternalId.get(exId);
                    if (!ids.contains(location.getLocationId())) {
                        ids.add(location.getLocationId());
                    }
                } else {
                    List<String> list = new ArrayList<>();
                    list.add(location.getLocationId());
                    locationIdsByExternalId.put(exId, list);
                }
            }
        }
    }

    /**
     * Written by the relay's status handler and read by the adapter's status(), which maps the
     * value onto the service's status enum.
     */
    void setStatus(MPLocationSourceStatus status) {
        this.status = status;
    }

    MPLocationSourceStatus getStatus() {
        return this.status;
    }

    /**
     * Used by setQuadaRixSourceIds, which attaches it to newly created live sources only when it
     * is non-null.
     */
    void setLocationsObserver(MPLocationsObserver observer) {
        this.locationsObserver = observer;
    }

    /**
     * Returns the adapter, which is null after terminate or when the native library was missing at
     * construction.
     */
    MILocationSource getLocationSource() {
        return this.sourceAdapter;
    }

    /**
     * Returns the group id of the matching name, or -1 for a null argument or no match.
     * updateGroups stores keys 0..n-1 without gaps, so the array position i equals the group id.
     * The compare ignores case, and category keys are stored here too, so they can match as well.
     * The scan runs from the highest id down, so if a venue and a building share a name, the
     * building's higher id is returned.
     */
    final int indexOfVenueOrBuilding(String venueOrBuildingId) {

        if (venueOrBuildingId == null) {
            return -1;
        }

        String id = venueOrBuildingId.toLowerCase(Locale.ROOT);
        for (int i = indexNames.size(); --i >= 0;) {
            String name = indexNames.valueAt(i);
            if (name != null && name.equalsIgnoreCase(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the position the name had in the last list given to updatePoiTypeNames, or -1 when
     * the argument is null or nothing matches; get(i) reads by key, and those keys run 0..n-1.
     */
    final int indexOfPoiType(String poiType) {

        if (poiType == null) {
            return -1;
        }

        String id = poiType.toLowerCase(Locale.ROOT);
        for (int i = 0; i < poiTypeNames.size(); i++) {
            String name = poiTypeNames.get(i);
            if (name != null && name.equals(id)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Rebuilt from scratch each time, so the position of a type in the new list is its index; a
     * null name is stored and is skipped by the lookup.
     */
    final void updatePoiTypeNames(List<MPPOIType> poiTypes) {
        poiTypeNames.clear();
        for (int i = 0; i < poiTypes.size(); i++) {
            MPPOIType poiType = poiTypes.get(i);
            String name = poiType.getName();

            poiTypeNames.put(i, name);

        }
    }

    /**
     * Rebuilds every group from the three lists and registers them with the location service,
     * writing each group id back onto its category, venue or building.
     */
    final void updateGroups(List<MPVenue> venues, List<MPBuilding> buildings, List<MPCategory> categories) {

        // Must run on the SDK thread; the containers below are shared with queries and index
        // lookups on that thread.
        SdkPreconditions.requireSdkThread();

        // After terminate the location service is null, so each phase checks the flag and returns
        // before anything reaches the service.
        if (isTerminated()) {
            return;
        }

        int venuesSize = venues.size();
        int buildingSize = buildings.size();
        int categoriesSize = categories.size();

        // A single counter runs across all three loops, so group ids have no gaps: categories
        // first, then venues, then buildings. Example: 2 categories, 1 venue and 3 buildings give
        // categories 0 and 1, the venue 2 and buildings 3 to 5.
        int id = 0;

        // These offsets only size the containers below; the ids actually handed out follow the
        // loop order, which starts with categories.
        int buildingOffset = venuesSize;
        int categoryOffset = buildingOffset + buildingSize;
        int maxId = categoryOffset + categoriesSize;

        // Create or clear containers.
        if (indexNames == null) {
            indexNames = new SparseArray<>(maxId);
            venueAndBuildingIds = new SparseArray<>(categoryOffset);
        } else {
            // Clearing drops names and ids left from a previous call, so stale group ids never
            // resolve.
            indexNames.clear();
            venueAndBuildingIds.clear();
        }

        // The group list is reused between calls and is passed whole to setGroups at the end.
        if (groups == null) {
            groups = new ArrayList<>(maxId);
        } else {
            groups.clear();
        }

        // The language is read anew on each call and becomes the language of every name property
        // built below.
        language = QuadaRix.getLanguage();

        // The containers were already cleared, so this throw leaves them empty until a later call
        // succeeds.
        if (language == null) {
            throw new QuadaRixException("Current language is null, when it shouldn't be! Please report "
                    + "this issue to MapsPeople");
        }

        // A category is indexed by its key, and its value becomes the translated group name;
        // category groups get no aliases.
        for (int j = 0, s = categories.size(); j < s; j++) {
            MPCategory category = categories.get(j);
            String key = category.getKey();
            String name = category.getValue();

            if (name == null) {
                throw new QuadaRixException("Category value is null, when it shouldn't be! Please report "
                        + "this issue to MapsPeople");
            }

            indexNames.put(id, key);
            category.groupId = id;

            ArrayList<MITextProperty> nameTranslations = new ArrayList<>();
            nameTranslations.add(new MITextProperty(language, "name", name));

            // Every group built here is created ACTIVE.
            EnumSet<MILocationStatus> status = EnumSet.of(MILocationStatus.ACTIVE);

            MIGroup group = new MIGroup(category.groupId, new ArrayList<String>(0), nameTranslations,
                    status);

            groups.add(group);
            id++;
        }

        if (isTerminated()) {
            return;
        }

        // A venue's administrative id serves as its index name, its id in venueAndBuildingIds and
        // its group name.
        for (int i = 0, l = venues.size(); i < l; i++) {
            MPVenue venue = venues.get(i);
            String name = venue.getAdministrativeId();

            if (name == null) {
                throw new QuadaRixException("Venue name is null, when it shouldn't be! Please report "
                        + "this issue to MapsPeople");
            }


            indexNames.put(id, name);
            venueAndBuildingIds.put(id, name);
            venue.groupId = id;
            id++;

            // The aliases are copied backwards, so the list holds them in reverse order; a null
            // alias aborts the whole update with an exception.
            String[] aliasArr = venue.getVenueInfo().getAliases();

            ArrayList<String> aliases;
            if (aliasArr != null) {
                int k = aliasArr.length;
                aliases = new ArrayList<>(k);
                while (--k >= 0) {
                    String alias = aliasArr[k];
                    if (alias != null) {
                        aliases.add(aliasArr[k]);
                    } else {
                        throw new QuadaRixException("Venue alias is null, when it shouldn't be! Please report "
                                + "this issue to MapsPeople");
                    }
                }
            } else {
                aliases = new ArrayList<>(0);
            }

            ArrayList<MITextProperty> nameTranslations = new ArrayList<>(1);
            nameTranslations.add(new MITextProperty(language, "name", name));

            EnumSet<MILocationStatus> status = EnumSet.of(MILocationStatus.ACTIVE);

            MIGroup group = new MIGroup(venue.groupId,
                    aliases,
                    nameTranslations,
                    status);

            groups.add(group);
        }

        if (isTerminated()) {
            return;
        }

        // Buildings follow the venue pattern, but the aliases are checked before the admin id, so
        // a null alias throws first.
        for (int i = 0, l = buildings.size(); i < l; i++) {
            MPBuilding b = buildings.get(i);

            String[] aliasArr = b.getAliases();

            ArrayList<String> aliases;
            if (aliasArr != null) {
                int k = aliasArr.length;
                aliases = new ArrayList<>(k);
                while (--k >= 0) {
                    String alias = aliasArr[k];
                    if (alias != null) {
                        aliases.add(aliasArr[k]);
                    } else {
                        throw new QuadaRixException("Building alias is null, when it shouldn't be! Please report "
                                + "this issue to MapsPeople");
                    }
                }
            } else {
                aliases = new ArrayList<>(0);
            }

            String name = b.getAdministrativeId();
            if (name == null) {
                throw new QuadaRixException("Building admin id is null, when it shouldn't be! Please report "
                        + "this issue to MapsPeople");
            }

            // The building id goes into both sparse arrays before the counter moves on, matching
            // the venue loop.
            indexNames.put(id, name);
            venueAndBuildingIds.put(id, name);
            b.groupId = id;

            ArrayList<MITextProperty> nameTranslations = new ArrayList<>();
            nameTranslations.add(new MITextProperty(language, "name", name));

            EnumSet<MILocationStatus> status = EnumSet.of(MILocationStatus.ACTIVE);

            MIGroup group = new MIGroup(b.groupId,
                    aliases,
                    nameTranslations,
                    status);

            groups.add(group);
            id++;
        }

        if (isTerminated()) {
            return;
        }

        // The service receives the full set at once, in id order.
        locationService.setGroups(groups);

        // Refreshed from QuadaRix rather than from the venues argument; getCellsInExtent reads
        // this list.
        this.venues.clear();
        this.venues.addAll(QuadaRix.getVenues().getVenues());
    }

    /**
     * Raw list of the groups built by updateGroups; it stays null until the first call.
     */
    private ArrayList groups;

    /**
     * The view is read-only but live, so it reflects later changes made by setLocationSources or
     * setQuadaRixSourceIds.
     */
    final List<MPLocationSource> getLocationSources() {
        return Collections.unmodifiableList(locationSources);
    }

    /**
     * Invalidates every location of every registered source, if an id is given.
     *
     * @param id Nullable identifier; nothing happens when it is null.
     */
    final void invalidateLocations(String id) {
        if (id != null) {
            for (MPLocationSource source : locationSources) {
                for (MPLocation location : source.getLocations()) {
                    // Each location drops its own cached data; the index maps and cells are not
                    // touched.
                    location.clearCache();
                }
            }
        }
    }

    /**
     * Default live source without a dataset id; created lazily, dropped by setQuadaRixSourceIds
     * once ids are given, and set back to null by terminate.
     */
    private MPLocationSource liveLocationSource;

    /**
     * Lazily creates the default live location source, which has no dataset id.
     *
     * @return a non-null Live Location Source
     */
    final MPLocationSource getLiveLocationSource() {

        // Only a weak reference to the application context is handed over, so the source does not
        // keep the context from being collected.
        if (liveLocationSource == null) {
            WeakReference<Context> appContext =
                    new WeakReference<>(QuadaRix.getInternal().getApplicationContext());
            liveLocationSource = new MPQuadaRixLiveLocationSource(appContext, null);
        }
        return liveLocationSource;
    }

    /**
     * @param id Unique identifier.
     * @return Location if found, null otherwise.
     */
    final MPLocation getLocation(String id) {
        // TextUtils.isEmpty covers both null and "", so neither reaches the map.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return locationsById.get(id);
    }

    /**
     * Get a list of QuadaRix Locations filtered by list of external IDs.
     *
     * @param externalIds The list of external IDs for which to return the locations.
     * @return A list of QuadaRix Locations otherwise an empty list.
     */
    final List<MPLocation> getLocationsByExternalIds(List<String> externalIds) {

        // The result follows the order of the argument, then the stored id order for each external
        // id; an external id given twice adds its locations twice.
        List<MPLocation> l = new ArrayList<>();

        for (String externalId : externalIds) {
            if (locationIdsByExternalId.containsKey(externalId)) {
                List<String> locationIds = locationIdsByExternalId.get(externalId);
                if (locationIds != null) {
                    for (String locationId : locationIds) {
                        MPLocation l1 = getLocation(locationId);
                        l.add(l1);
                    }
                }
            }
        }
        return l;
    }

    /**
     * Delivers the result on the main thread; the error argument is always null.
     */
    private static void notifyListener(OnLocationsReadyListener listener, List<MPLocation> result) {
        listener.onLocationsReady(result, null);
    }

    /**
     * Index a Location that lies outside any venue and remember its cells as extra cells.
     *
     * @param location Non-null location outside bounds of any venue.
     */
    private void indexLocationWithFloors(MPLocation location) {
        // Each cell covering the bounds is remembered in extraCells, because getCellsInExtent
        // otherwise only looks at cells inside venue polygons.
        for (Cell cell : Grid.getCells(location.getBounds())) {
            putLocationInCell(cell, location);
            extraCells.add(cell);
        }
    }

    /**
     * Each cell holds a map from location to the floor index read at insertion; putting the same
     * location again overwrites that floor value.
     */
    private void putLocationInCell(Cell cell, MPLocation location) {
        if (cellLocations.get(cell) == null) {
            cellLocations.put(cell, new HashMap<MPLocation, Integer>(1));
        }
        cellLocations.get(cell).put(location, location.getFloorIndex());
    }

    /**
     * Locations that live outside venue boundaries should be accounted for on the SDK thread.
     *
     * @param location Non-null Location object.
     */
    void indexLocation(MPLocation location) {
        // A location without a venue can only be reached through the extra cells; the others are
        // reached through the venue bounds.
        if (location.getVenue() == null) {
            indexLocationWithFloors(location);
        } else {
            indexLocationInCells(location);
        }
    }

    /**
     * Remove location from the cell indexes.
     *
     * @param location Non-null Location object.
     */
    void removeLocationFromCells(MPLocation location) {
        // Null is ignored. The cells are found from the location's current bounds, so they must
        // match the bounds it had when it was indexed.
        if (location == null) return;
        List<Cell> cells = Grid.getCells(location.getBounds());
        for (Cell cell : cells) {
            Map<MPLocation, Integer> locationsOnFloor = cellLocations.get(cell);
            if (locationsOnFloor != null) {
                locationsOnFloor.remove(location);
                // Empty cell maps are removed, so a null from cellLocations.get always means the
                // cell holds nothing.
                if (locationsOnFloor.isEmpty()) {
                    cellLocations.remove(cell);
                }
            }
        }
    }

    /**
     * Same grid lookup as for extra cells, but the cells are not recorded in extraCells.
     */
    private void indexLocationInCells(MPLocation location) {
        List<Cell> cells = Grid.getCells(location.getBounds());
        for (Cell cell : cells) {
            putLocationInCell(cell, location);
        }
    }

    /**
     * Runs the query on the location thread and delivers the result on the main thread if the
     * caller was on the main thread, otherwise on the default thread.
     */
    final void getLocationsAsync(final MPQuery query,
                                 final MPFilter filter,
                                 final OnLocationsReadyListener listener) {

        // The calling thread is checked here, before the hop, because inside the runnable it would
        // always be the location thread.
        final boolean deliveryThreadIsMain = ThreadManager.isOnMainThread();

        // Missing query or filter arguments become default-built ones, so queryLocations always
        // receives non-null values.
        final MPQuery q = query != null ? query : new MPQuery.Builder().build();
        final MPFilter f = filter != null ? filter : new MPFilter.Builder().build();

        ThreadManager.runOnLocationThread(new Runnable() {
            @Override
            public void run() {
                deliverQueryResult(listener, q, f, deliveryThreadIsMain);
            }
        });
    }

    private void deliverQueryResult(final OnLocationsReadyListener listener,
                                    final MPQuery query,
                                    final MPFilter filter,
                                    boolean mainThread) {
        // With no listener the query is not run at all.
        if (listener == null) {
            return;
        }
        final List<MPLocation> result = queryLocations(query, filter);

        // A terminate that lands during the query drops the result, and the listener is never
        // called.
        if (isTerminated()) {
            return;
        }

        // A caller on the main thread gets the answer back on the main thread; any other caller
        // gets it on the default thread.
        if (mainThread) {
            ThreadManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LocationIndex.notifyListener(listener, result);
                }
            });
        } else {
            ThreadManager.runOnDefaultThread(new Runnable() {
                @Override
                public void run() {
                    deliverLocations(listener, result);
                }
            });
        }
    }

    /**
     * Same delivery as notifyListener, used for the default-thread branch.
     */
    private static void deliverLocations(final OnLocationsReadyListener listener,
                                         final List<MPLocation> result) {
        listener.onLocationsReady(result, null);
    }

    /**
     * Query locations. Called on the SDK thread.
     *
     * @param query  Non-null MPQuery object with query parameters.
     * @param filter Non-null MPFilter object with filter parameters.
     */
    final List<MPLocation> queryLocations(MPQuery query, MPFilter filter) {

        // Runs on the SDK thread because it reads the same maps that updateGroups and addLocations
        // write.
        SdkPreconditions.requireSdkThread();

        // Local aliases of the two maps used on every loop turn.
        HashMap<String, MPLocation> locationsById = this.locationsById;
        SparseArray<String> locationIdsByNumericId = this.locationIdsByNumericId;

        // The service answers with numeric ids, which are the orders assigned in addLocations;
        // they are mapped back in the order the service returned them.
        ArrayList<Integer> locationIds = locationService.getLocations(query.toMIQuery(), filter.toMIFilter());
        List<MPLocation> locations = new ArrayList<>(locationIds.size());

        for (Integer numericId : locationIds) {

            // An order with no entry, for example one whose location was removed after the service
            // indexed it, is skipped without a log.
            String locationId = locationIdsByNumericId.get(numericId);
            if (locationId == null) {
                continue;
            }

            MPLocation l = locationsById.get(locationId);

            // The numeric id still points to a location id, but no location is stored under it, so
            // it is logged and skipped.
            if (l == null) {
                MPDebugLog.LogE(TAG, "SHOULDN'T REFER TO LOCATION ID " + locationId + " THAT ARE NOT IN STORE");
                continue;
            }
            else  {
                locations.add(l);
            }
        }

        return locations;

    }

    /**
     * Same effect as clearCaches.
     */
    final void resetCaches() {
        clearCaches();
    }

    /**
     * Reset caches.
     */
    final void clearCaches() {

        // Clears the id maps, the group names and each source's cache. The cell grid, extraCells
        // and the external-id map are left as they are.
        locationsById.clear();
        locationIdsByNumericId.clear();
        indexNames.clear();
        venueAndBuildingIds.clear();

        for (MPLocationSource source : locationSources) {
            source.clearCache();
        }
    }

    /**
     * The locations of every floor in the cells the extent touches.
     */
    List<MPLocation> getLocationsWithin(MPMapExtend extent) {
        // The set merges a location that spans several cells into one entry; floors are ignored,
        // and the order of the returned list is not defined.
        HashSet<MPLocation> result = new HashSet<>();
        for (Cell cell : getCellsInExtent(extent)) {
            Map<MPLocation, Integer> locations = cellLocations.get(cell);
            if (locations != null) {
                result.addAll(locations.keySet());
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * Keeps the locations whose current floor index equals floorIndex. They are keyed by location
     * id, so two objects with the same id leave only the last one seen.
     */
    List<MPLocation> getLocationsInCell(Cell cell, int floorIndex, boolean filterByExternalSource) {
        HashMap<String, MPLocation> tempMap = new HashMap<>();
        Map<MPLocation, Integer> locationsOnFloor = cellLocations.get(cell);
        if (locationsOnFloor != null) {
            for (MPLocation location : locationsOnFloor.keySet()) {
                if (location.getFloorIndex() == floorIndex) {
                    tempMap.put(location.getLocationId(), location);
                }
            }
        }
        return new ArrayList<>(tempMap.values());
    }


    /**
     * retainAll keeps those cell locations that equal some element of the given list, in cell
     * order.
     */
    List<MPLocation> getLocationsInCellFiltered(Cell cell, int floorIndex, boolean filterByExternalSource, List<MPLocation> locations) {
        List<MPLocation> locationsInCell = getLocationsInCell(cell, floorIndex, filterByExternalSource);
        locationsInCell.retainAll(locations);
        return locationsInCell;
    }

    /**
     * Get Cells inside the map extent.
     *
     * @param extent Map extent.
     * @return List of Cell objects.
     */
    List<Cell> getCellsInExtent(MPMapExtend extent) {
        // For each venue polygon, the extent is intersected with the polygon's bounding box and
        // the grid cells of that intersection are taken. Cells may repeat when polygons overlap.
        // The venue list is filled by updateGroups, so before its first run only the extra cells
        // can match.
        List<Cell> cells = new ArrayList<>(4);

        MPLatLngBounds endingBounds = extent.toLatLngBounds();
        for (MPVenue venue : venues) {
            MPMultiPolygonGeometry bounds = venue.getBoundsGeometry();
            for (double[][][] coordinates : bounds.getCoordinates()) {
                MPLatLngBounds coordinate = new MPPolygonGeometry(coordinates).getLatLngBounds();
                MPLatLngBounds intersection = endingBounds.intersection(coordinate);
                cells.addAll(Grid.getCells(intersection));
            }
        }

        // Cells that live outside venue bounds.
        for (Cell cell : extraCells) {
            // Extra cells are tested one by one against the extent, since no venue bounds cover
            // them.
            if (cell.intersects(endingBounds)) {
                cells.add(cell);
            }
        }
        return cells;
    }

    /**
     * True while a QuadaRix source is still loading its locations.
     */
    final boolean isWaitingForResponse() {
        // Only QuadaRix sources count, and the first one still INITIALISING is enough to return
        // true.
        for (MPLocationSource s : locationSources) {
            if (s instanceof MPQuadaRixLocationSource && s.getStatus() == MPLocationSourceStatus.INITIALISING) {
                return true;
            }
        }
        return false;
    }

    /**
     * The list is null after terminate, which also counts as having no sources.
     */
    final boolean hasSources() {
        return locationSources != null && !locationSources.isEmpty();
    }

    /**
     * Replace the registered location sources and register them with the location service.
     *
     * @param otherSources list of sources to use; when empty, QuadaRix live sources are used.
     */
    final void setLocationSources(final List<MPLocationSource> otherSources,
                                  final MPLocationsObserver observer,
                                  final Collection<String> liveIds,
                                  final OnResultReadyListener listener) {

        // The list is null only after terminate; the listener then gets a data-sources error and
        // nothing else changes.
        if (locationSources == null) {
            listener.onResultReady(new MIError(MIErrorEnum.DATALOADER_LOCATION_DATA_SOURCES_ERROR));
            return;
        }

        // The old set is kept so that sources dropped or added can be compared below.
        List<MPLocationSource> previous = new ArrayList<>(locationSources);
        if (!locationSources.isEmpty()) {
            for (MPLocationSource s : locationSources) {
                // The caller's observer is detached from every old source before the list is
                // emptied.
                s.removeLocationsObserver(observer);
            }
            locationSources.clear();
        }

        // Duplicates in the given list are added once.
        if (otherSources != null && otherSources.size() > 0) {
            // Add sources.
            for (MPLocationSource source : otherSources) {
                if (!locationSources.contains(source)) {
                    locationSources.add(source);
                }
            }
        } else { // Find QuadaRix sources.
            // Without dataset ids, the lazily created default live source becomes the only source.
            if (liveIds == null) { // Use the default live source.
                MPLocationSource source = getLiveLocationSource();
                locationSources.remove(source);
                locationSources.add(source);
            } else {
                // getOrCreateLiveSources returns every cached live source, including ones created
                // for earlier ids, not just those named in liveIds.
                List<MPQuadaRixLocationSource> mipSources = getOrCreateLiveSources(liveIds);
                locationSources.addAll(mipSources);
            }
        }

        // Removing before adding keeps each observer attached once, even to a source that was
        // already in the list.
        for (MPLocationSource s : locationSources) {
            s.removeLocationsObserver(observer);
            s.addLocationsObserver(observer);
            s.removeLocationsObserver(observerRelay);
            s.addLocationsObserver(observerRelay);
        }

        // A source that leaves takes its locations out of the index and one that joins brings its
        // own in; both observers are told, as setQuadaRixSourceIds tells them.
        for (MPLocationSource s : previous) {
            if (!locationSources.contains(s)) {
                s.removeLocationsObserver(observerRelay);
                observerRelay.onLocationsDeleted(s.getLocations(), s);
                observer.onLocationsDeleted(s.getLocations(), s);
            }
        }
        for (MPLocationSource s : locationSources) {
            if (!previous.contains(s)) {
                observerRelay.onLocationsUpdated(s.getLocations(), s);
                observer.onLocationsUpdated(s.getLocations(), s);
            }
        }

        // Only the adapter is registered; the service reads all sources' locations through its
        // getLocations.
        locationService.registerLocationSources(new ArrayList<>(Collections.singletonList(sourceAdapter)));
        // force is false here, so the listener is only called when no source is a QuadaRix source.
        loadSources(false, listener);
    }

    /**
     * Loads are only requested when force is true and QuadaRix sources exist. An AVAILABLE
     * source loads and reports through its own request. An UNAVAILABLE source gets an immediate
     * network error. Any other status waits on a one-shot status listener. With force false and at
     * least one QuadaRix source, the listener is never called here. With several sources it can
     * be called once per source.
     */
    final void loadSources(boolean force, OnResultReadyListener listener) {

        if (hasSources()) {
            List<MPQuadaRixLocationSource> mipSources = new ArrayList<>();
            for (MPLocationSource s : locationSources) {
                if (s instanceof MPQuadaRixLocationSource) {
                    mipSources.add((MPQuadaRixLocationSource) s);
                }
            }
            boolean called = false;
            // called is never reset inside the loop. Example: for [UNAVAILABLE, AVAILABLE] the
            // first source gets an immediate error plus a status listener, and the second reloads;
            // in reverse order the UNAVAILABLE source still gets the error but no listener.
            if (force && !mipSources.isEmpty()) {
                for (MPQuadaRixLocationSource m : mipSources) {
                    switch (m.getStatus()) {
                        case AVAILABLE: {
                            m.reload(listener);
                            called = true;
                            break;
                        }
                        case UNAVAILABLE: {
                            listener.onResultReady(new MIError(
                                    MIErrorEnum.DATALOADER_LOCATIONS_NETWORK_ERROR));
                            break;
                        }
                        default: {}
                    }
                    if (!called) {
                        m.setInternalOnStatusChangeListener((mpLocationSource, errorCode) ->
                                onSourceStatusChanged(listener, m, mpLocationSource, errorCode));
                    }
                }
            }
            // Without any QuadaRix source there is nothing to wait for, so success is reported at
            // once, whatever force is.
            if (mipSources.isEmpty()) {
                listener.onResultReady(null);
            }
        } else {
            listener.onResultReady(null);
        }
    }

    /**
     * The listener fires on the first AVAILABLE or UNAVAILABLE status and then unhooks itself;
     * other statuses leave it in place.
     */
    private static void onSourceStatusChanged(OnResultReadyListener listener, MPQuadaRixLocationSource m,
                                              MPLocationSourceStatus mpLocationSource, int errorCode) {
        if (mpLocationSource == MPLocationSourceStatus.AVAILABLE) {
            listener.onResultReady(null);
            m.setInternalOnStatusChangeListener(null);
        } else if (mpLocationSource
                == MPLocationSourceStatus.UNAVAILABLE) {
            listener.onResultReady(new MIError(
                    MIErrorEnum.DATALOADER_LOCATIONS_NETWORK_ERROR));
            m.setInternalOnStatusChangeListener(null);
        }
    }


    /**
     * Missing ids get a new live source each; existing ones are reused. The result lists all
     * cached sources in HashMap order.
     */
    final List<MPQuadaRixLocationSource> getOrCreateLiveSources(Collection<String> dataSetIds) {

        if (dataSetIds != null) {
            for (String id : dataSetIds) {
                if (!liveSourcesById.containsKey(id)) {
                    WeakReference<Context> appContext = new WeakReference<>(
                            QuadaRix.getInternal().getApplicationContext());
                    liveSourcesById.put(id, new MPQuadaRixLiveLocationSource(appContext, id));
                }
            }
        }
        return new ArrayList<>(liveSourcesById.values());
    }

    /**
     * Unknown ids are ignored. Deletions go out through the source's own observers before its
     * cache is cleared and it leaves the id map.
     */
    void removeSources(List<String> ids) {

        for (String id : ids) {

            MPQuadaRixLocationSource source = liveSourcesById.get(id);
            if (source != null) {
                source.notifyLocationsDeleted(source.getLocations());
                source.clearCache();
                liveSourcesById.remove(id);
            }
        }
    }

    /**
     * Takes the default live source out of service and makes sure a live source exists for each
     * given dataset id, reloading each one.
     */
    void setQuadaRixSourceIds(List<String> locationSources) {

        // When the default source is in the list, its locations are deleted from the index and
        // locationsObserver is told; that observer must then be non-null.
        if (this.locationSources.contains(liveLocationSource)) {
            this.locationSources.remove(liveLocationSource);
            liveLocationSource.removeLocationsObserver(observerRelay);
            liveLocationSource.removeLocationsObserver(locationsObserver);
            observerRelay.onLocationsDeleted(liveLocationSource.getLocations(), liveLocationSource);
            locationsObserver.onLocationsDeleted(liveLocationSource.getLocations(), liveLocationSource);
        }

        for (String id : locationSources) {

            // A new source gets the relay before it is added and reloaded, so the locations it
            // loads flow into the index.
            if (!liveSourcesById.containsKey(id)) {
                WeakReference<Context> appContext = new WeakReference<>(
                        QuadaRix.getInternal().getApplicationContext());
                MPQuadaRixLocationSource source = new MPQuadaRixLiveLocationSource(appContext, id);
                source.addLocationsObserver(observerRelay);
                if (locationsObserver != null) {
                    source.addLocationsObserver(locationsObserver);
                }
                liveSourcesById.put(id, source);
                this.locationSources.add(source);

                source.reload(null);
            } else {
                // An existing source is only reloaded; its observers and list membership stay as
                // they are.
                MPQuadaRixLocationSource source = liveSourcesById.get(id);
                if (source != null) {
                    source.reload(null);
                }
            }
        }
    }

    /**
     * Returns the live list, which the adapter edits directly.
     */
    List<MILocationsObserver> getObservers() {
        return this.observers;
    }

    /**
     * Adapter class to provide the locations of the registered sources to the MILocationService.
     */
    static class LocationSourceAdapter implements MILocationSource {

        private LocationIndex loader;

        LocationSourceAdapter(LocationIndex loader) {
            this.loader = loader;
        }

        /**
         * After detach every call that reaches the index through loader is cut off.
         */
        public void detach() {
            this.loader = null;
        }

        @Override
        public void addLocationsObserver(MILocationsObserver observer) {

            if (observer != null) {
                // Removing before adding keeps each observer in the list once and moves a repeated
                // one to the end.
                loader.getObservers().remove(observer);
                loader.getObservers().add(observer);
            }
        }

        /**
         * Returns an empty list while QuadaRix is not initialised and records that a caller is
         * waiting. Otherwise it returns every location of every source. As a side effect it feeds
         * them into the index.
         */
        @Override
        public ArrayList<MILocation> getLocations() {
            if (loader == null) {
                return new ArrayList<>(0);
            }
            // The 512 capacity here only pre-sizes an empty list.
            if (!QuadaRix.isInitialized()) {
                loader.waitingForInit = true;
                return new ArrayList<>(512);
            }
            loader.waitingForInit = false;

            // The first pass only adds up sizes to pre-size the result; an empty total falls back
            // to 512.
            int sourcesSize = loader.getLocationSources().size();
            int total = 0;
            for (int i = 0; i < sourcesSize; i++) {
                MPLocationSource src = loader.getLocationSources().get(i);
                total = total + src.getLocations().size();
            }

            if (total <= 0) {
                total = 512;
            }

            ArrayList<MILocation> list = new ArrayList<MILocation>(total);

            for (int i = 0; i < sourcesSize; i++) {
                MPLocationSource src = loader.getLocationSources().get(i);
                List<MPLocation> j_locations = src.getLocations();
                int locSize = j_locations.size();

                // addLocations runs before conversion, so each new location already has its order
                // and rank when toMiLocation is called.
                loader.addLocations(j_locations, src);

                for (int j = 0; j < locSize; j++) {
                    MPLocation l = j_locations.get(j);
                    MILocation currentLocation = l.toMiLocation(loader);
                    list.add(currentLocation);

                }
            }
            return list;
        }

        @Override
        public void removeLocationsObserver(MILocationsObserver observer) {
            if (observer != null) {
                loader.getObservers().remove(observer);
            }
        }

        @Override
        public int sourceId() {
            return 0;
        }

        @Override
        public MILocationSourceStatus status() {
            // Any status other than the three named ones is reported as UNAVAILABLE.
            switch (loader.getStatus()) {
                case AVAILABLE:
                    return MILocationSourceStatus.AVAILABLE;
                case INITIALISING:
                    return MILocationSourceStatus.INITIALISING;
                case NOT_INITIALIZED:
                    return MILocationSourceStatus.NOT_INITIALIZED;
                default:
                    return MILocationSourceStatus.UNAVAILABLE;
            }
        }
    }

    /**
     * Observe changes in locations on the registered sources.
     * Notifies the location thread whenever needed.
     */
    private static class LocationsObserverRelay implements MPLocationsObserver {

        private LocationIndex loader;

        LocationsObserverRelay(LocationIndex loader) {
            this.loader = loader;
        }

        public void detach() {
            this.loader = null;
        }

        @Override
        public void onLocationsDeleted(List<MPLocation> locations, MPLocationSource source) {
            // Read once into a local so the terminated check uses a single value; a detached relay
            // still schedules, and the handler then returns.
            LocationIndex localLoader = loader;
            if (locations == null || (localLoader != null && localLoader.isTerminated())) {
                return;
            }
            ThreadManager.runOnLocationThread(() -> handleDeleted(locations, source));
        }

        private void handleDeleted(List<MPLocation> locations,
                                   MPLocationSource source) {
            // The list is copied so the loops below work on a fixed snapshot even if the source
            // changes its own list.
            locations = new ArrayList<>(locations);
            if (loader == null) {
                return;
            }
            // Cells are cleared first, while each location's bounds still give its cells; orders
            // are read after the maps are cleared because the objects keep them.
            for (MPLocation location : locations) {
                loader.removeLocationFromCells(location);
            }
            loader.removeLocations(locations, source);
            ArrayList<Integer> ids = new ArrayList<>(locations.size());
            for (MPLocation location : locations) {
                ids.add(location.getOrder());
            }
            for (MILocationsObserver observer : loader.getObservers()) {
                // Service observers are told the numeric ids, which are the orders the service
                // knows the locations by.
                observer.onLocationsDeleted(ids, loader.getLocationSource());
            }
        }

        @Override
        public void onLocationsUpdated(List<MPLocation> locations, MPLocationSource source) {
            // Same guards as deletion; a null list or a terminated index drops the update.
            if (locations == null || (loader != null && loader.isTerminated())) {
                return;
            }
            ThreadManager.runOnLocationThread(() -> handleUpdated(locations, source));
        }


        private void handleUpdated(List<MPLocation> locations,
                                   MPLocationSource source) {
            locations = new ArrayList<>(locations);
            if (loader == null) {
                return;
            }

            // Cells are filled before addLocations, and the string and numeric ids are refreshed
            // right after.
            for (MPLocation location : locations) {
                loader.indexLocation(location);
            }
            loader.addLocations(locations, source);

            ArrayList<MILocation> adaptedLocations = new ArrayList<>(locations.size());

            Iterator<MPLocation> iterator = locations.iterator();
            while (iterator.hasNext()) {
                MPLocation location = iterator.next();
                MILocation mil = location.toMiLocation(loader);
                // Removing before adding keeps a location that appears twice in the batch to a
                // single entry, by MILocation equality.
                adaptedLocations.remove(mil);
                adaptedLocations.add(mil);
            }

            for (MILocationsObserver observer : loader.getObservers()) {
                observer.onLocationsUpdated(adaptedLocations, loader.getLocationSource());
            }
        }

        @Override
        public void onStatusChanged(MPLocationSourceStatus status, MPLocationSource source) {
            LocationIndex localLoader = loader;
            if (localLoader == null) return;
            // The reported status is not used; the aggregate is recomputed from all sources on the
            // location thread.
            ThreadManager.runOnLocationThread(() -> handleStatusChange(localLoader));
        }

        private static void handleStatusChange(LocationIndex localLoader) {
            // setStatus only runs when the aggregate actually changed.
            MPLocationSourceStatus status = localLoader.computeStatus();
            if (status != localLoader.getStatus()) {
                localLoader.setStatus(status);
            }
        }
    }

    /**
     * Statuses are counted across all sources. When all share one status, that status wins;
     * otherwise any INITIALISING source gives INITIALISING, none AVAILABLE gives UNAVAILABLE, and
     * otherwise AVAILABLE. Example: [AVAILABLE, UNAVAILABLE] gives AVAILABLE, while [UNAVAILABLE,
     * NOT_INITIALIZED] gives UNAVAILABLE. An empty list gives UNAVAILABLE, since 0 equals 0 in the
     * first test.
     */
    MPLocationSourceStatus computeStatus() {

        if (locationSources == null) {
            return MPLocationSourceStatus.NOT_INITIALIZED;
        }
        int sources = locationSources.size();
        int unavailable = 0;
        int initialising = 0;
        int available = 0;
        int notInitialised = 0;
        for (MPLocationSource s : locationSources) {
            switch (s.getStatus()) {
                case UNAVAILABLE: {
                    unavailable++;
                    break;
                }
                case INITIALISING: {
                    initialising++;
                    break;
                }
                case NOT_INITIALIZED: {
                    notInitialised++;
                    break;
                }
                default: {
                    available++;
                    break;
                }
            }
        }

        // Statuses outside the three named ones are counted as available.
        if (unavailable == sources) {
            return MPLocationSourceStatus.UNAVAILABLE;
        } else if (initialising == sources) {
            return MPLocationSourceStatus.INITIALISING;
        } else if (notInitialised == sources) {
            return MPLocationSourceStatus.NOT_INITIALIZED;
        } else if (initialising > 0) {
            return MPLocationSourceStatus.INITIALISING;
        } else if (available == 0){
            return MPLocationSourceStatus.UNAVAILABLE;
        } else {
            return MPLocationSourceStatus.AVAILABLE;
        }
    }

    /**
     * Builds a new list on each call, source by source.
     */
    final synchronized List<MPLocation> getAllLocations() {
        List<MPLocation> mpLocations = new ArrayList<>();
        for (MPLocationSource src : locationSources) {
            mpLocations.addAll(src.getLocations());
        }
        return mpLocations;
    }

    final void updateLanguage() {
        // Only the cell grid is emptied; extraCells and the id maps stay. QuadaRix sources then
        // receive the new language through setVenue.
        cellLocations.clear();
        language = QuadaRix.getLanguage();
        for (MPLocationSource src : locationSources) {
            if (src instanceof MPQuadaRixLocationSource) {
                ((MPQuadaRixLocationSource) src).setVenue(language);
            }
        }
    }

    boolean isTerminated() {
        return terminated.get();
    }

    private void setTerminated() {
        terminated.set(true);
    }

    /**
     * Stop receiving updates. Remove all observers. Clear all caches.
     */
    final void terminate() {

        // The flag is set first, so relay callbacks and updateGroups phases already running return
        // early.
        setTerminated();

        // Stop receiving updates.
        if (observerRelay != null) {
            observerRelay.detach();
        }
        // The relay is detached before the sources are terminated, so no late callback reaches the
        // index.
        observerRelay = null;

        // Remove all observers.
        if (locationSources != null) {
            for (MPLocationSource source : locationSources) {
                source.terminate();
                // The default live source is terminated at most once, when the first QuadaRix
                // source is met; the check below covers lists without one.
                if (source instanceof MPQuadaRixLocationSource) {
                    if (liveLocationSource != null) {
                        liveLocationSource.terminate();
                        liveLocationSource = null;
                    }
                }
            }
            locationSources.clear();
            locationSources = null;
        }
        // Checked by nothing that calls it, which is why the terminated flag above has to stop
        // pending work first.
        locationService = null;

        if (sourceAdapter != null) {
            sourceAdapter.detach();
        }
        sourceAdapter =  null;

        locationsById.clear();
        locationIdsByNumericId.clear();
        cellLocations.clear();
        venues.clear();
        extraCells.clear();
        locationIdsByExternalId.clear();

        // Covers the case where no QuadaRix source was in the list and the loop above never
        // terminated the default source.
        if (liveLocationSource != null) {
            liveLocationSource.terminate();
            liveLocationSource = null;
        }

        // The map is final and never null; each cached live source is terminated before the map is
        // emptied.
        if (liveSourcesById != null) {
            for (MPLocationSource s : liveSourcesById.values()) {
                s.terminate();
            }
            liveSourcesById.clear();
        }
    }

    /**
     * Without the native library the service, adapter and relay stay null, and status also stays
     * null.
     */
    LocationIndex() {
        if (SharedLibraryLoader.isLibraryLoaded("micommon")) {
            this.locationService = MILocationService.create();
            createSourceAdapter();
            createObserverRelay();
        }
    }

    /**
     * Does nothing when a relay already exists, so the index never holds two relays.
     */
    private void createObserverRelay() {
        if (observerRelay != null) {
            return;
        }
        observerRelay = new LocationsObserverRelay(this);
    }

    /**
     * The status starts at NOT_INITIALIZED together with the adapter that reports it.
     */
    private void createSourceAdapter() {
        this.status = MPLocationSourceStatus.NOT_INITIALIZED;
        sourceAdapter = new LocationSourceAdapter(this);
    }


    /**
     * With no cached ids this falls back to the default live source, creating it if needed.
     * True when a source's URL changed, which starts a sync that loads its locations again.
     */
    boolean refreshLiveSources() {
        // The OR is applied to every cached source and does not short-circuit, so isAllowedByRoles
        // is called on each one even after one has returned true.
        boolean reloading = false;
        if (!liveSourcesById.isEmpty()) {
            for (MPLocationSource src : liveSourcesById.values()) {
                MPQuadaRixLocationSource mi = (MPQuadaRixLocationSource) src;
                reloading |= mi.isAllowedByRoles();
            }
        } else {
            // Falls back to the default live source, creating it if needed.
            MPLocationSource src = getLiveLocationSource();
            if (src instanceof MPQuadaRixLocationSource) {
                MPQuadaRixLocationSource mi = (MPQuadaRixLocationSource) src;
                reloading = mi.isAllowedByRoles();
            }
        }
        return reloading;
    }

    /**
     * True when any cached QuadaRix live source can access user roles; with none cached, the
     * default live source is created if needed and checked.
     */
    boolean hasActiveLiveSource() {
        boolean hasActiveLiveSource = false;
        if (!liveSourcesById.isEmpty()) {

            for (MPLocationSource src : liveSourcesById.values()) {
                // Non-QuadaRix entries are skipped rather than cast.
                if (!(src instanceof MPQuadaRixLocationSource)) {
                    continue;
                }
                MPQuadaRixLocationSource mi = (MPQuadaRixLocationSource) src;
                if (mi.canAccessUserRoles()) {
                    hasActiveLiveSource = true;
                }
            }

        } else {
            MPLocationSource src = getLiveLocationSource();
            if (!(src instanceof MPQuadaRixLocationSource)) {
                return false;
            }

            MPQuadaRixLocationSource mi = (MPQuadaRixLocationSource) src;
            hasActiveLiveSource = mi.canAccessUserRoles();
        }
        return hasActiveLiveSource;
    }
}
