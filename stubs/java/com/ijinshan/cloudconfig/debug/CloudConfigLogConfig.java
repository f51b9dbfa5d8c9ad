// Stand-in for the cloudconfig SDK's CloudConfigLogConfig: the switch for the SDK's log output.
package com.ijinshan.cloudconfig.debug;

public class CloudConfigLogConfig {
    public static boolean isDebug;
}
