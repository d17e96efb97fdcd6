package com.quadarix.core;

import android.content.Context;

import com.quadarix.core.errors.MIError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * This class implements the default MPLocationSource.
 *
 * @see MPLocationSource
 */
public class MPQuadaRixLocationSource implements MPLocationSource
{
	static final String LOG_TAG = MPQuadaRixLocationSource.class.getSimpleName();
	private static final Object LOCK = new Object();
	private final AtomicBoolean cancelled = new AtomicBoolean();

	private final ResultCallback loadCallback = new ResultCallback()
	{
		@Override
		public void onResult(Object result, MIError error)
		{
			dispatchResult((LocationCollection) result, error);
		}

		/**
		 * Handles the loaded result on the location thread.
		 */
		public void dispatchResult(LocationCollection result, MIError error )
		{
			// Work moves to the location thread, so cache changes and observer notifications for a
			// load run there, not on the loader's thread.
			ThreadManager.runOnLocationThread( () -> handleLoadResult(result, error ) );
		}

		/**
		 * Handles the loaded locations: applies the POI types and groups the venue and building changes.
		 */
		private void handleLoadResult(LocationCollection result, MIError error)
		{
			// A null result sets UNAVAILABLE and returns without calling the result listener.
			if(result == null){
				setStatus(MPLocationSourceStatus.UNAVAILABLE);
				return;
			}

			List<MPLocation> added = result.getAddedLocations();
			List<MPLocation> updated = result.getUpdatedLocations();
			List<String> deleted = result.getDeletedLocations();

			MPDebugLog.LogD(LOG_TAG, "Got locations - continue(1) - Got error: " + error);

			// A copy of the error is stored so the result listener reads it through getError(). A
			// null error clears any earlier one.
			setError(error != null ? new MIError(error) : null);
			// Emptiness is recorded here because the grouping callback below runs later and
			// receives these flags.
			boolean hasAdded = !added.isEmpty();
			boolean hasUpdated = !updated.isEmpty();
			boolean hasDeleted = !deleted.isEmpty();


			// On error, POI types and venue grouping are skipped and the listener gets the stored
			// copy of the error.
			if(error != null)
			{
				setStatus(MPLocationSourceStatus.UNAVAILABLE);

				MPDebugLog.LogI(LOG_TAG, "onLocationsReady( updated ): status: " + getCurrentStatus() + (", miError: " + getError()));

				if(getResultListener() != null)
				{
					MPDebugLog.LogI(LOG_TAG, "Invoking listener (2) ");
					getResultListener().onResultReady(getError());
				}
				return;
			}

			// POI types are applied only to the loaded added and updated lists. The venue,
			// building and floor locations produced by grouping do not pass through here.
			if(!added.isEmpty() || !updated.isEmpty()){
				applyPoiTypes(updated,added);
			}

			// Grouping may finish later, when venue and building data become ready. The flags and
			// lists are captured now for that later call.
			loadVenueData((groupedAdded, groupedUpdated, groupedDeleted, groupingError) ->
							applyLoadedLocations(hasAdded, hasUpdated, hasDeleted, added, updated, deleted, groupedAdded, groupedUpdated, groupedDeleted, groupingError));
		}

		private void applyLoadedLocations(boolean hasAdded, boolean hasUpdated, boolean hasDeleted,
						  List<MPLocation> added, List<MPLocation> updated, List<String> deleted,
						  List<MPLocation> groupedAdded, List<MPLocation> groupedUpdated, List<String> groupedDeleted,
						  MIError groupingError)
		{
			// Grouping passes null lists when venue or building data could not be obtained, so
			// null is treated as no grouping work.
			boolean hasGroupingAddWork = groupedAdded != null && !groupedAdded.isEmpty();
			boolean hasGroupingUpdateWork = groupedUpdated != null && !groupedUpdated.isEmpty();
			boolean hasGroupingDeleteWork = groupedDeleted != null && !groupedDeleted.isEmpty();
			boolean hasAnyAddWork = hasAdded || hasGroupingAddWork;
			boolean hasAnyUpdateWork = hasUpdated || hasGroupingUpdateWork;
			boolean hasAnyDeleteWork = hasDeleted || hasGroupingDeleteWork;

			// With no changes at all, the status reflects only whether locations are already
			// cached for the current key.
			if( !hasAnyAddWork && !hasAnyUpdateWork && !hasAnyDeleteWork )
			{
				if(hasCachedLocations())
				{
					setStatus(MPLocationSourceStatus.AVAILABLE);
				}
				else
				{
					setStatus(MPLocationSourceStatus.UNAVAILABLE);
				}
			}
			else
			{
				// Loaded locations come first in each notification and grouped ones after. For
				// example, 3 added and 4 grouped give a list of 7.
				if( hasAnyAddWork && addToCache( added, groupedAdded ) )
				{
					int size = (hasAdded ? added.size() : 0) + (hasGroupingAddWork ? groupedAdded.size() : 0);
					if(size > 0)
					{
						List<MPLocation> addList = new ArrayList<>(size);
						if(hasAdded)
						{
							addList.addAll(added);
						}
						if(hasGroupingAddWork)
						{
							addList.addAll(groupedAdded);
						}
						notifyLocationsAdded(addList);
					}
				}
				if( hasAnyUpdateWork && mergeIntoCache( updated, groupedUpdated ))
				{
					int size = (hasUpdated ? updated.size() : 0) + (hasGroupingUpdateWork ? groupedUpdated.size() : 0);
					if(size > 0)
					{
						List<MPLocation> updatedList = new ArrayList<>(size);
						if(hasUpdated)
						{
							updatedList.addAll(updated);
						}
						if(hasGroupingUpdateWork)
						{
							updatedList.addAll(groupedUpdated);
						}
						notifyLocationsUpdated(updatedList);
					}
				}
				// Deletion notifications carry the cached MPLocation objects whose ids matched,
				// not the ids themselves. The list is null when nothing is cached for the key.
				List<MPLocation> deletedList= null;
				if( hasAnyDeleteWork )
				{
					deletedList = removeFromCache(deleted, groupedDeleted);
				}
				if(deletedList!=null && !deletedList.isEmpty()){
					notifyLocationsDeleted(deletedList);
				}
				// Any change sets AVAILABLE, whatever the cache helpers returned.
				setStatus(MPLocationSourceStatus.AVAILABLE);
			}

			// The error passed on is the one stored before grouping, unless grouping reported one.
			// The error path returned earlier, so the stored one is null here.
			if(groupingError != null)
			{
				setError(groupingError);
			}
			if(getResultListener() != null)
			{
				MPDebugLog.LogI(LOG_TAG, "Invoking listener (1)");
				getResultListener().onResultReady(getError());
			}
		}


		private void loadVenueData(DataLoadCallback callback)
		{
			// After cancellation the callback is never invoked, so this load updates neither the
			// status nor the result listener.
			if(isCancelled())
			{
				return;
			}
			MPVenueCollection venues = QuadaRix.getVenues();
			MPBuildingCollection buildings = QuadaRix.getBuildings();
			if(venues != null && buildings != null)
			{
				groupLocations(venues, buildings, callback);
			}
			else
			{
				// Venue or building data is not loaded yet, so grouping waits for the readiness
				// listener.
				QuadaRix.getInternal().iSetVenueAndBuildingDataReadyListener((error) -> onVenueDataReady(callback, error));
			}
		}

		private void onVenueDataReady(DataLoadCallback callback, MIError error)
		{
			if(error == null)
			{
				MPVenueCollection venues = QuadaRix.getVenues();
				MPBuildingCollection buildings = QuadaRix.getBuildings();
				if(venues != null && buildings != null)
				{
					groupLocations(venues, buildings, callback);
				}
				else
				{
					// The message is only filled in developer mode. In every case the error code
					// is 5002 and the grouped lists are null.
					String errorMsg = "";
					boolean buildingsIsNull = buildings == null;
					boolean venuesIsNull = venues == null;

					if(MPDebugLog.isDeveloperMode())
					{
						if(buildingsIsNull && venuesIsNull)
						{
							errorMsg = "Missing building and venue data";
						}
						else if(buildingsIsNull)
						{
							errorMsg = "Missing building data";
						}
						else
						{
							errorMsg = "Missing venue data";
						}
					}


					callback.onResult(null, null, null, new MIError(5002, errorMsg));
				}
			}
			else
			{
				MPDebugLog.LogE(LOG_TAG, error.toString());
				callback.onResult(null, null, null, error);
			}
		}

		/**
		 * Groups the changed venues, buildings and floors by their change type
		 * (1: added, 2: updated, 3: deleted). The groups will then be passed to the callback.
		 *
		 * @param callback The callback function to be invoked on completion
		 */
		private void groupLocations(MPVenueCollection venues, MPBuildingCollection buildings, DataLoadCallback callback)
		{
			List<MPVenue> venueList = venues.getVenueList();
			List<MPBuilding> buildingList = buildings.getBuildingList();

			// This first pass only sizes the result lists. A changed building counts once for
			// itself and once per floor, so an added building with 3 floors counts 4 positions.
			int numOfPositionsToAdd = 0;
			int numOfPolygonsToAdd = 0;
			int numOfSubLocationsToDelete = 0;

			for(MPVenue venue : venueList)
			{
				// Change types are 1 for added, 2 for updated and 3 for deleted. Any other value,
				// including 0 for unchanged, is ignored.
				switch (venue.getDataChangeType())
				{
					case 1: numOfPositionsToAdd++; break;
					case 2: numOfPolygonsToAdd++; break;
					case 3: numOfSubLocationsToDelete++; break;
				}
			}

			for(MPBuilding building : buildingList)
			{
				int buildingUpdateType = building.getDataChangeType();
				if(buildingUpdateType == 0) // Unchanged buildings are not handled
				{
					continue;
				}

				int floorAmount = building.getFloors().size();

				switch (buildingUpdateType)
				{
					case 1: numOfPositionsToAdd += (floorAmount + 1); break;
					case 2: numOfPolygonsToAdd += (floorAmount + 1); break;
					case 3: numOfSubLocationsToDelete += (floorAmount + 1); break;
				}
			}

			List<MPLocation> positions = new ArrayList<>(numOfPositionsToAdd);
			List<MPLocation> polygons = new ArrayList<>(numOfPolygonsToAdd);
			List<String> deletions = new ArrayList<>(numOfSubLocationsToDelete);

			List<String> buildingsNotInVenues = null;
			if(MPDebugLog.isDeveloperMode())
			{
				buildingsNotInVenues = new ArrayList<>();
			}

			for(MPBuilding building : buildingList)
			{
				building.computeAnchor();
				int buildingUpdateType = building.getDataChangeType();
				if(buildingUpdateType == 0) // Unchanged buildings are not handled
				{
					continue;
				}
				boolean foundVenue = false;

				for(MPVenue venue : venueList)
				{
					// Each changed building goes to the first venue whose area contains its
					// anchor, and its locations carry that venue's administrative id. A building
					// inside no venue adds nothing, so the counts from the first pass then exceed
					// the list sizes and the developer-mode asserts below fail.
					if(venue.isInside(building.getAnchor())){

						List<MPFloor> floors = building.getFloors();
						String venueId = venue.getAdministrativeId();

						switch(buildingUpdateType)
						{
							case 1:
								positions.add(building.getLocation(venueId));
								for(MPFloor floor : floors)
								{
									positions.add(floor.getLocation(venueId));
								}
								break;
							case 2:
								polygons.add(building.getLocation(venueId));
								for(MPFloor floor : floors)
								{
									polygons.add(floor.getLocation(venueId));
								}
								break;
							case 3:
								// Deletions are recorded as building, floor and venue ids.
								// removeFromCache matches them against getLocationId() of the
								// cached locations.
								deletions.add(building.getId());
								for(MPFloor floor : floors)
								{
									deletions.add(floor.getFloorId());
								}
								break;
						}

						foundVenue = true;
						break;
					}
				}

				if(MPDebugLog.isDeveloperMode() && !foundVenue && buildingsNotInVenues != null)
				{
					buildingsNotInVenues.add(building.getName());
				}
			}

			// Venues are handled after buildings, so venue locations come after building and floor
			// locations in each list.
			for(MPVenue venue : venueList)
			{
				int venueDataChange = venue.getDataChangeType();
				switch(venueDataChange)
				{
					case 1: positions.add(venue.getLocation()); break;
					case 2: polygons.add(venue.getLocation()); break;
					case 3: deletions.add(venue.getId()); break;
				}
			}

			// Change types are cleared once grouping completes, so the same venue and building
			// changes are not reported again on the next load.
			venues.clearDataChanges();
			buildings.clearDataChanges();


			// No need to do any of the debugging stuff below if we aren't in developer mode
			if(MPDebugLog.isDeveloperMode())
			{
				if(buildingsNotInVenues != null && !buildingsNotInVenues.isEmpty())
				{
					for(String name : buildingsNotInVenues)
					{
						MPDebugLog.LogE(LOG_TAG, "Error: Building \"" + name + "\" is outside a venue's boundaries. Please report this error to ExampleVendor.");
					}
				}

				MPDebugLog.Assert(positions.size() == numOfPositionsToAdd, "Check the error message(s) printed out in the console");
				MPDebugLog.Assert(polygons.size() == numOfPolygonsToAdd, "Check the error message(s) printed out in the console");
				MPDebugLog.Assert(deletions.size() == numOfSubLocationsToDelete, "Check the error message(s) printed out in the console");
			}

			callback.onResult(positions, polygons, deletions, null);
		}
	};

	/**
	 * This maps QuadaRix.getCurrentDataKey() values to lists of MPLocation.
	 */
	private final HashMap locationCache = new HashMap( 1 );
	/**
	 * @return The result listener which will be notified when working on the MPLocations.
	 */
	OnResultReadyListener getResultListener()
	{
		return resultListener;
	}
	private OnResultReadyListener resultListener;
    private MPLocationSourceOnStatusChangedListener statusListener;

    private final List observers = new CopyOnWriteArrayList();

	/**
	 * Notifies all the MPLocationObservers that the positional data or the existance
	 * of certain positions has been updated
	 * @param result The list of added (or updated) MPLocation objects
	 */
	void notifyLocationsUpdated(List result)
	{
		for (MPLocationsObserver observer : (List<MPLocationsObserver>) observers)
		{
			observer.onLocationsUpdated(result, this);
		}
	}


	private LocationListCache loader;
	private String venue;				// name of the venue
	private MIError error;				// latest error associated with any data handling
	private MPLocationSourceStatus status;
	private Thread loadThread;			// thread running the load operation

	public MPQuadaRixLocationSource( WeakReference<Context> appContext, String venue )
	{
	    this.loader = new LocationListCache(appContext, QuadaRix.getAPIKey(), QuadaRix.getLanguage(), venue );
		this.venue = venue;
		this.status = MPLocationSourceStatus.NOT_INITIALIZED;
	}

	/**
	 * Return the current status of the location source.
	 *
	 * @return			Current status
	 */
	MPLocationSourceStatus getCurrentStatus() {
	    // LOCK guards only the status. It is static, so all instances share it.
	    synchronized (LOCK) {
	        return status;
        }
	}

	/**
	 * Stores the MIError of the MPLocationSource
	 * @param error The MIError of the MPLocationSource
	 */
	void setError(MIError error){
		this.error = error;
	}

	/**
	 *
	 * @return The MIError of this MPLocationSource
	 */
	MIError getError(){
		return error;
	}

	/**
	 * Notifies all the MPLocationObservers that certain positions have been deleted
	 * @param result The list of deleted MPLocation objects
	 */
	void notifyLocationsDeleted(List result)
	{
		for (MPLocationsObserver observer : (List<MPLocationsObserver>) observers)
		{
			observer.onLocationsDeleted(result, this);
		}
	}

	/**
	 * Will notify all the observers of an MPLocationSource that the status of the
	 * MPLocationSource has changed.
	 *
	 * @param status The new status of the MPLocationSource.
	 */
	private void notifyStatusChanged(MPLocationSourceStatus status){
		for (MPLocationsObserver observer : (List<MPLocationsObserver>) observers)
		{
			observer.onStatusChanged(status, this);
		}
	}

	/**
	 * Clears the cached locations and the loader's cache.
	 */
	@Override
	public void clearCache()
	{
		synchronized (locationCache){
			locationCache.clear();
		}

		CachedLoader l = loader;
		if(l != null){
			l.clearCache();
		}
	}
	/**
	 * Notifies all the MPLocationObservers that the positional data or the existance
	 * of certain positions has been added
	 * @param result The list of added (or updated) MPLocation objects
	 */
	void notifyLocationsAdded(List result)
	{
		for (MPLocationsObserver observer : (List<MPLocationsObserver>) observers)
		{
			observer.onLocationsUpdated(result, this);
		}
	}

	/**
	 * Checks whether the location cache holds any MPLocation objects for the current cache key.
	 *
	 * @return <code>true</code> if the list of MPLocations has items, else <code>false</code>
	 */
	boolean hasCachedLocations()
	{
		List cache = null;

		String dataKey = QuadaRix.getCurrentDataKey();

		synchronized (locationCache){
			// Only the list stored under the current cache key counts. Lists under other keys are
			// ignored.
			cache = (List)locationCache.get(dataKey);
		}

		return cache != null && !cache.isEmpty();
	}

	/**
	 * Replaces the cached locations with the received locations that have the same id.
	 *
	 * @param newLocations		The updated MPLocations
	 * @param newLocationsFloors The updated venue, building and floor locations
	 */
	boolean mergeIntoCache(final List newLocations, final List newLocationsFloors)
	{
		boolean hasLocations = newLocations != null;
		boolean hasFloors = newLocationsFloors != null;

		if(!hasLocations && !hasFloors)
		{
			return false;
		}

		int locationsSize = hasLocations ? newLocations.size() : 0;
		int floorsSize = hasFloors ? newLocationsFloors.size() : 0;

		int totalSize = locationsSize + floorsSize;

		String dataKey = QuadaRix.getCurrentDataKey();

		List oldList = null;

		synchronized(locationCache)
		{
			if(locationCache.containsKey(dataKey))
			{
				// The cached list is copied under the lock, so the replacement loop runs outside
				// it.
				oldList = new ArrayList((List)locationCache.get( dataKey ));
			}
		}

		if(oldList == null)
		{
			oldList = new ArrayList(totalSize);
		}

		// Maps location ids to their replacements
		HashMap replacements = new HashMap(totalSize);

		// Floor entries are put after location entries, so a grouped location sharing an id with a
		// loaded one replaces it in the lookup.
		if(hasLocations)
		{
			for(MPLocation newLocation : (List<MPLocation>)newLocations)
			{
				replacements.put(newLocation.getLocationId(), newLocation);
			}
		}

		if(hasFloors)
		{
			for(MPLocation newFloor : (List<MPLocation>)newLocationsFloors)
			{
				replacements.put(newFloor.getLocationId(), newFloor);
			}
		}

		MPLocation lastLocation;
		MPLocation replacerLocation;

		int index = oldList.size();

		// Only ids already in the cached list are replaced. Replacements with no cached match are
		// not added.
		while( --index >= 0 )
		{
			lastLocation = (MPLocation)oldList.get(index);

			replacerLocation = (MPLocation)replacements.get(lastLocation.getLocationId());

			if(replacerLocation != null)
			{
				oldList.set(index, replacerLocation);
			}
		}

		// Stores the merged list for this key

		synchronized(locationCache)
		{
			locationCache.put(dataKey, oldList);
		}

		return true;
	}

	/**
	 * Remove locations that have been specified as "deleted" from the cached list of MPLocations
	 *
	 * @param removedLocations 	The ids of the MPLocations that must be removed from the cached list of
	 *                           MPLocations
	 * @param removedFloors The venue, building and floor ids that must be removed from the cached list of
	 *                             MPLocations
	 */
	List removeFromCache(final List removedLocations, final List removedFloors)
	{
		boolean hasDeletedLocations = removedLocations != null;
		boolean hasDeletedFloors = removedFloors != null;

		if(!hasDeletedLocations && !hasDeletedFloors)
		{
			return null;
		}

		String dataKey = QuadaRix.getCurrentDataKey();

		List cached = null;

		synchronized (locationCache)
		{
			if(locationCache.containsKey( dataKey ))
			{
				// The cached list itself, so that the locations removed leave it.
				cached = (List)locationCache.get( dataKey );
			}
		}

		if(cached == null) // No cache to remove anything from
		{
			return null;
		}

		// Creates the list of locations to be removed, and sends that along in the notification as well
		int locationsSize = hasDeletedLocations ? removedLocations.size() : 0;
		int floorsSize = hasDeletedFloors ? removedFloors.size() : 0;

		int totalSize = locationsSize + floorsSize;

		List remove = new ArrayList(totalSize);

		String id;

		for(MPLocation loc : (List<MPLocation>)cached)
		{
			id = loc.getLocationId();
			if(hasDeletedLocations && removedLocations.contains( id ))
			{
				remove.add(loc);
			}

			if(hasDeletedFloors && removedFloors.contains( id ))
			{

				remove.add(loc);
			}
		}

		// Removes the items after iterating, to avoid modifying the list while iterating it
		if(!remove.isEmpty())
		{
			for(MPLocation loc : (List<MPLocation>)remove)
			{
				// remove(Object) uses equals and drops the first match only.
				cached.remove(loc);
			}
		}

		return remove;
	}

	/**
	 * Add the (POI type) solution file's types to all locations included
	 *
	 * @param newLocations		locations to apply poi types to
	 * @param newLocationsFloors further locations to apply poi types to
	 */
	void applyPoiTypes(List newLocations, List newLocationsFloors)
	{
		// Both arguments must be non-null, because the ArrayList copy constructor and addAll throw
		// NullPointerException on null.
		List locations = new ArrayList(newLocations);

		locations.addAll(newLocationsFloors);

		MPSolution solutionData = QuadaRix.getSolution();

		// Solution file contains the default types
		if(solutionData != null && solutionData.getTypes() != null)
		{
			HashMap typeLookupTable = new HashMap( 10 );

			for(MPPOIType type : solutionData.getTypes())
			{
				typeLookupTable.put( type.name, type );
			}

			for(MPLocation location : (List<MPLocation>)locations)
			{
				// Sets to null if no value was found in the lookup table
				location.setPoiType((MPPOIType)typeLookupTable.get(location.getType()));
			}
		}
	}

	/**
	 * Initiate the loading of locations for selected venue.
	 *
	 * @param force			<code>true</code> to only initiate loading when the source has not been
	 *                      initialized yet. Otherwise <code>false</code> so that loading will also be
	 *                      initiated when the locations are available or unavailable.
	 * @return				<code>true</code> if loading initiated, <code>false</code> if not
	 */
	private synchronized boolean startLoading(boolean force, OnResultReadyListener listener)
	{
		boolean load = false;
		// With force true, loading starts only from NOT_INITIALIZED. With false, loading also
		// restarts from AVAILABLE or UNAVAILABLE. INITIALISING never starts another load.
		switch(getCurrentStatus())
		{
			case AVAILABLE:
			case UNAVAILABLE:
				load = !force;
				break;
			case NOT_INITIALIZED:
				load = true;             // always allow loading first time
				break;
		}
		if(load)
		{
			// Only one load thread runs at a time. A call while it is alive returns false.
			if( loadThread == null || !loadThread.isAlive() )
			{
				setStatus(MPLocationSourceStatus.INITIALISING);
				loadThread = ThreadManager.newThread( () -> loadLocations(listener) );

				// When cancelled, the thread is created but never started, and the status stays
				// INITIALISING. The call still returns true.
				if(isCancelled())
				{
					return true;
				}
				loadThread.start();
				return true;
			}
		}
		return false;
	}

	/**
	 * Initiates loading, also when the locations are already available or unavailable.
	 *
	 * @param listener The listener notified when the loading has finished
	 */
	void reload(OnResultReadyListener listener)
	{
		startLoading(false, listener);
	}

	/**
	 * The actual loading part of the cache. The listener will be called when finished.
	 *
	 * @param onResult The object implementing the {@link OnResultReadyListener} that must be
	 *                 notified with either an error or the loaded positions.
	 *
	 */
	private void loadLocations(OnResultReadyListener onResult)
	{
		if(isCancelled())
		{
			return;
		}

		// The listener is set on the load thread just before delivery, so the callback reads this
		// load's listener. getLocations passes null, so a load it starts notifies no result
		// listener.
		resultListener = onResult;

		loader.deliverFromCache(loadCallback);
	}

	/**
	 * Add to the cached list of locations for the current cache key
	 * @param locationsToAdd The new locations to add to the cached list of locations
	 * @param floorsToAdd The new venue, building and floor locations to add to the cached list of locations
	 */
	boolean addToCache(final List locationsToAdd, final List floorsToAdd)
	{
		boolean hasNewLocations = locationsToAdd != null;
		boolean hasNewFloors = floorsToAdd != null;

		if(!hasNewLocations && !hasNewFloors)
		{
			return false;
		}

		String dataKey = QuadaRix.getCurrentDataKey();

		List cached = null;

		synchronized (locationCache)
		{
			if(locationCache.containsKey( dataKey ))
			{
				// The cached list itself, so that the locations added join it.
				cached = (List)locationCache.get( dataKey );
			}
		}

		if(cached == null)
		{
			int locationsSize = hasNewLocations ? locationsToAdd.size() : 0;
			int floorsSize = hasNewFloors ? floorsToAdd.size() : 0;

			int totalSize = locationsSize + floorsSize;

			if(totalSize > 0)
			{
				cached = new ArrayList(totalSize);
			}
			else
			{
				cached = new ArrayList(1);
			}
		}

		synchronized (locationCache)
		{
			if(hasNewLocations && !locationsToAdd.isEmpty())
			{
				cached.addAll( locationsToAdd );
			}

			if(hasNewFloors && !floorsToAdd.isEmpty())
			{
				cached.addAll( floorsToAdd );
			}

			// Only stores the list if nothing is cached for this key yet
			if(locationCache.get( dataKey ) == null)
			{
				locationCache.put( dataKey, cached );
			}
		}

		return true;
	}

	/**
	 * If the selected venue changes, then the positions need to be reloaded.
	 * This function clears the loader's cache and passes the new venue to the loader.
	 *
	 * @param venue			name of new venue
	 */
	void setVenue( String venue )
	{
		loader.clearCache();

		if(venue != null)
		{
			loader.setLanguage(venue);
		}
	}

	/**
	 * Cancel all current loading operations.
	 */
	private void cancel()
	{
		cancelled.set(true);
	}

	@Override
	public void addLocationsObserver(MPLocationsObserver observer)
	{
        if(observer != null)
        {
            this.observers.add(observer);
        }
	}

	/**
	 * Return true if this MPLocationSource has been cancelled, else false
	 *
	 * @return		If this object has been cancelled
	 */
	boolean isCancelled()
	{
		return cancelled.get();
	}

    /**
     * Returns whether the loader accepts the currently applied user roles.
     */
    boolean isAllowedByRoles()
    {
        return loader.updateLocations(QuadaRix.getAppliedUserRoles());
    }

	/**
	 * Get all cached locations from this source. Starts loading if the source has not been initialized yet.
	 */
	@Override
	public List<MPLocation> getLocations()
	{
		// This starts the first load but returns what is cached now. The load runs on its own
		// thread and this call does not wait for it.
		startLoading(true, null);

		List cache = null;

		synchronized (locationCache){
			cache = (List)locationCache.get(QuadaRix.getCurrentDataKey());
		}

		if(cache != null)
		{
			// Makes a copy to return
			return new ArrayList(cache);
		}

		return new ArrayList(0);
	}

	@Override
	public int getSourceId()
	{
		return 0xcafe;
	}

	@Override
	public MPLocationSourceStatus getStatus()
	{
		return getCurrentStatus();
	}

	/**
	 * <p>Returns the venue for which the data is valid.
	 */
	public String getVenue()
	{
		return venue;
	}

	/**
	 * Same as {@link #isAllowedByRoles()}.
	 */
	boolean canAccessUserRoles()
	{
		return isAllowedByRoles();
	}

	@Override
	public void removeLocationsObserver(MPLocationsObserver observer)
	{
		if(observer != null){
			this.observers.remove(observer);
		}
	}

    public void setInternalOnStatusChangeListener(MPLocationSourceOnStatusChangedListener listener)
    {
        statusListener = listener;
    }

    void setStatus( MPLocationSourceStatus newStatus )
	{
		// Observers and the status listener are notified only when the status actually changes.
		if( getCurrentStatus() != newStatus )
		{
		    synchronized (LOCK){
                this.status = newStatus;
            }
			notifyStatusChanged(newStatus);

            MPLocationSourceOnStatusChangedListener listener = statusListener;
            if(listener != null)
            {
                listener.onStatusChanged(newStatus, -1);
            }
		}
	}

	@Override
	public void terminate()
	{
		// The cancelled flag is never reset, so after this no load thread starts and pending loads
		// return early.
		cancel();
		if(loader != null)
		{
			loader = null;
		}
	}

	public void updateLocations(List<MPLocation> locations)
	{
		notifyLocationsUpdated( locations );
	}
}
