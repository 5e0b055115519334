/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.ixroto.vbdb1;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.ixroto.vbdb1.permission.C2D_MESSAGE";
    }

}
