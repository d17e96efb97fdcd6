/*
 * Builds the request URLs for the sync API. Most methods assemble a template with placeholders in
 * braces, fill a map with their values and let MPUriTemplate.generate substitute them. Optional
 * query parts are appended only when their value is given, and each sync URL ends with the API
 * version parameter v=7. allUrls gathers the URLs of every resource for a solution in the current
 * language, either per venue or for the whole solution.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * provide URL string instances for JSON resources
 */
abstract class UrlBuilder {

    /**
     * The solution id fills the template; the venue ids are written straight into the string
     * rather than through the parameter map.
     */
    static String datasetUrl(String solutionId, Collection venueIds, String language) {

        StringBuilder builder = new StringBuilder();

        builder.append("https://api.venue-nav.example/");
        builder.append("sync/dataset?");
        builder.append("solutionId={solutionId}");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("solutionId", solutionId);


        // A null language leaves out the language parameter entirely.
        if (language != null) {
            builder.append("&lr={lang}");
            params.put("lang", language);
        }

        if (venueIds != null) {
            // A non-null empty collection adds an empty venueIds parameter, while null adds none
            // at all.
            if (venueIds.isEmpty()) {
                builder.append("&venueIds=");
            } else {

                // Each id becomes its own parameter, so ids "a" and "b" give
                // "&venueIds=a&venueIds=b"; elements must be Strings, or the cast throws.
                for (Object vid : venueIds) {
                    builder.append("&");
                    builder.append("venueIds");
                    builder.append("=");
                    builder.append((String) vid);
                }
            }
        }
        builder.append("&v=7");

        return new MPUriTemplate(builder.toString()).generate(params);
    }

    /**
     * The geometry type fills the geometryTypes parameter; a null venueId requests the geometry
     * for the whole solution.
     */
    static String derivedGeometryUrl(String geometryType, String solutionId, String venueId) {
        StringBuilder builder = new StringBuilder();

        builder.append("https://api.venue-nav.example/");

        builder.append("sync/derivedgeometry?");

        builder.append("solutionId={solutionId}");

        builder.append("&geometryTypes=");

        builder.append("{geometryType}");

        if (venueId != null) {
            builder.append("&venueId={venueId}");
        }

        //Set the api version
        builder.append("&v=7");

        HashMap<String, String> params = new HashMap<>(1);
        MPUriTemplate template = new MPUriTemplate(builder.toString());

        if (venueId != null) {
            params.put("venueId", venueId);
        }

        params.put("solutionId", solutionId);
        params.put("geometryType", geometryType);

        return template.generate(params);

    }

    /**
     * The language placeholder is always present in this template, unlike in datasetUrl.
     */
    static String appUserRolesUrl(String solutionId, String language) {
        HashMap<String, String> params = new HashMap<>(2);

        MPUriTemplate template =
                new MPUriTemplate("https://api.venue-nav.example/"
                        + "sync/appuserroles?"
                        + "solutionId={solutionId}"
                        + "&lr={lang}"
                        + "&v=7");

        params.put("solutionId", solutionId);
        params.put("lang", language);

        return template.generate(params);
    }

    static String venuesUrl(String solutionId, String language) {
        HashMap<String, String> params = new HashMap<>(2);

        MPUriTemplate template =
                new MPUriTemplate("https://api.venue-nav.example/"
                        + "sync/venues?"
                        + "solutionId={solutionId}"
                        + "&lr={lang}"
                        + "&v=7");

        params.put("solutionId", solutionId);
        params.put("lang", language);

        return template.generate(params);
    }

    /**
     * Same shape as routeLayerUrl and buildingsUrl: the language is always sent, and the venue
     * only when venueId is non-null.
     */
    static String graphUrl(String solutionId, String language, String venueId) {

        StringBuilder builder = new StringBuilder();

        builder.append("https://api.venue-nav.example/");

        builder.append("sync/graph?");

        builder.append("solutionId={solutionId}");

        builder.append("&lr={lang}");

        if (venueId != null) {
            builder.append("&venueId={venueId}");
        }

        //Set the api version
        builder.append("&v=7");

        HashMap<String, String> params = new HashMap<>(2);
        MPUriTemplate template = new MPUriTemplate(builder.toString());

        if (venueId != null) {
            params.put("venueId", venueId);
        }

        params.put("solutionId", solutionId);
        params.put("lang", language);

        return template.generate(params);

    }

    static String routeLayerUrl(String solutionId, String language, String venueId) {
        StringBuilder builder = new StringBuilder();

        builder.append("https://api.venue-nav.example/");

        builder.append("sync/routelayer?");

        builder.append("solutionId={solutionId}");

        builder.append("&lr={lang}");

        if (venueId != null) {
            builder.append("&venueId={venueId}");
        }

        //Set the api version
        builder.append("&v=7");

        HashMap<String, String> params = new HashMap<>(2);
        MPUriTemplate template = new MPUriTemplate(builder.toString());
        if (venueId != null) {
            params.put("venueId", venueId);
        }
        params.put("solutionId", solutionId);
        params.put("lang", language);

        return template.generate(params);
    }

    static String solutionsUrl(String solutionId) {
        HashMap<String, String> params = new HashMap<>(1);

        MPUriTemplate template =
                new MPUriTemplate("https://api.venue-nav.example/"
                        + "sync/solutions?"
                        + "solutionId={solutionId}"
                        + "&v=7");

        params.put("solutionId", solutionId);

        return template.generate(params);
    }

    static String buildingsUrl(String solutionId, String language, String venueId) {

        StringBuilder builder = new StringBuilder();

        builder.append("https://api.venue-nav.example/");

        builder.append("sync/buildings?");

        builder.append("solutionId={solutionId}");

        builder.append("&lr={lang}");

        if (venueId != null) {
            builder.append("&venueId={venueId}");
        }

        //Set the api version
        builder.append("&v=7");

        HashMap<String, String> params = new HashMap<>(2);
        MPUriTemplate template = new MPUriTemplate(builder.toString());
        if (venueId != null) {
            params.put("venueId", venueId);
        }
        params.put("solutionId", solutionId);
        params.put("lang", language);

        return template.generate(params);
    }

    static String categoriesUrl(String solutionId, String lang) {
        HashMap<String, String> params = new HashMap<>(1);

        MPUriTemplate template =
                new MPUriTemplate("https://api.venue-nav.example/"
                        + "sync/categories?"
                        + "solutionId={solutionId}"
                        + "&lr={lang}"
                        + "&v=7");

        params.put("solutionId", solutionId);
        params.put("lang", lang);

        return template.generate(params);
    }

    /**
     * Builds the locations URL, optionally limited to a list of app user roles and to one venue.
     */
    static String locationsUrl(String solutionId, String language, List appUserRoles, String venueId) {
        StringBuilder builder = new StringBuilder();

        builder.append("https://api.venue-nav.example/");

        builder.append("sync/locations?");
        builder.append("solutionId={solutionId}");
        builder.append("&lr={lang}");

        // Only request locations for the given app user roles
        if ((appUserRoles != null) && (!appUserRoles.isEmpty())) {
            builder.append("&appUserRoleIds={appUserRoleIds}");
        }

        if (venueId != null) {
            builder.append("&venueId={venueId}");
        }

        //Set the api version
        builder.append("&v=7");

        HashMap<String, String> params = new HashMap<>(2);
        MPUriTemplate template = new MPUriTemplate(builder.toString());

        if (appUserRoles != null) {
            StringBuilder rolesStrings = new StringBuilder();
            for (Object aRole : appUserRoles) {
                // Each element must be an MPUserRole; its key is what gets sent.
                MPUserRole role = (MPUserRole) aRole;
                // Keys are joined with commas and no comma goes before the first, so keys "r1" and
                // "r2" give "r1,r2".
                if (rolesStrings.length() == 0) {
                    rolesStrings.append(role.getKey());
                } else {
                    rolesStrings.append(",");
                    rolesStrings.append(role.getKey());
                }
            }
            params.put("appUserRoleIds", rolesStrings.toString());
        }

        if (venueId != null) {
            params.put("venueId", venueId);
        }

        params.put("solutionId", solutionId);
        params.put("lang", language);

        return template.generate(params);

    }

    static String appConfigUrl(String solutionId, String lang) {
        HashMap<String, String> params = new HashMap<>(2);

        MPUriTemplate template =
                new MPUriTemplate("https://api.venue-nav.example/"
                        + "sync/appconfig?"
                        + "solutionId={solutionId}"
                        + "&lr={lang}"
                        + "&v=7");

        params.put("solutionId", solutionId);
        params.put("lang", lang);

        return template.generate(params);
    }

    /**
     * return the url to post log packages to.
     *
     * @param route given route to append to the base url
     */
    static String logPackageUrl(String route) {
        // An empty route is returned unchanged, without the base address; for example, route "eu"
        // gives the base address followed by "eu/api/logPackage".
        if (route.isEmpty()) {
            return route;
        }
        return "https://api.venue-nav.example/" + route + "/api/logPackage";
    }

    static List allUrls(String solutionId, Collection venueIds) {
        // The list holds only the current language, but the loop below would repeat the
        // language-dependent URLs for each entry.
        List languages = Collections.singletonList(QuadaRix.getLanguage());
        List urls = new ArrayList();
        for (Object language : languages) {

            // For example, two venues give 8 venue URLs, 4 solution URLs, 6 derived geometry URLs
            // and the solutions URL, 19 in all; null gives 12, and an empty collection gives 5.
            if (venueIds != null) {
                for (Object aVenueId : venueIds) {
                    String venueId = (String) aVenueId;
                    urls.add(routeLayerUrl(solutionId, (String) language, venueId));
                    urls.add(buildingsUrl(solutionId, (String) language, venueId));
                    urls.add(graphUrl(solutionId, (String) language, venueId));
                    // The locations URL is built without roles, so it requests all locations of
                    // the venue.
                    urls.add(locationsUrl(solutionId, (String) language, null, venueId));
                }
            } else {
                urls.add(routeLayerUrl(solutionId, (String) language, null));
                urls.add(buildingsUrl(solutionId, (String) language, null));
                urls.add(graphUrl(solutionId, (String) language, null));
                urls.add(locationsUrl(solutionId, (String) language, null, null));
            }

            urls.add(appConfigUrl(solutionId, (String) language));
            urls.add(venuesUrl(solutionId, (String) language));
            urls.add(appUserRolesUrl(solutionId, (String) language));
            urls.add(categoriesUrl(solutionId, (String) language));
        }

        // Derived geometry URLs carry no language, so they are added once, outside the language
        // loop.
        if (venueIds != null) {
            for (Object aVenueId : venueIds) {
                String venueId = (String) aVenueId;
                urls.add(derivedGeometryUrl("extrusion", solutionId, venueId));
                urls.add(derivedGeometryUrl("wall", solutionId, venueId));
                urls.add(derivedGeometryUrl("floorplan", solutionId, venueId));
            }
        } else {
            urls.add(derivedGeometryUrl("extrusion", solutionId, null));
            urls.add(derivedGeometryUrl("wall", solutionId, null));
            urls.add(derivedGeometryUrl("floorplan", solutionId, null));
        }


        // The solutions URL depends only on the solution id, so it is added once, at the end.
        urls.add(solutionsUrl(solutionId));


        return urls;
    }

}
