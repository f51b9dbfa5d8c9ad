/*
 * Collects fields for the whitetile2_active table as a fluent builder: each setter stores one
 * value under a fixed key in the inherited values and returns the same object, so calls chain, and
 * the text is produced later by buildToReportStr.
 */
package com.ixvotec.util.report;

public class ActiveReport extends ReportRecord {
	
	public ActiveReport() {
		super("whitetile2_active");
	}

    public ActiveReport setMemory(String mem) {
        putString("mem", mem);
        return this;
    }
    
    public ActiveReport setChildChannel(String childChannel) {
        putString("cn1", childChannel);
        return this;
    }
    
    
    /**
     * Calling a setter again replaces the value already stored under that key rather than adding a
     * second pair.
     */
    public ActiveReport setNetworkState(byte state) {
        putByte("network", state);
        return this;
    }
    
    public ActiveReport setIsX86(byte isX86) {
        putByte("x86", isX86);
        return this;
    }

    public ActiveReport setInstallTime(int installTime) {
        putInt("installtime", installTime);
        return this;
    }

    public ActiveReport setUpdateTime(int updateTime) {
        putInt("uptime", updateTime);
        return this;
    }

    /**
     * surviveDays is widened from short and stored through putInt, so it ends up as an Integer
     * under survival.
     */
    public ActiveReport setSurvivalDays(short surviveDays) {
        putInt("survival", surviveDays);
        return this;
    }

    public ActiveReport setResolution(String resolution) {
        putString("resolution", resolution);
        return this;
    }

    public ActiveReport setFirstPlay(byte firstPlay) {
        putByte("firstplay", firstPlay);
        return this;
    }

    public ActiveReport setUseNun(String nun) {
        putString("use_nun", nun);
        return this;
    }
    
    public ActiveReport setPlayerTime(String time) {
        putString("player_time", time);
        return this;
    }
}
