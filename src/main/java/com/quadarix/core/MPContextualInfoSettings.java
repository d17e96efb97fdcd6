package com.quadarix.core;

import java.util.List;

/**
 * Contextual Info allows you to pick up on POI:s that might be relevant along the route being navigated.
 * To enable this feature CI has to be enabled and a few different strings can be added.
 * These strings needs to match the icon names, categories or types in the QuadaRix CMS
 */
public class MPContextualInfoSettings {
    /**
     * Raw lists are handed out as List<String> by the getters without a check. Only the Builder
     * setters guarantee string contents.
     */
    private List categories;
    private List types;
    private MPDirectionsContextualInfoScopeEnum contextualInfoScope;
    private double maxDistance;

    /**
     * Only the Builder calls this. The lists are kept by reference, so later changes the caller
     * makes to them show through the getters.
     */
    MPContextualInfoSettings(List categories, List types, double maxDistance, MPDirectionsContextualInfoScopeEnum contextualInfoScopeEnum) {
        this.categories = categories;
        this.types = types;
        this.maxDistance = maxDistance;
        this.contextualInfoScope = contextualInfoScopeEnum;
    }

    /**
     * This will get the list of category names which has been set as the contextual info categories.
     * This list of categories is visualizing POIs along a route.
     *
     * @return a list of strings which has been set as the categories for contextual info.
     */
    public List<String> getCategories()
    {
        // Null when the Builder never had setCategories called.
        return categories;
    }

    /**
     * Method for getting the scope used to match contextual information.
     *
     * @return the value of Contextual Info settings field been used.
     */
    public MPDirectionsContextualInfoScopeEnum getContextualInfoScope() {
        return contextualInfoScope;
    }

    /**
     * Method for getting the Contextual information  max distance
     *
     * @return the max distance property set for contextual info
     */
    public double getMaxDistance(){
        return maxDistance;
    }

    /**
     * This will get the list of types which has been set as the contextual info types.
     * This list of types is visualizing POIs along a route.
     *
     * @return a list of strings which has been set as the types for contextual info.
     */
    public List<String> getTypes()
    {
        // Null when the Builder never had setTypes called.
        return types;
    }

    /**
     * Builder for creating the contextual info settings of the Route request
     */
    public static class Builder {

        private List categories;
        private List types;
        /**
         * These defaults apply when the setters are not called: match by icon name, within a
         * distance of 5. Categories and types stay null.
         */
        private MPDirectionsContextualInfoScopeEnum contextualInfoScope = MPDirectionsContextualInfoScopeEnum.ICON_NAME;
        private double maxDistance = 5;

        /**
         * Returns the settings of the contextual info based on the parameters set to this builder
         *
         * @return the settings to use to create the full route request json object.
         */
        public MPContextualInfoSettings build() {
            // Reads the builder's current state. Settings built twice from one builder share the
            // same list instances.
            return new MPContextualInfoSettings(categories, types, maxDistance, contextualInfoScope);
        }

        /**
         * @param categories a list of categories to match against POI:s and visualize those along a route, if these POI:s have a strong icon
         * @return the builder object with categories been set
         */
        public Builder setCategories(List<String> categories) {
            this.categories = categories;
            return this;
        }

        /**
         * @param contextualInfoScopeEnum the scope determining if we want to match POI:s using category and/or type or icon name
         * @return the builder object with the field for matching information set
         */
        public Builder setContextualInfoScope(MPDirectionsContextualInfoScopeEnum contextualInfoScopeEnum) {
            this.contextualInfoScope = contextualInfoScopeEnum;
            return this;
        }

        /**
         * @param maxDistance a double defining the max distance from the path for which we'll look for contextual information. Not setting this will imply a default value of 5.
         * @return the builder object with maximum distance for contextual info set
         */
        public Builder setMaxDistance(double maxDistance) {
            // No range check: zero or negative values are stored as given.
            this.maxDistance = maxDistance;
            return this;
        }

        /**
         * @param types a liste of types to determine a match for POI:s to be market with contextual information
         * @return the builder object with the types information set
         */
        public Builder setTypes(List<String> types) {
            this.types = types;
            return this;
        }
    }
}
