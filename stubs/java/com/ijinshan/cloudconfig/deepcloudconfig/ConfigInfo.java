// Stand-in for the cloudconfig SDK's ConfigInfo: one entry of a config section, its data as text.
package com.ijinshan.cloudconfig.deepcloudconfig;

public class ConfigInfo {
    private final String data;

    ConfigInfo(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
