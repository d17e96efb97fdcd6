package com.dravono.apps.core.ui.utils

import android.content.Intent
import android.net.Uri
import com.dravono.apps.core.common.urlEncode

public class IntentFactory {
  /**
   * Trimmed so surrounding whitespace does not end up inside the tel: URI.
   */
  public fun createDialIntent(number: String): Intent = 
    Intent(Intent.ACTION_DIAL, Uri.parse("tel:${number.trim()}"))

  /**
   * Creates a new intent for requested coordinates and/or query.
   * At least one of the parameters HAVE TO be non-null.
   *
   * @param lat latitude - optional
   * @param longitude longitude - optional
   * @param query query - optional
   * @return new instance of Intent initialized with requested geo data
   * @throws IllegalArgumentException is thrown, if all parameters are null or latitude is specified
   * without longitude or the opposite.
   */
  public fun createGeoIntent(lat: Float? = null, longitude: Float? = null, query: String? = null): Intent {
    if (lat == null && longitude == null && query == null) {
      throw IllegalArgumentException("All parameters all null!")
    }

    if ((lat == null && longitude != null)
      || (lat != null && longitude == null)
    ) {
      throw IllegalArgumentException("If you specify latitude you have to specify longitude and vice versa!" +
        " Lat: $lat, long: $longitude")
    }

    // Only a query gives "geo:0,0?q=...". With coordinates it gives, for example, "geo:1.5,2.0"
    // for lat 1.5 and longitude 2.0.
    var geoUrl = "geo:${lat ?: "0"},${longitude ?: "0"}"

    // The query is URL-encoded so spaces or '&' cannot break the URI.
    if (query != null) {
      // inserting query argument into url
      geoUrl += "?q=${query.urlEncode()}"
    }

    return Intent(Intent.ACTION_VIEW, Uri.parse(geoUrl))
  }
}
