/*
 * Holds the app's shared game state as public fields and keeps a bounded queue of ChangeEvents for
 * upload. addChangeEvent gives events increasing version numbers, getChangeEvents turns them into
 * one ';'-joined string and empties the queue, and pruneChangeEvents filters them by version.
 * Persistence goes through GameContextOfflineCacheManager. cache() starts no new save while
 * _beingCached is set, and finishedArchiving clears that flag. preloadData merges the context
 * handed to finishedUnarchiving into this object by reflection, then notifies every CacheDelegate.
 * now() and nowAsDouble() convert the device clock into server time using the offsets stored in
 * userInfo.
 */
package com.belratix.casual.models;

import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.DisplayNotice;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.casual.controllers.AppBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Provides game context.  
 */
@SuppressWarnings("serial")
public class GameContextBase extends RootGameContext {
    /**
     * These are the trim bounds for the queue: once it holds MAX_CHANGE_EVENTS entries,
     * addChangeEvent drops the oldest MAX minus MIN of them before adding.
     */
    public static final int MAX_CHANGE_EVENTS = 1000;
    public static final int MIN_CHANGE_EVENTS = 800;
    public ArrayList<String> winningLinesConfigRaw;
	public UserInfo userInfo;
    public int changeEventVersion;
    public ArrayList<ChangeEvent> changeEvents = new ArrayList<ChangeEvent>();
    public ArrayList<Integer> betPerLineProgression;
    public StormHashMap slotMachines;
    public StormHashMap paylineImages;
    public StormHashMap bonusGames;
    public ArrayList<String> _sortedSlotMachineIds;
    public StormHashMap _timestamps;
    public String systemDataVersion;
    public ArrayList<Number> levelSchedule;
    public ArrayList<DisplayNotice> mandatoryNotices;
    public StormHashMap appResources;
    public StormHashMap appStrings;
    public String offersHtml;
    public ArrayList<String> preloadedTextures;
    public ArrayList<GameAppDescription> availableGameApps;
    public int isHighEndDevice;
    public int isHighEndDeviceSlots;
    public int isIapDisabled;
    
    /**
     * The unarchived copy stored by finishedUnarchiving; preloadData reads it once and then sets
     * it to null.
     */
    private GameContextBase _cachedContext;
    /**
     * cache() sets this and only finishedArchiving clears it, so later cache() calls return at
     * once until the save reports back.
     */
    private boolean _beingCached = false;
    private ArrayList<CacheDelegate> cacheDelegates = new ArrayList<CacheDelegate>();
    public String cachedSystemDataVersion;

    private static GameContextBase instance;
    
	/**
	 * Created on first call; later calls return this same object.
	 */
	public static GameContextBase instance() {
		if (instance == null) {
	        instance = new GameContextBase();
	    }
	    return instance;
	}

	public GameContextBase() {
	   
	}
	
	@Override
	public void updateTimestampForKey(String key) {
	       if (_timestamps == null) {
	           _timestamps = new StormHashMap();
	       }
	       _timestamps.put(key, System.currentTimeMillis());
	}

	@Override
	public void removeTimestampForKey(String key) {
        if (_timestamps != null) {
            _timestamps.remove(key);
        }
	}

    public synchronized void addChangeEvent(ChangeEvent changeEvent) {
        if (changeEvents == null) {
            changeEvents = new ArrayList<ChangeEvent>();
        }
        // The version is the counter after the increment, so consecutive events are numbered 1, 2,
        // 3 and so on from the counter's current value.
        changeEvent.version = changeEventVersion + 1;
        changeEventVersion ++;
        
        // Trimming happens before the add: at exactly 1000 entries, indexes 200 to 999 are copied,
        // leaving 800, and the new event makes 801.
        if (changeEvents.size() >= MAX_CHANGE_EVENTS) {
            ArrayList<ChangeEvent> newChangeEvents = new ArrayList<ChangeEvent>(MAX_CHANGE_EVENTS);
            for (int i = MAX_CHANGE_EVENTS - MIN_CHANGE_EVENTS; i < changeEvents.size(); i++) {
                newChangeEvents.add(changeEvents.get(i));
            }
            changeEvents = newChangeEvents;
        }
        
        changeEvents.add(changeEvent);
    }
    
    /**
     * These fields are left out of the merge in preloadData.
     */
    private boolean dontCache(String key) {
        return key.equals("session") || key.equals("mandatoryNotices");
    }

    /**
     * These fields are restored from the cache even when the stored cachedVersion does not match
     * CLIENT_VERSION.
     */
    private boolean keepCachedVersion(String key) {
        return key.equals("userInfo") || key.equals("changeEvents") || key.equals("changeEventVersion");
    }

    public void preloadData() {
        // _cachedContext, read below, is the object passed to finishedUnarchiving.
        loadFromCache();

        String cachedVersion = AppBase.preferences().getString("cachedVersion", null);
        String clientVersion = ConfigManager.instance().stringValue("CLIENT_VERSION");
        boolean cacheIsCurrent = cachedVersion != null && cachedVersion.equals(clientVersion);
        // getFields returns public fields, inherited ones included. Names starting with '_' and
        // names in dontCache are skipped, and a null cached value never overwrites the current
        // one.
        Field[] fields = getClass().getFields();
        for (Field field : fields) {
            String key = field.getName();
            if (!key.startsWith("_") &&  !dontCache(key)) {
                try {
                    Object cachedValue = field.get(_cachedContext);
                    // With a current cache, every non-null field is copied; otherwise only
                    // userInfo, changeEvents and changeEventVersion are copied.
                    if (cachedValue != null && (cacheIsCurrent || keepCachedVersion(key))) {
                        field.set(this, cachedValue);
                    }
                } catch(IllegalAccessException ex) {
                    Log.d("Storm8", "Couldn't access property "+key+": ", ex);
                }
            }
        }
        // Clearing the reference releases the cached copy; delegates are told only after the merge
        // is done.
        this._cachedContext = null;
        for (CacheDelegate delegate : cacheDelegates) {
            delegate.loadedFromCache();
        }
    }
    
    public void removeAllChangeEvents() {
        changeEvents.clear();
    }
    
    public synchronized void pruneChangeEvents() {
        // Keeps only events with version 0 or a version above the counter. Because addChangeEvent
        // numbers events up to the counter itself, every numbered event is dropped unless the
        // counter was lowered afterwards, for example by preloadData restoring changeEventVersion.
        int version = changeEventVersion;
        ArrayList<ChangeEvent> newChangeEvents = new ArrayList<ChangeEvent>(changeEvents.size());
        for (ChangeEvent changeEvent : changeEvents) {
            if (changeEvent.version == 0 || changeEvent.version > version) {
                newChangeEvents.add(changeEvent);
            }
        }
        changeEvents = newChangeEvents;
    }

    public int now() {
        // Adds the seconds elapsed since setServerTime recorded clientTime to serverTime. With
        // serverTime 5000, clientTime 1000 and the device clock at 1010 s, the result is 5010.
        // userInfo must be set.
        return (int)(System.currentTimeMillis()/1000 - this.userInfo.clientTime) + this.userInfo.serverTime;
    }

    public StormHashMap getNews() {
        return new StormHashMap();
    }

    public void finishedUnarchiving(Object unarchivedObject) {
       this._cachedContext = (GameContextBase)unarchivedObject;
    }
    
    public void finishedArchiving() {
        this._beingCached = false;
    }

    public void cache() {
        // Returns without saving when AppBase disallows caching or a save is already in progress.
        if (!AppBase.instance().canCache() || this._beingCached) {
            return;
        }
        this._beingCached = true;
        GameContextOfflineCacheManager.instance().save(this);
    }
    
    public void loadFromCache() {
        GameContextOfflineCacheManager.instance().load(this);
    }

    /**
     * Same sum as now(), but it keeps the sub-second fraction of the device clock.
     */
    public double nowAsDouble() {
        return System.currentTimeMillis() / 1000.0 - this.userInfo.clientTime + this.userInfo.serverTime;
    }

    public interface CacheDelegate {
        void loadedFromCache();
    }
    
    public void addCacheDelegate(CacheDelegate delegate) {
        cacheDelegates.add(delegate);
    }
    public void removeCacheDelegate(CacheDelegate delegate) {
        cacheDelegates.remove(delegate);
    }
    
    /**
     * Each row is csv() plus ',collectionItemId', and rows are joined by ';', for example
     * 1,10,fbuid,abc,0;2,12,user,s,v,0. An empty queue yields an empty string. Reading and
     * clearing happen under the same lock that addChangeEvent uses, so an event added concurrently
     * is either included or stays queued.
     */
    public String getChangeEvents() {
        StringBuilder changes = new StringBuilder(1000);     

        // Serialize all queued events as ";"-separated CSV rows.
        synchronized (this) {
            if (changeEvents.size() > 0) {
                for (ChangeEvent changeEvent : changeEvents) {
                    if (changes.length() > 0) {
                        changes.append(";");
                    }
                    // Locale.ENGLISH keeps the id in ASCII digits whatever the device locale.
                    changes.append(changeEvent.csv()).append(String.format(Locale.ENGLISH, ",%d", changeEvent.collectionItemId));
                }
                // Once serialized, the events are removed from the queue.
                changeEvents.clear();
            }
        }

        return changes.toString();
    }

	@Override
	public boolean hasChangeEvents() {
		return !changeEvents.isEmpty();
	}
}
