package com.quadarix.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Container for booking related data.
 * To create a booking for a location, supply an object of this class
 * to {@link MPBookingService#performBooking(MPBooking, OnResultAndDataReadyListener)}.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MPBooking
{
    /**
     * Internal constructor. Used by JSON deserializer and builder.
     */
    MPBooking()
    {
    }

    /**
     * Internal copy constructor. Used by builder.
     *
     * @param original Original booking object.
     */
    MPBooking(MPBooking original)
    {
        // Shallow copy: the Date objects and the participants array are shared with the original,
        // so mutating them changes both bookings.
        bookingID    = original.bookingID;
        location     = original.location;
        locationID   = original.locationID;
        startTime    = original.startTime;
        endTime      = original.endTime;
        participants = original.participants;
        title        = original.title;
        description  = original.description;
        isManaged    = original.isManaged;
    }

    /**
     * Builder used to construct instances of this class.
     */
    public static class Builder
    {
        /**
         * Create new instance with empty values.
         */
        public Builder()
        {
            booking = new MPBooking();
        }

        /**
         * Create new instance based on an existing object.
         *
         * @param original Original instance value.
         */
        protected Builder(MPBooking original)
        {
            // Keeps the given object itself, not a copy, so every setter on this builder writes
            // straight into the booking passed in.
            booking = original;
        }

        /**
         * Builder shall not modify instance in the case its used to build two objects.
         *
         * @return Instance of desired object.
         */
        public MPBooking build()
        {
            // Each call returns a fresh shallow copy, so later setter calls do not alter bookings
            // already built, though the Dates and participants array stay shared.
            return new MPBooking(booking);
        }

        /**
         * Set booking id.
         */
        protected Builder setBookingID(String bookingID)
        {
            booking.bookingID = bookingID;
            return this;
        }

        /**
         * Set booking description.
         */
        public Builder setDescription(String description)
        {
            booking.description = description;
            return this;
        }

        /**
         * Set the time when booking finishes.
         */
        public Builder setEndTime(Date endTime)
        {
            booking.endTime = endTime;
            return this;
        }

        /**
         * Set the {@link MPLocation} that corresponds to booking location.
         *
         * @param location MPLocation object that was used to create booking.
         */
        public Builder setLocation(MPLocation location)
        {
            booking.location   = location;
            // Keeps the id in step with the location; passing null clears both, so a booking whose
            // location cannot be resolved also loses its id.
            booking.locationID = (location != null) ? location.getLocationId() : null;
            return this;
        }

        /**
         * Set the id of the location that the booking was created for.
         *
         * @param locationID Id of the location that the booking was created for.
         */
        public Builder setLocationID(String locationID)
        {
            // Order matters: a later setLocation overwrites this id with the location's own id,
            // while calling this after setLocation drops a location whose id differs.
            booking.locationID = locationID;

            // Booking object created for different location - remove location object.
            if (booking.location != null && !booking.location.getLocationId().equals(locationID))
            {
                booking.location = null;
            }
            return this;
        }

        /**
         * Set the participants of the booking.
         *
         * @param emails Participants emails.
         */
        public Builder setParticipants(String[] emails)
        {
            booking.participants = emails;
            return this;
        }

        /**
         * Set the time when booking starts.
         */
        public Builder setStartTime(final Date startTime)
        {
            booking.startTime = startTime;
            return this;
        }

        /**
         * Set booking timespan.
         *
         * @param startTime Start time.
         * @param endTime   End time.
         */
        public Builder setTimespan(Date startTime, Date endTime)
        {
            booking.startTime = startTime;
            booking.endTime   = endTime;
            return this;
        }

        /**
         * Set booking title.
         */
        public Builder setTitle(String title)
        {
            booking.title = title;
            return this;
        }

        private final MPBooking booking; /// Object being constructed.
    }

    /**
     * Return id assigned to booking.
     */
    public String getBookingID()
    {
        return bookingID;
    }

    /**
     * Get the time when booking finishes.
     */
    public Date getEndTime()
    {
        return endTime;
    }

    /**
     * Return optional description associated with the booking.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Return the booking's managed flag.
     *
     * @return Managed flag of the booking, or {@code null} if not set.
     */
    public Boolean getIsManaged()
    {
        // Boolean rather than boolean, so an absent "managed" key stays null instead of reading as
        // false.
        return isManaged;
    }

    /**
     * Return a {@link MPLocation} object that booking was created for.
     *
     * @return {@link MPLocation} object that booking was created for or {@code null}.
     */
    public MPLocation getLocation()
    {
        return location;
    }

    /**
     * Return the id of the location that the booking was created for.
     *
     * @return Id of the location that the booking was created for.
     */
    public String getLocationID()
    {
        return locationID;
    }

    /**
     * Return participants.
     *
     * @return Participants associated with the booking.
     */
    public String[] getParticipants()
    {
        // The internal array is returned, so changes made by the caller show up in the booking.
        return participants;
    }

    /**
     * Get the time when booking starts.
     *
     * @return The time when booking starts.
     */
    public Date getStartTime()
    {
        return startTime;
    }

    /**
     * Return booking title.
     *
     * @return Booking title.
     */
    public String getTitle()
    {
        return title;
    }

    // These names apply when Gson maps this class by reflection; the deserializer below reads the
    // same keys by hand, so a renamed key must change in both places.
    @SerializedName(value = "id")
    String bookingID;    /// Booking ID.
    @SerializedName(value = "fromUtc")
    Date startTime;      /// Booking slot start time.
    @SerializedName(value = "toUtc")
    Date endTime;        /// Booking slot end time.
    @SerializedName(value = "description")
    String description;  /// Booking description.
    @SerializedName(value = "managed")
    Boolean isManaged;   /// Managed flag of the booking.
    // No serialized name: the deserializer reads it from the "location" key, and the service later
    // replaces it with the locally known location matching locationID.
    MPLocation location; /// Location object this booking was created for.
    @SerializedName(value = "locationId")
    String locationID;   /// Location id this booking was created for.
    @SerializedName(value = "inviteList")
    String[] participants; /// Participants associated with the booking.
    @SerializedName(value = "title")
    String title;        /// Booking title.

    /**
     * Deserializes booking from raw JSON type.
     */
    static class MPBookingDeserializer implements JsonDeserializer<MPBooking>
    {
        /**
         * @param json    Raw json data.
         * @param typeObj Type information.
         * @param context An instance of Json processor.
         * @return De-serialized object.
         * @throws JsonParseException Json could not be recognized.
         */
        @Override
        public MPBooking deserialize(JsonElement json, Type typeObj, JsonDeserializationContext context)
        {
            // Arrays, primitives and JSON null are rejected rather than mapped to an empty
            // booking.
            if (false == json.isJsonObject())
            {
                throw new JsonParseException("Expected JsonObject");
            }

            MPBooking booking = new MPBooking();
            JsonObject jsonObj = json.getAsJsonObject();

            // Every missing key leaves its field null; the remaining fields follow the same rule.
            booking.bookingID = jsonObj.has("id")? context.deserialize(jsonObj.get("id"), String.class) : null;
            booking.locationID = jsonObj.has("locationId")? context.deserialize(jsonObj.get("locationId"), String.class) : null;
            booking.startTime = jsonObj.has("fromUtc")?context.deserialize(jsonObj.get("fromUtc"), Date.class) : null;
            booking.endTime = jsonObj.has("toUtc")? context.deserialize(jsonObj.get("toUtc"), Date.class) : null;
            booking.participants = jsonObj.has("inviteList")? context.deserialize(jsonObj.get("inviteList"), String[].class) : null;
            booking.title = jsonObj.has("title")? context.deserialize(jsonObj.get("title"), String.class) : null;
            booking.description = jsonObj.has("description")? context.deserialize(jsonObj.get("description"), String.class) : null;
            booking.isManaged = jsonObj.has("managed")? context.deserialize(jsonObj.get("managed"), Boolean.class) : null;
            // The nested location goes through whatever handling the context applies to
            // MPLocation.
            booking.location = jsonObj.has("location")? context.deserialize(jsonObj.get("location"), MPLocation.class) : null;

            return booking;
        }
    }
}
