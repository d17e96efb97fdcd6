/*
 * Bit-mask flag holder; hasFlag is true when any bit of the given mask is set.
 */
package com.quadarix.core;

class FlagSet
{

    private int flags = 0;

    boolean hasFlag( int flag )
    {
        return ( flags & flag )!=0;
    }

    void clearFlags( int flag )
    {
        flags &= ~flag;
    }

    void addFlags( int flag )
    {
        flags |= flag;
    }

}
