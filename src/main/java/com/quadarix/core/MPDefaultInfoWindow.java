/*
 * Provides a marker popup that shows only a location name. One view is inflated in the constructor
 * and reused for every marker, and getInfoWindow fills its title from the location found by the
 * marker's id.
 */
package com.quadarix.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPIMarker;

public class MPDefaultInfoWindow extends IInfoWindowAdapter {
    public static final int INFOWINDOW_TYPE_LINK = 0;
    public static final int INFOWINDOW_TYPE_NORMAL = 1;
    public static final String TAG = "MPDefaultInfoWindow";

    private final Context context;

    private final View infoView;

    private final TextView titleView;

    public MPDefaultInfoWindow(Context context, ViewGroup parent) {
        super(context);

        this.context = context;

        infoView = LayoutInflater.from(context).inflate(R.layout.misdk_control_poi_infowindow, parent, false);

        // Resources.getSystem() gives the width of the whole display in pixels.
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        titleView = infoView.findViewById(R.id.info_title);
        // Caps the title at about 60% of that width. Dividing first truncates, so 1080 px gives 10
        // * 60 = 600 px rather than 648.
        titleView.setMaxWidth((displayWidth / 100) * 60);
    }

    @Override
    public View getInfoContents(MPIMarker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(MPIMarker marker) {
        MPLocation location = QuadaRix.getLocationById(marker.getId());
        // A marker whose id matches no location gets no popup.
        if (infoView == null || location == null) {
            return null;
        }

        titleView.setText(location.getName());

        return infoView;
    }
}
