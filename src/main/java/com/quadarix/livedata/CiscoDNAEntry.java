/*
 * Gson-filled position record adapted to MPPositionResultInterface. Because floorIndex is a boxed
 * Integer, an entry without a floor stays distinguishable: hasFloor is false, while getPoint and
 * getFloorIndex fall back to floor 0. Bearing is always reported as 0.
 */
package com.quadarix.livedata;

import com.google.gson.annotations.SerializedName;
import com.quadarix.core.MPPoint;
import com.quadarix.core.MPPositionResultInterface;

/**
 * A device position from a Cisco DNA Spaces feed: device and tenant, where it is, on which floor.
 */
public class CiscoDNAEntry implements MPPositionResultInterface {
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("tenantId")
    private String tenantId;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    /**
     * Boxed so that a field missing from the JSON stays null rather than becoming 0.
     */
    @SerializedName("floorIndex")
    private Integer floorIndex;
    @SerializedName("accuracy")
    private float accuracy;

    public String getDeviceId() {
        return deviceId;
    }

    public String getTennantId() {
        return tenantId;
    }

    @Override
    public MPPoint getPoint() {
        // Uses floor 0 when none was sent; check hasFloor to tell that apart from a real ground
        // floor.
        return new MPPoint(latitude, longitude, floorIndex != null ? floorIndex : 0);
    }

    @Override
    public boolean hasFloor() {
        return floorIndex != null;
    }

    @Override
    public int getFloorIndex() {
        return floorIndex != null ? floorIndex : 0;
    }

    @Override
    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public float getBearing() {
        return 0;
    }
}
