/*
 * Holds permission-name strings as constants so code can refer to them by field name.
 */
package com.ralrarex.logistics;

public final class Manifest
{
    public final static class permission
    {
        public final static String C2D_MESSAGE = "com.ralrarex.ontkernel.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "com.ralrarex.logistics.permission.MAPS_RECEIVE";
    }
}
