/*
 * Exposes one permission name as a string constant nested in a permission class.
 */
package com.dalletec.btcontrol.en;

public final class Manifest {
    public static final class permission {

        public static final String MUSIC_SERVER = "com.solbevio.btcontrol.MUSIC_SERVER";
    }

}
