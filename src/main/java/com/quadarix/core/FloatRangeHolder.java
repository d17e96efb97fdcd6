/*
 * Mutable min/max float pair; toFloatRange builds a new MIFloatRange from the current values on
 * each call.
 */
package com.quadarix.core;

import com.mapspeople.micommon.MIFloatRange;

class FloatRangeHolder
{
    float min, max;
    public FloatRangeHolder(float min, float max)
    {
        this.min = min;
        this.max = max;
    }

    MIFloatRange toFloatRange()
    {
        return new MIFloatRange(this.min, this.max);
    }
}
