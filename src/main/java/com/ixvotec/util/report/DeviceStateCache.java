/*
 * Gives one shared object through which persisted device and game state is read and written. It
 * keeps no fields of its own, so every getter and setter goes straight to SharedPrefs under a
 * fixed key. Getters fall back to 0, an empty string or false when nothing has been stored yet.
 */
package com.ixvotec.util.report;

import com.ixvotec.util.SharedPrefs;

public class DeviceStateCache {
    public static final String GAMEBOX_USER_DID = "gamebox_user_did";
    public static final String GAME_IS_ANTI = "game_is_anti";
    /**
     * Created lazily on the first getInstanse call and then reused for every later call.
     */
    private static DeviceStateCache instance = null;

    
    private DeviceStateCache() {
    }

    /**
     * Checks instance once without the lock and again inside it, so threads that pass the first
     * check together still build only one object.
     */
    public static DeviceStateCache getInstanse() {
        if(instance == null) {
            synchronized (DeviceStateCache.class) {
                if(instance == null) {
                    instance = new DeviceStateCache();
                }
            }
        }

        return instance;
    }
    
    /**
     * Returns 0 until setDeviceRebootTimes has stored a count.
     */
    public int getDeviceRebootTimes() {
        return SharedPrefs.getInt("nti_eat_device_reboot_times", 0);
    }
    public int getCurrentBatteryVoltage() {
        return SharedPrefs.getInt("current_battery_voltage", 0);
    }
    public int getCurrentBatteryPercentage() {
        return SharedPrefs.getInt("current_battery_percentage", 0);
    }
    
    /**
     * Stores a count of reboots under a different key from the single reboot time written by
     * setDeviceRebootTime, so the two do not overwrite each other.
     */
    public void setDeviceRebootTimes(int times) {
        SharedPrefs.setInt("nti_eat_device_reboot_times", times);
    }
    
    public void setDeviceRebootTime(int time) {
        SharedPrefs.setInt("nti_eat_reboot_time", time);
    }
    
    public int getDeviceRebootTime() {
        return SharedPrefs.getInt("nti_eat_reboot_time", 0);
    }
    
    public void setCurrentBatteryVoltage(int voltage) {
        SharedPrefs.setInt("current_battery_voltage", voltage);
    }
    
    public void setCurrentBatteryPercentage(int percentabe) {
        SharedPrefs.setInt("current_battery_percentage", percentabe);
    }
    
    /**
     * The serial strings are stored apart from the current int readings set by
     * setCurrentBatteryPercentage and setCurrentBatteryVoltage; an unset serial reads as an empty
     * string.
     */
    public String getBatteryPercentSerial() {
        return SharedPrefs.getString("nti_eat_percent_serial", "");
    }
    public void setBatteryPercentSerial(String serial) {
        SharedPrefs.setString("nti_eat_percent_serial", serial);
    }
    
    public String getBatteryVotageSerial() {
        return SharedPrefs.getString("nti_eat_voltage_serial", "");
    }
    public void setBatteryVotageSerial(String serial) {
        SharedPrefs.setString("nti_eat_voltage_serial", serial);
    }
    
    public void setDeviceChargeTimes(int times) {
        SharedPrefs.setInt("nti_eat_charge_times", times);
    }
    
    public int getDeviceChargeTimes() {
        return SharedPrefs.getInt("nti_eat_charge_times", 0);
    }
    
    public String getDebugModeSerial() {
        return SharedPrefs.getString("nti_eat_debug_mode_serial", "");
    }
    public void setDebugModeSerial(String time) {
        SharedPrefs.setString("nti_eat_debug_mode_serial", time);
    }
    
    /**
     * Three separate long timestamps are kept: this one, the permanent service start time, and the
     * one under report_service used by setSrvReportTime; each reads as 0 until written.
     */
    public void setLastNtiEatSrvReportTime(long time) {
        SharedPrefs.setLong("nti_eat_srv_report_time", time);
    }
    
    public long getLastNtiEatSrvReportTime() {
        return SharedPrefs.getLong("nti_eat_srv_report_time", 0);
    }

    public void setPermanentServiceStartTime(long time) {
        SharedPrefs.setLong("nti_eat_permanent_service_start_time", time);
    }
    
    public long getPermanentServiceStartTime() {
        return SharedPrefs.getLong("nti_eat_permanent_service_start_time", 0);
    }
    
    public void setSrvReportTime(long time) {
        SharedPrefs.setLong("report_service", time);
    }

    public long getSrvReportTime() {
        return SharedPrefs.getLong("report_service", 0);
    }
    
    /**
     * Uses the public GAMEBOX_USER_DID constant as its key, so other code can reach the same
     * stored value by that name.
     */
    public String getGameboxUserDid() {
        return SharedPrefs.getString(GAMEBOX_USER_DID, "");
    }
    
    public void setGameboxUserDid(String did) {
        SharedPrefs.setString(GAMEBOX_USER_DID, did);
    }
    
    public String getGpuGlRenderer() {
        return SharedPrefs.getString("r_g_RENDERER", "");
    }
    public void setGpuGlRenderer(String str) {
        SharedPrefs.setString("r_g_RENDERER", str);
    }
    
    public String getGpuGlVendor() {
        return SharedPrefs.getString("r_g_vendo", "");
    }
    public void setGpuGlVendor(String str) {
        SharedPrefs.setString("r_g_vendo", str);
    }
    
    public String getGpuGlVersion() {
        return SharedPrefs.getString("r_g_versi", "");
    }
    public void setGpuGlVersion(String str) {
        SharedPrefs.setString("r_g_versi", str);
    }
    
    /**
     * Returns false until setGameIsAnti(true) has been stored.
     */
    public boolean getGameIsAnti() {
        return SharedPrefs.getBoolean(GAME_IS_ANTI, false);
    }
    public void setGameIsAnti(boolean isAnti) {
        SharedPrefs.setBoolean(GAME_IS_ANTI, isAnti);
    }
    
    
}
