/*
 * Keeps live-data badges on map locations in step with what the camera shows. Camera-idle events
 * trigger refreshVisibleArea, which records the buildings and floor in view, redraws badges on
 * visible locations and hands them to subscribeForDomains. subscribeForDomains and syncTopics turn
 * the view into topic criteria and subscribe or unsubscribe only the difference from the topics
 * held. Criteria are built per domain, or as one domain-less merged list when as many domain lists
 * are on as the active model has domain types. Nothing subscribes until an active live-data model
 * arrives, fetched at construction when connected or on the first matching network otherwise.
 * Incoming updates go to their domain's app listener, and domains without one are drawn as bitmap
 * badges by attachLiveBadge.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.core.models.MPVisibleRegion;
import com.quadarix.livedata.ActiveLiveDataModel;
import com.quadarix.livedata.AvailabilityProperty;
import com.quadarix.livedata.LiveDataManager;
import com.quadarix.livedata.LiveTopicCriteria;
import com.quadarix.livedata.LiveUpdate;
import com.quadarix.livedata.MPLiveTopic;
import com.quadarix.livedata.OccupancyProperty;

import java.util.ArrayList;

import log.event.EventAction;
import log.event.EventCategory;
import log.model.LogEvent;
import java.util.List;

/**
 * Every subscription and badge decision reads the per-domain topic lists and listeners below, so
 * those fields are the state that ties the camera, live-update and location-update paths together.
 */
class LiveBadgeController {
    final static String TAG = "o0";


    /**
     * Shared by every instance and read by all criteria builders. It is set in the constructor and
     * refreshed each time QuadaRix reports ready.
     */
    private static String dataSetId;
    /**
     * Colour parsed once and used for the numeric badge when occupancy and availability are both
     * shown.
     */
    private final static int badgeColor = Color.parseColor("#ad5f00");
    /**
     * Source of the camera state, bounds, visible region and floor index read on each refresh.
     */
    private final MapHost mapHost;
    private final MapEventHandler eventBus;

    /**
     * Supplies the visible and selected locations and redraws them after badges change.
     */
    private final MapViewDelegate locations;

    /**
     * Floor in view, set by refreshVisibleArea and read by both criteria builders, so criteria use
     * the floor of the last refresh.
     */
    private int floorIndex;

    /**
     * Runs on each ready event; the error argument is not read, and a null data set leaves the
     * previous id in place.
     */
    private static void updateDataSetId(MIError e){
        if (QuadaRix.getDataSet() != null) {
            dataSetId = QuadaRix.getDataSet().getId();
        }
    }

    //region Occupancy Topics
    private List availabilityTopics = null;
    /**
     * Per-domain topic lists: null means the domain is off, and a list, even an empty one, means
     * it is on; hasAllDomains, subscribeForDomains and badgeUpdate all rely on this difference.
     */
    private List occupancyTopics = null;
    private List positionTopics = null;

    private List temperatureTopics = null;
    private List countTopics = null;
    private List co2Topics = null;
    private List humidityTopics = null;
    /**
     * Merged topics used while every domain is on; created lazily by collectAllTopics and dropped
     * by releaseAllTopics.
     */
    private List allTopics = null;


    /**
     * App listeners per domain; a non-null listener takes that domain's updates and keeps its
     * badge off, as isSubscribed reports.
     */
    private OnLiveLocationUpdateListener availabilityListener = null;
    private OnLiveLocationUpdateListener occupancyListener = null;
    private OnLiveLocationUpdateListener positionListener = null;

    private OnLiveLocationUpdateListener temperatureListener = null;
    private OnLiveLocationUpdateListener countListener = null;
    private OnLiveLocationUpdateListener co2Listener = null;
    private OnLiveLocationUpdateListener humidityListener = null;

    /**
     * Buildings within the last camera bounds, replaced on each refresh.
     */
    private List<MPBuilding> buildings = new ArrayList<>();

    /**
     * Live-data model giving the domain types on offer; null until fetched.
     */
    private ActiveLiveDataModel activeModel = null;

    /**
     * Stays false until an active model is received, which blocks refreshVisibleArea and the
     * per-domain subscription path.
     */
    private boolean liveEnabled = false;
    //endregion

    //region Private helpers
    void setActiveModel(ActiveLiveDataModel activeModel) {
        this.activeModel = activeModel;
    }

    /**
     * Used only when the constructor finds no connection: waits for a Wi-Fi or cellular network,
     * then fetches the active model.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        // True while the callback is registered, so handleActiveModel unregisters it once even if
        // later onAvailable calls deliver further models.
        private boolean registered = true;

        // Synchronized on the callback so two deliveries cannot both unregister; after the first
        // call, each call only stores the model and turns live data on.
        private synchronized void handleActiveModel(ActiveLiveDataModel model){
            if(registered && QuadaRix.getAppContext() != null){
                ConnectivityManager connectivityManager = (ConnectivityManager) QuadaRix.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.unregisterNetworkCallback(networkCallback);
                registered = false;
            }
            setActiveModel(model);
            setLiveEnabled(true);
        }

        // Called for each matching network that becomes available, and each call requests the
        // active model again.
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            getLiveDataManager().getActiveLiveData(this::handleActiveModel);
        }
    };

    /**
     * All subscribe and unsubscribe calls and the incoming-update listener go through this one
     * manager.
     */
    private final LiveDataManager liveDataManager = LiveDataManager.getInstance();

    LiveDataManager getLiveDataManager() {
        return this.liveDataManager;
    }

    /**
     * Entry for an idle camera that takes the same path as the camera listener's IDLE event.
     */
    void onCameraIdle() {
        onCameraEvent(MPCameraEvent.IDLE);
    }


    //region Subscribe/Unsubscribe
    private synchronized void subscribeForDomains(List<MPLocation> locations) {
        // Merged path: the topics are gathered into allTopics once and synced with domain-less
        // criteria; e.g. a model with three types and three non-null lists takes this path.
        if (hasAllDomains()) {
            if (allTopics == null) {
                allTopics = collectAllTopics();
            }
            syncTopics("any", allTopics, locations);
        } else {
            // Per-domain path needs live data on and a model with domain types; a domain is synced
            // only if its list is on and the model lists it, so a domain the model lacks is not
            // subscribed here.
            if (liveEnabled && activeModel != null && activeModel.getDomainTypes() != null) {
                if (availabilityTopics != null && activeModel.getDomainTypes().contains("availability"))
                    syncTopics("availability", availabilityTopics, locations);
                if (occupancyTopics != null && activeModel.getDomainTypes().contains("occupancy"))
                    syncTopics("occupancy", occupancyTopics, locations);
                if (positionTopics != null && activeModel.getDomainTypes().contains("position"))
                    syncTopics("position", positionTopics, locations);
                if (temperatureTopics != null && activeModel.getDomainTypes().contains("temperature"))
                    syncTopics("temperature", temperatureTopics, locations);
                if (countTopics != null && activeModel.getDomainTypes().contains("count"))
                    syncTopics("count", countTopics, locations);
                if (co2Topics != null && activeModel.getDomainTypes().contains("co2"))
                    syncTopics("co2", co2Topics, locations);
                if (humidityTopics != null && activeModel.getDomainTypes().contains("humidity"))
                    syncTopics("humidity", humidityTopics, locations);
            }
        }
    }

    /**
     * Unknown types return at once, with no release, refresh or log entry.
     */
    void stopSubscription(final String domainType) {
        switch (domainType) {
            case "any":
                // Same seven types as getAllDomainTypes, each stopped in turn.
                for (String type : (List<String>) getAllDomainTypes())
                    unsubscribeDomain(type);
                break;
            case "availability":
            case "position":
            case "occupancy":
            case "temperature":
            case "humidity":
            case "count":
            case "co2":
                unsubscribeDomain(domainType);
                break;
            default:
                return;
        }
        // The merged list must go as well, because collectAllTopics moved every domain's topics
        // there; e.g. stopping availability while merged unsubscribes all merged topics, and the
        // next refresh resubscribes the remaining domains one by one since hasAllDomains now
        // counts one list fewer.
        releaseAllTopics();
        // The domain's badges go from the locations in view, and the map is drawn again.
        ThreadManager.executeAsync(() -> {
            refreshVisibleArea();
            locations.refreshLocations();
        });
        Logger.getInstance().addEntry(LogEvent.create(EventCategory.LiveData, EventAction.SubscriptionStopped)
               .putParameter("domain_type", domainType));
    }

    /**
     * Unsubscribes the domain's held topics, then nulls both list and listener so the domain
     * counts as off; the listener is cleared even when the list was already null, and unknown
     * types do nothing.
     */
    private synchronized void unsubscribeDomain(final String domainType) {
        switch (domainType) {
            case "availability":
                if (availabilityTopics != null) {
                    for (MPLiveTopic topic: (List<MPLiveTopic>)availabilityTopics)
                        liveDataManager.unsubscribeTopic(topic);
                    availabilityTopics = null;
                }
                availabilityListener = null;
                break;
            case "position":
                if (positionTopics != null) {
                    for (MPLiveTopic topic: (List<MPLiveTopic>)positionTopics)
                        liveDataManager.unsubscribeTopic(topic);
                    positionTopics = null;
                }
                positionListener = null;
                break;
            case "occupancy":
                if (occupancyTopics != null) {
                    for (MPLiveTopic topic: (List<MPLiveTopic>)occupancyTopics)
                        liveDataManager.unsubscribeTopic(topic);
                    occupancyTopics = null;
                }
                occupancyListener = null;
                break;
            case "temperature":
                if (temperatureTopics != null) {
                    for (MPLiveTopic topic: (List<MPLiveTopic>)temperatureTopics)
                        liveDataManager.unsubscribeTopic(topic);
                    temperatureTopics = null;
                }
                temperatureListener = null;
                break;
            case "count":
                if (countTopics != null) {
                    for (MPLiveTopic topic: (List<MPLiveTopic>)countTopics)
                        liveDataManager.unsubscribeTopic(topic);
                    countTopics = null;
                }
                countListener = null;
                break;
            case "co2":
                if (co2Topics != null) {
                    for (MPLiveTopic topic: (List<MPLiveTopic>)co2Topics)
                        liveDataManager.unsubscribeTopic(topic);
                    co2Topics = null;
                }
                co2Listener = null;
                break;
            case "humidity":
                if (humidityTopics != null) {
                    for (MPLiveTopic topic: (List<MPLiveTopic>)humidityTopics)
                        liveDataManager.unsubscribeTopic(topic);
                    humidityTopics = null;
                }
                humidityListener = null;
                break;
        }
    }

    /**
     * Unsubscribes and drops the merged list; a null list is left alone.
     */
    private synchronized void releaseAllTopics() {
        if (allTopics != null) {
            for (MPLiveTopic topic : (List<MPLiveTopic>) allTopics)
                liveDataManager.unsubscribeTopic(topic);
            allTopics = null;
        }
    }

    /**
     * Moves every enabled domain's topics into one new list and empties each source list without
     * nulling it, so hasAllDomains still counts those domains as on; null domains add nothing.
     */
    private List collectAllTopics() {
        List allDomains = new ArrayList();

        if (availabilityTopics != null) {
            allDomains.addAll(availabilityTopics);
            availabilityTopics.clear();
        }
        if (occupancyTopics != null) {
            allDomains.addAll(occupancyTopics);
            occupancyTopics.clear();
        }
        if (positionTopics != null) {
            allDomains.addAll(positionTopics);
            positionTopics.clear();
        }
        if (temperatureTopics != null) {
            allDomains.addAll(temperatureTopics);
            temperatureTopics.clear();
        }
        if (countTopics != null) {
            allDomains.addAll(countTopics);
            countTopics.clear();
        }
        if (co2Topics != null) {
            allDomains.addAll(co2Topics);
            co2Topics.clear();
        }
        if (humidityTopics != null) {
            allDomains.addAll(humidityTopics);
            humidityTopics.clear();
        }
        return allDomains;
    }

    // Point of conversion from creating criteria objects to comparing to live connected topics
    // and determining which topics should be subscribed to and which should be unsubscribed from,
    // which can be seen as a crucial synchronization point in the class
    private synchronized void syncTopics(final String domainType,
                                         @NonNull List locationList,
                                         final List<MPLocation> locations) {
        // New criteria start with one per large enough building in view, then one per non-null
        // location given.
        List subsList  = buildVisibleCriteria(domainType);

        for (MPLocation location : locations) {
            if (location == null) continue;
            LiveTopicCriteria toInsert = buildLocationCriteria(domainType, location);
            subsList.add(toInsert);
        }

        // Diff against the held entries: e.g. held [A, B] and new [B, C] unsubscribes A, keeps B
        // and leaves [C] to subscribe, so held becomes [B, C]; matching uses contains and remove,
        // so it rests on equals.
        List toUnsubscribe = new ArrayList();
        for (MPLiveTopic topic: (List<MPLiveTopic>)locationList) {
            if (!subsList.contains(topic)) {
                //If the old topic is no longer in the new list, unsubscribe
                toUnsubscribe.add(topic);
            } else {
                //If the old topic is still there no need to have it in the new list
                subsList.remove(topic);
            }
        }
        for (MPLiveTopic t : (List<MPLiveTopic>)toUnsubscribe) {
            liveDataManager.unsubscribeTopic(t);
        }
        // The held list is edited in place, so the field passed in, a domain list or allTopics,
        // reflects the change.
        locationList.removeAll(toUnsubscribe);

        // Nothing is sent when the view adds no new criteria.
        if (subsList.size() > 0) {
            // Copy of what remains, sent in one subscribeTopics call and then appended to the held
            // list.
            List addList = new ArrayList();
            for (int i = 0 ; i < subsList.size() ; ++i) {
                addList.add(subsList.get(i));
            }
            liveDataManager.subscribeTopics(addList);
            locationList.addAll(addList);
        }
    }

    /**
     * Counts the enabled domain lists and compares that with the model's type count; e.g. model
     * types [occupancy, availability] with only availability on gives 1 against 2, so false; it is
     * also false while no model is held.
     */
    private boolean hasAllDomains() {
        int counter = 0;
        if (availabilityTopics != null)
            ++counter;
        if (positionTopics != null)
            ++counter;
        if (occupancyTopics != null)
            ++counter;
        if (temperatureTopics != null)
            ++counter;
        if (countTopics != null)
            ++counter;
        if (co2Topics != null)
            ++counter;
        if (humidityTopics != null)
            ++counter;

        return (activeModel != null && activeModel.getDomainTypes().size() == counter);
    }

    /**
     * Turns domains on by giving each a fresh empty topic list and storing the listener, which may
     * be null so the domain is drawn as badges. For "any" each of the seven types is turned on
     * without its own log entry and one entry with "any" is logged; unknown types return with no
     * log.
     */
    void subscribe(@NonNull final String domainType,
                   final boolean withLog, @Nullable final OnLiveLocationUpdateListener listener) {
        switch (domainType) {
            case "any":
                for (String type : (List<String>) getAllDomainTypes())
                    subscribe(type, false, listener);
                break;
            case "availability":
                initAvailabilityTopics();
                availabilityListener = listener;
                break;
            case "position":
                initPositionTopics();
                positionListener = listener;
                break;
            case "occupancy":
                initOccupancyTopics();
                occupancyListener = listener;
                break;
            case "temperature":
                initTemperatureTopics();
                temperatureListener = listener;
                break;
            case "count":
                initCountTopics();
                countListener = listener;
                break;
            case "co2":
                initCo2Topics();
                co2Listener = listener;
                break;
            case "humidity":
                initHumidityTopics();
                humidityListener = listener;
                break;
            default:
                return;
        }
        if (withLog) {
            Logger.getInstance().addEntry(LogEvent.create(EventCategory.LiveData, EventAction.SubscriptionStarted)
                    .putParameter("domain_type", domainType));
        }
        onCameraEvent(MPCameraEvent.MOVE_STARTED_API_ANIMATION);
    }

    /**
     * Returns a new list on each call with all seven domain types in a fixed order; "any" handling
     * iterates it.
     */
    List getAllDomainTypes() {
        List<String> domains = new ArrayList<>();
        domains.add("availability");
        domains.add("occupancy");
        domains.add("humidity");
        domains.add("temperature");
        domains.add("co2");
        domains.add("count");
        domains.add("position");

        return domains;
    }

    /**
     * Builds a building-and-floor criterion for the current floorIndex, with no domain type for
     * "any"; returns null when the floor lookup gives null.
     */
    private LiveTopicCriteria buildBuildingCriteria(final String domainType, final MPBuilding building) {
        LiveTopicCriteria crit;
        MPFloor f = building.getFloorsByIndex().get(floorIndex);
        if (f != null) {
            if (domainType.equals("any")) {
                crit = LiveTopicCriteria.getBuilder(dataSetId)
                        .setBuildingId(building.getId())
                        .setFloorId(f.getFloorId())
                        .build();
            } else {
                crit = LiveTopicCriteria.getBuilder(dataSetId)
                        .setBuildingId(building.getId())
                        .setFloorId(f.getFloorId())
                        .setDomainType(domainType)
                        .build();
            }

            return crit;
        }
        return null;
    }

    /**
     * One criterion per location id, domain-less for "any".
     */
    private LiveTopicCriteria buildLocationCriteria(final String domainType, final MPLocation location) {
        LiveTopicCriteria crit;
        if (domainType.equals("any")) {
            crit = LiveTopicCriteria.getBuilder(dataSetId)
                    .setLocationId(location.getLocationId())
                    .build();
        } else {
            crit = LiveTopicCriteria.getBuilder(dataSetId)
                    .setLocationId(location.getLocationId())
                    .setDomainType(domainType)
                    .build();
        }

        return crit;
    }

    /**
     * Runs only with buildings loaded, camera bounds known and live data on. It must store
     * buildings and floorIndex before subscribeForDomains, because the criteria builders read
     * those fields.
     */
    private void refreshVisibleArea() {
        MapState mapOptions = this.mapHost.getMapOptions();
        MPLatLngBounds bounds = mapOptions.getCameraState().getBounds();
        if (QuadaRix.getBuildings() != null && bounds != null && liveEnabled) {

            buildings = QuadaRix.getBuildings().getBuildingsInBounds(bounds);
            floorIndex = mapOptions.getFloorIndex();

            // Only visible locations with a marker bitmap get a badge, but all of them, in this
            // copy, are passed on for subscription.
            List<MPLocation> visible = new ArrayList<>(locations.getVisibleLocations());
            for (MPLocation location : visible) {
                if (location != null && location.getMarkerBitmap() != null) {
                    attachLiveBadge(location);
                }
            }

            subscribeForDomains(visible);
        }
    }

    private List buildVisibleCriteria(final String domainType) {
        List subscriptionList = new ArrayList();
        MPVisibleRegion visibleRegion = null;
        // If the map control throws IllegalStateException, it is logged and no building criteria
        // are added; syncTopics still adds the location criteria.
        try {
            visibleRegion = mapHost.getMapOptions().getCameraState().getMapControl().getVisibleRegion();
        } catch (IllegalStateException e) {
            MPDebugLog.LogE(TAG, "IllegalStateException caught: " + e.getMessage());
        }

        if (visibleRegion != null) {
            // The four visible-region corners, taken in ring order, give the visible area.
            List coords = new ArrayList<>();
            coords.add(visibleRegion.farLeft);
            coords.add(visibleRegion.farRight);
            coords.add(visibleRegion.nearRight);
            coords.add(visibleRegion.nearLeft);
            double absArea = GeoMath.absoluteArea(coords);

            // create a copy not to make the class vulnerable to outside changes of buildings
            List<MPBuilding> updatedBuildings = new ArrayList<>(buildings);
            for (MPBuilding building : updatedBuildings) {

                MPFloor building_floor = building.getFloorByIndex(floorIndex);
                if (building_floor != null) {
                    double convexhullArea = building_floor.getGeometry().getArea();

                    // Only floors covering at least 5% of the visible area are subscribed by
                    // building; e.g. a visible area of 1000 gives a threshold of 50, so a floor of
                    // 60 qualifies and one of 40 does not.
                    if (convexhullArea >= 0.05 * absArea) {
                        LiveTopicCriteria crit = buildBuildingCriteria(domainType, building);
                        if (crit != null)
                            subscriptionList.add(crit);
                    }
                }
            }
        }

        return subscriptionList;
    }

    /**
     * Constructor path when already connected; it has the same effect as the network callback
     * without the unregistering.
     */
    private void onActiveModelReceived(final ActiveLiveDataModel model) {
        activeModel = model;
        liveEnabled = true;
    }

    void setLiveEnabled(boolean liveSupported) {
        liveEnabled = liveSupported;
    }


    /**
     * Drops the update unless QuadaRix is initialized and the update id resolves to a location;
     * the first domain whose type matches and has a listener receives the location, and with no
     * listener nothing is done here.
     */
    private void onLiveUpdate(final MPLiveTopic topic, final LiveUpdate update) {
        if (QuadaRix.isInitialized()) {
            MPLocation target = QuadaRix.getLocationById(update.getId());
            if (target != null) {
                if (topic.getDomainType().equals("occupancy") && occupancyListener != null) {
                    occupancyListener.onLocationReceivedLiveUpdate(target);
                    return;
                }
                if (topic.getDomainType().equals("availability") && availabilityListener != null) {
                    availabilityListener.onLocationReceivedLiveUpdate(target);
                    return;
                }
                if (topic.getDomainType().equals("position") && positionListener != null) {
                    positionListener.onLocationReceivedLiveUpdate(target);
                    return;
                }


                if (topic.getDomainType().equals("temperature") && temperatureListener != null){
                    temperatureListener.onLocationReceivedLiveUpdate(target);
                    return;
                }

                if (topic.getDomainType().equals("count") && countListener != null){
                    countListener.onLocationReceivedLiveUpdate(target);
                    return;
                }

                if (topic.getDomainType().equals("co2") && co2Listener != null){
                    co2Listener.onLocationReceivedLiveUpdate(target);
                    return;
                }

                if (topic.getDomainType().equals("humidity") && humidityListener != null){
                    humidityListener.onLocationReceivedLiveUpdate(target);
                }

            }
        }
    }

    /**
     * A domain's live value is shown as a badge while the domain is enabled and no listener of the
     * app takes its updates.
     */
    private LiveUpdate badgeUpdate(MPLocation location, String domainType) {
        return topicsOf(domainType) != null && !isSubscribed(domainType) ? location.getLiveUpdate(domainType) : null;
    }

    /**
     * Position has no case, so badgeUpdate never draws position data.
     */
    private List topicsOf(String domainType) {
        switch (domainType) {
            case "occupancy":
                return occupancyTopics;
            case "availability":
                return availabilityTopics;
            case "temperature":
                return temperatureTopics;
            case "count":
                return countTopics;
            case "co2":
                return co2Topics;
            case "humidity":
                return humidityTopics;
            default:
                return null;
        }
    }

    /**
     * True when an app listener takes the domain's updates; unknown types give false.
     */
    private boolean isSubscribed(final String domainType){
        switch(domainType) {
            case "occupancy":
                return occupancyListener != null;
            case "availability":
                return availabilityListener != null;
            case "temperature":
                return temperatureListener != null;
            case "count":
                return countListener != null;
            case "co2":
                return co2Listener != null;
            case "humidity":
                return humidityListener != null;
            case "position":
                return positionListener != null;
            default:
                return false;
        }
    }

    //endregion

    private void onLocationsWillUpdate(List locationsToUpdate) {
        // Badges are redrawn for every location that carries live updates; only if one of those is
        // selected is a redraw posted to the main thread after 50 ms. getLiveUpdates must not
        // return null.
        boolean needsUpdate = false;
        for (MPLocation location : (List<MPLocation>)locationsToUpdate){
            if (!location.getLiveUpdates().isEmpty()) {
                attachLiveBadge(location);
                if (locations.getSelectedLocations().contains(location)) {
                    needsUpdate = true;
                }
            }
        }
        if (needsUpdate) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(() -> applyLocationUpdates(), 50);
        }
    }

    private void applyLocationUpdates(){
        locations.refreshLocations();
    }

    /**
     * Only IDLE triggers work, and the refresh is handed to ThreadManager.executeAsync; other
     * events are ignored.
     */
    private void onCameraEvent(final MPCameraEvent mpCameraEvent) {
        if (mpCameraEvent == MPCameraEvent.IDLE) {
            ThreadManager.executeAsync(() -> refreshVisibleArea());
        }
    }

    /**
     * Wired once from the constructor, so camera events, incoming live updates and location-update
     * events all enter through these three listeners.
     */
    private void registerListeners() {
        eventBus.addCameraListener(mpCameraEvent -> onCameraEvent(mpCameraEvent));
        liveDataManager.setOnReceivedLiveUpdateListener(this::onLiveUpdate);
        eventBus.setWillUpdateLocationsListener((locations)-> onLocationsWillUpdate(locations));

    }

    /**
     * Each init marks its domain on by setting a new empty list, which the next refresh fills.
     */
    private void initCo2Topics() {
        this.co2Topics = new ArrayList();
    }



    private void initCountTopics() {
        this.countTopics = new ArrayList();
    }

    private void initTemperatureTopics() {
        this.temperatureTopics = new ArrayList();
    }

    private void initOccupancyTopics() {
        this.occupancyTopics = new ArrayList();
    }

    private void initHumidityTopics() {
        this.humidityTopics = new ArrayList();
    }

    private void initAvailabilityTopics() {
        this.availabilityTopics = new ArrayList();

    }


    private void initPositionTopics() {
        positionTopics = new ArrayList();
    }

    // endregion

    // This is 'long' and a bit messy - perhaps seperate out the bitmap generations
    private void attachLiveBadge(MPLocation location) {
        // Needs a display-rule manager and a rule for the location; without either, the icon layer
        // is left untouched.
        if(QuadaRix.getInternal().getDisplayRuleManager().get() != null && location != null){
            MPDisplayRule locationRule = ((DisplayRuleManager)QuadaRix.getInternal().getDisplayRuleManager().get()).getLocationRule(location);
            if(locationRule != null) {
                // Availability badge size is half the rule icon size, at least 30 each way, and
                // 30x30 when either icon size is missing; e.g. an 80x50 icon gives 40x30 because
                // 25 is raised to 30.
                int minRuleMarkerWidth = 30;
                int minRuleMarkerHeight = 30;
                Integer p1 = locationRule.getIconWidth();
                if(p1 != null && locationRule.getIconHeight() != null){
                    minRuleMarkerWidth = Math.max(locationRule.getIconWidth() / 2, 30);
                    minRuleMarkerHeight = Math.max(locationRule.getIconHeight() / 2, 30);
                }
                TextPaint textPaint = new TextPaint();
                textPaint.setAntiAlias(true);
                // Text style shared by all numeric and text badges: anti-aliased white text of
                // size 28.
                textPaint.setTextSize(28);
                textPaint.setTypeface(Typeface.createFromFile("/system/fonts/DroidSans.ttf"));
                textPaint.setColor(Color.WHITE);
                Bitmap bmpDesc = null;

                // Occupancy and availability take precedence over the sensor domains; each update
                // is null unless its domain is on and has no app listener.
                LiveUpdate occupancyUpdate = badgeUpdate(location, "occupancy");
                LiveUpdate availabilityUpdate = badgeUpdate(location, "availability");
                if(occupancyUpdate != null && availabilityUpdate != null) {
                    AvailabilityProperty availabilityProperty = availabilityUpdate.getAvailabilityProperty();
                    OccupancyProperty occProp = occupancyUpdate.getOccupancyProperties();
                    // With both present and the space available, zero people gives an available
                    // badge, while e.g. 3 people gives the number 3 in badgeColor.
                    if(availabilityProperty.isAvailable()){
                        if(occProp.getNoOfPeople() < 1) {
                            bmpDesc = MPLiveBadge.getAvailabilityBadge(minRuleMarkerWidth, minRuleMarkerHeight, true);
                        }else{
                            bmpDesc = MPLiveBadge.getNaturalNumericBadge(occProp.getNoOfPeople(), textPaint, badgeColor);
                        }
                    }else{
                        if(occProp.getNoOfPeople() < 1) {
                            bmpDesc = MPLiveBadge.getNaturalNumericBadge(occProp.getNoOfPeople(), textPaint, badgeColor);
                        }else{
                            bmpDesc = MPLiveBadge.getAvailabilityBadge(minRuleMarkerWidth, minRuleMarkerHeight, false);
                        }
                    }
                } else if (occupancyUpdate != null) {
                    bmpDesc = MPLiveBadge.getNaturalNumericBadge(occupancyUpdate.getOccupancyProperties().getNoOfPeople(), textPaint, null);
                } else if (availabilityUpdate != null) {
                    bmpDesc = MPLiveBadge.getAvailabilityBadge( minRuleMarkerWidth, minRuleMarkerHeight, availabilityUpdate.getAvailabilityProperty().isAvailable());
                } else {
                    // Sensor domains are checked in the order temperature, CO2, humidity, count,
                    // and the first one present decides the badge.
                    LiveUpdate tempUpdate = badgeUpdate(location, "temperature");
                    LiveUpdate countUpdate = badgeUpdate(location, "count");
                    LiveUpdate CO2Update = badgeUpdate(location, "co2");
                    LiveUpdate humidityUpdate = badgeUpdate(location, "humidity");
                    if (tempUpdate != null) {
                        String s = tempUpdate.getTemperatureProperty().getLocalizedString();
                        bmpDesc = MPLiveBadge.getTextBadge(s, textPaint, null);
                    } else if (CO2Update != null) {
                        double ppm = CO2Update.getCO2Property().getPPM();
                        // The ppm value is shown as Double.toString gives it, e.g. 415.0 becomes
                        // "415.0".
                        String s = Double.toString(ppm);
                        bmpDesc = MPLiveBadge.getTextBadge(s, textPaint, null);
                    } else if(humidityUpdate != null) {
                        String s = humidityUpdate.getHumidityProperty().getRelativeHumidityString();
                        bmpDesc = MPLiveBadge.getTextBadge(s, textPaint, null);
                    }else if (countUpdate != null) {
                        int count = countUpdate.getCountProperty().getCount();
                        bmpDesc = MPLiveBadge.getNaturalNumericBadge(count, textPaint, null);
                    }
                }

                // When no update applies, the badge goes.
                if(bmpDesc != null) {
                    // The badge goes to the LEFT_BOTTOM layer, the same slot that is removed below
                    // when no update applies.
                    location.addIconLayer(new MapIcon (bmpDesc, MPAlign.LEFT_BOTTOM));
                } else {
                    location.removeIconLayer(MPAlign.LEFT_BOTTOM);
                }
            }
        }
    }

    //region Initialization
    /**
     * LiveBadgeController constructor.
     */
    LiveBadgeController(@NonNull final MapHost mapHost, @NonNull final MapViewDelegate locations, @NonNull final MapEventHandler eventBus){
        // The id is read here as well as on each ready event, so criteria built before the next
        // ready event still use the current data set.
        if(QuadaRix.getDataSet() != null)
            dataSetId = QuadaRix.getDataSet().getId();
        QuadaRix.addOnQuadaRixReadyListener(e -> updateDataSetId(e));
        this.mapHost = mapHost;
        this.eventBus = eventBus;
        this.locations = locations;

        // When connected, the model is fetched now; when offline with an app context,
        // networkCallback waits for a network; when offline with no context, live data stays off
        // until setActiveModel and setLiveEnabled are called.
        if(QuadaRix.isConnected()) {
            liveDataManager.getActiveLiveData(this::onActiveModelReceived);
        } else if (QuadaRix.getAppContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) QuadaRix.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(), networkCallback);
        }
        // Listeners are registered last, after the fields they use have been assigned.
        registerListeners();
    }

    /**
     * Unsubscribes every held topic but keeps each domain list non-null and empty and keeps the
     * listeners, so the domains stay on and the next refresh subscribes them again; the merged
     * list is released last.
     */
    void clearSubscriptions(){
        if(availabilityTopics != null){
            for(MPLiveTopic topic : (List<MPLiveTopic>)availabilityTopics){
                liveDataManager.unsubscribeTopic(topic);
            }
            availabilityTopics.clear();
        }

        if(occupancyTopics != null){
            for(MPLiveTopic topic : (List<MPLiveTopic>)occupancyTopics){
                liveDataManager.unsubscribeTopic(topic);
            }
            occupancyTopics.clear();
        }

        if(positionTopics != null){
            for(MPLiveTopic topic : (List<MPLiveTopic>)positionTopics){
                liveDataManager.unsubscribeTopic(topic);
            }
            positionTopics.clear();
        }

        if(temperatureTopics != null){
            for(MPLiveTopic topic : (List<MPLiveTopic>)temperatureTopics){
                liveDataManager.unsubscribeTopic(topic);
            }
            temperatureTopics.clear();
        }

        if(countTopics != null){
            for(MPLiveTopic topic : (List<MPLiveTopic>)countTopics){
                liveDataManager.unsubscribeTopic(topic);
            }
            countTopics.clear();
        }

        if(co2Topics != null){
            for(MPLiveTopic topic : (List<MPLiveTopic>)co2Topics){
                liveDataManager.unsubscribeTopic(topic);
            }
            co2Topics.clear();
        }

        if(humidityTopics != null){
            for(MPLiveTopic topic : (List<MPLiveTopic>)humidityTopics){
                liveDataManager.unsubscribeTopic(topic);
            }
            humidityTopics.clear();
        }

        releaseAllTopics();
    }
    //endregion

}
