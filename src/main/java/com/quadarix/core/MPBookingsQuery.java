package com.quadarix.core;

import java.util.Date;

/**
 * Container for parameters used to query bookings from the server. Use {@link Builder}
 * to construct a valid instance of this object. At least one of the parameters must be set
 * or the object is not valid to use.
 */
@SuppressWarnings("WeakerAccess")
public class MPBookingsQuery
{
    /**
     * Builder pattern is the only way to construct instances of this class.
     */
    public static class Builder
    {
        /**
         * Create new instance with empty parameters.
         */
        public Builder()
        {
        }

        /**
         * Return successfully built object.
         *
         * @return Instance of desired object. May be null if user didn't set any query parameter.
         */
        public MPBookingsQuery build()
        {
            // At least one parameter must be set.
            if (mParam.startTime == null &&
                    mParam.endTime == null &&
                    mParam.ownerId == null &&
                    mParam.location == null)
            {
                // Callers get null, not an exception, when nothing was set, and must check for it.
                return null;
            }

            // Pass copy to the object under construction.
            return new MPBookingsQuery(new QueryParams(mParam));
        }

        public Builder setEndTime(Date endTime)
        {
            mParam.endTime = endTime;
            return this;
        }

        public Builder setLocation(MPLocation location)
        {
            mParam.location = location;
            return this;
        }

        public Builder setOwnerId(String ownerId)
        {
            mParam.ownerId = ownerId;
            return this;
        }

        public Builder setStartTime(Date startTime)
        {
            mParam.startTime = startTime;
            return this;
        }

        /**
         * Neither order nor non-null values are checked; leaving both null counts as unset in
         * build.
         */
        public Builder setTimespan(Date startTime, Date endTime)
        {
            mParam.startTime = startTime;
            mParam.endTime   = endTime;
            return this;
        }

        /**
         * Reused across build calls; build copies it, so later setters leave built queries
         * unchanged.
         */
        private final QueryParams mParam = new QueryParams();
    }

    /**
     * The type used internally to hold values set by the builder object.
     */
    private static class QueryParams
    {
        public QueryParams() { }
        /**
         * Field-by-field copy; the Date and location objects themselves stay shared.
         */
        public QueryParams(QueryParams original)
        {
            location  = original.location;
            ownerId   = original.ownerId;
            startTime = original.startTime;
            endTime   = original.endTime;
        }

        public MPLocation location;
        public String ownerId;
        public Date startTime;
        public Date endTime;
    }

    /**
     * The constructor is invoked by {@link Builder} if the object is considered valid.
     */
    MPBookingsQuery(QueryParams user)
    {
        // Stored without another copy, since the builder already passes a fresh one.
        mParam = user;
    }

    public Date getEndTime()
    {
        return mParam.endTime;
    }

    public MPLocation getLocation()
    {
        return mParam.location;
    }

    public String getOwnerID()
    {
        return mParam.ownerId;
    }

    public Date getStartTime()
    {
        return mParam.startTime;
    }

    private final QueryParams mParam;
}
