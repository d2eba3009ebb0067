/*
 * Models client-side events queued for later upload. Each subclass fills the shared version, time
 * and collectionItemId fields plus its own. Its csv() renders them as one comma-separated row:
 * version, time, a short type tag, then the subclass fields in declaration order. csv() does not
 * write collectionItemId; GameContextBase.getChangeEvents appends it after the row.
 */
package com.belratix.casual.models;

/**
 * Storing events that happened from the client for future uplink
 */
abstract public class ChangeEvent {
    public int collectionItemId;
    public int time;
    /**
     * GameContextBase.addChangeEvent sets this from its running counter, and pruneChangeEvents
     * always keeps events whose version is 0.
     */
    public int version;
	
	/**
	 * Returns the row with no trailing separator and no collectionItemId. For example, a
	 * UserInfoChangeEvent with version 4, time 90, setting sound and value off gives
	 * 4,90,user,sound,off.
	 */
	abstract public String csv();
	
	public static class UserInfoChangeEvent extends ChangeEvent {
        public String setting;
        public String value;
        
        public String csv() {
            return version + "," + time + ",user," + setting + "," + value;
        }
    }
    public static class TrackerChangeEvent extends ChangeEvent {
        public String key;
        public String value;
        
        public String csv() {
            return version + "," + time + ",tracker," + key + "," + value;
        }
    }
    public static class FacebookIdChangeEvent extends ChangeEvent {
        public String facebookId;
        
        public String csv() {
            return version + "," + time + ",fbuid," + facebookId;
        }
    }
    public static class MachineSettingsChangeEvent extends ChangeEvent {
        public int machineId;
        public int lines;
        public long betPerLine;
        
        public String csv() {
            return version + "," + time + ",msce," + machineId + "," + lines + "," + betPerLine;
        }
    }
    public static class BonusGameChangeEvent extends ChangeEvent {
        public long clientWinAmount;
        public int boxesOpened;
        
        public String csv() {
            return version + "," + time + ",bgce," + clientWinAmount + "," + boxesOpened;
        }
    }
    public static class CollectBonusChangeEvent extends ChangeEvent {
        public String bonus;
        public long bonusCash;
        public boolean bonusExtraCollected;
        
        public String csv() {
            // The boolean is written as 1 or 0 rather than true/false, so version 3, time 50,
            // bonus daily, cash 200 and extra collected gives 3,50,cbce,daily,200,1.
            return version + "," + time + ",cbce," + bonus + "," + bonusCash + "," + (bonusExtraCollected ? 1 : 0);
        }
    }
    public static class DevicePerformanceStats extends ChangeEvent {
        public int averageFrameRate;
        public int frameRateDeviation;
        public int worstFrameRate;
        public int bestFrameRate;
        public int numberOfFrameRateSamples;
        
        public String csv() {
            return version + "," + time + ",dps," + averageFrameRate + "," + frameRateDeviation + "," + worstFrameRate + "," + bestFrameRate + "," + numberOfFrameRateSamples;
        }
    }
}
