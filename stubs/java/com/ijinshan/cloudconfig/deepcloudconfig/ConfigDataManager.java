// Stand-in for the cloudconfig SDK's ConfigDataManager: reads the sections of the stored config
// document (CloudConfigStore) by config id and section name.
package com.ijinshan.cloudconfig.deepcloudconfig;

import com.ijinshan.cloudconfig.store.CloudConfigStore;

import java.util.ArrayList;
import java.util.List;

public class ConfigDataManager {
    private static final ConfigDataManager INSTANCE = new ConfigDataManager();

    public static ConfigDataManager getInstance() {
        return INSTANCE;
    }

    /** The first entry's data, or "" when the section is absent. */
    public String getData(int cfgId, String section) {
        List<String> datas = CloudConfigStore.getInstanse().getDataList(cfgId, section);
        return datas.isEmpty() ? "" : datas.get(0);
    }

    /** All entries of the section in document order; empty when it is absent. */
    public List<ConfigInfo> getConfigInfoList(int cfgId, String section) {
        List<ConfigInfo> infos = new ArrayList<ConfigInfo>();
        for (String data : CloudConfigStore.getInstanse().getDataList(cfgId, section)) {
            infos.add(new ConfigInfo(data));
        }
        return infos;
    }
}
