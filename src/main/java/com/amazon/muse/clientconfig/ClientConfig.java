package com.amazon.muse.clientconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Store of the client configs. A value is read from the authenticated set while the stored configs
 * are authenticated, else from the base set, else it is the item's default. Both sets come from the
 * server through {@link ClientConfigRetriever} and are kept in the app's SharedPreferences. Until
 * {@link #initialize(Context)} runs (static initializers may read configs that early), every read
 * gives the default.
 */
public final class ClientConfig {

    /**
     * Values the store keeps about itself, with their defaults.
     */
    public enum InternalConfigEnum implements ConfigItem {
        IS_AUTH_CONFIG(false),
        UNAUTHENTICATED_USERID(null),
        GLIMPSE_USERID(null),
        AUTH_ACCOUNT_ID(""),
        LAST_BASE_SYNC_ETAG(""),
        LAST_AUTH_SYNC_ETAG(""),
        LAST_BASE_SYNC_TIME(0L),
        LAST_AUTH_SYNC_TIME(0L),
        LAST_MUSE_STAGE_BEFORE_AUTH_SYNC(null);

        private final Object value;

        InternalConfigEnum(Object value) {
            this.value = value;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Object getValue() {
            return value;
        }
    }

    private static final String PREFS_INTERNAL = "ClientConfig";
    private static final String PREFS_BASE = "ClientConfig.base";
    private static final String PREFS_AUTH = "ClientConfig.auth";

    private static final ClientConfig INSTANCE = new ClientConfig();

    private SharedPreferences internalPrefs;
    private SharedPreferences basePrefs;
    private SharedPreferences authPrefs;
    // In-memory copies of what is stored; the two sets are replaced whole on each change.
    private final Map<String, Object> internalValues = new HashMap<>();
    private volatile Map<String, ?> baseItems = Collections.emptyMap();
    private volatile Map<String, ?> authItems = Collections.emptyMap();
    private volatile boolean isAuthenticated = false;
    // True after a save changed the stage: the save that follows (the sync for the new stage) keeps
    // the stage recorded before the change.
    private boolean keepStageBeforeChange = false;

    private ClientConfig() {
    }

    public static ClientConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the stored configs and schedules the periodic sync with the server.
     */
    public void initialize(Context context) {
        synchronized (this) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            internalPrefs = appContext.getSharedPreferences(PREFS_INTERNAL, Context.MODE_PRIVATE);
            basePrefs = appContext.getSharedPreferences(PREFS_BASE, Context.MODE_PRIVATE);
            authPrefs = appContext.getSharedPreferences(PREFS_AUTH, Context.MODE_PRIVATE);
            baseItems = new HashMap<>(basePrefs.getAll());
            authItems = new HashMap<>(authPrefs.getAll());
            internalValues.clear();
            internalValues.putAll(internalPrefs.getAll());
            isAuthenticated = (boolean) readInternal(InternalConfigEnum.IS_AUTH_CONFIG);
            keepStageBeforeChange = false;
            // Made and stored now if this installation has none yet.
            getUnauthenticatedUserId();
        }

        ClientConfigRetriever.createWorker();
    }

    public String getString(ClientConfigEnum item) {
        Object value = getEffectiveValue(item);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(ClientConfigEnum item) {
        return getNumber(item).intValue();
    }

    public long getLong(ClientConfigEnum item) {
        return getNumber(item).longValue();
    }

    public float getFloat(ClientConfigEnum item) {
        return getNumber(item).floatValue();
    }

    public boolean getBoolean(ClientConfigEnum item) {
        Boolean value = toBoolean(getEffectiveValue(item));
        if (value == null) {
            value = toBoolean(item.getValue());
        }
        return value != null && value;
    }

    /**
     * @return Every config by name with the value in effect: the defaults, overridden by the base
     * set, overridden by the authenticated set while it is in force. Items the server sends that
     * the app does not know are included.
     */
    public Map<String, Object> getAll() {
        Map<String, Object> all = new LinkedHashMap<>();
        for (ClientConfigEnum item : ClientConfigEnum.values()) {
            all.put(item.getName(), item.getValue());
        }
        all.putAll(baseItems);
        if (isAuthenticated) {
            all.putAll(authItems);
        }
        return all;
    }

    /**
     * Stores the items of a sync. A non-empty collection replaces the set it belongs to (the
     * authenticated one or the base one); an empty one (nothing changed on the server) keeps it.
     * The etag and the sync time are recorded either way; a missing etag is stored as none.
     */
    public synchronized void saveServerConfigItems(Collection<ConfigItemObject> items, boolean isAuthenticated,
                                                   String accountId, String etag, long syncTime) {
        String stageBefore = getString(ClientConfigEnum.MUSE_STAGE);

        if (!items.isEmpty()) {
            Map<String, Object> newItems = new HashMap<>();
            for (ConfigItemObject item : items) {
                if (item.getName() != null && item.getValue() != null) {
                    newItems.put(item.getName(), item.getValue());
                }
            }
            SharedPreferences prefs = isAuthenticated ? authPrefs : basePrefs;
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit().clear();
                for (Map.Entry<String, Object> item : newItems.entrySet()) {
                    put(editor, item.getKey(), item.getValue());
                }
                editor.apply();
            }
            if (isAuthenticated) {
                authItems = newItems;
            } else {
                baseItems = newItems;
            }
        }

        String storedEtag = etag == null ? "" : etag;
        if (isAuthenticated) {
            writeInternal(InternalConfigEnum.LAST_AUTH_SYNC_ETAG, storedEtag);
            writeInternal(InternalConfigEnum.LAST_AUTH_SYNC_TIME, syncTime);
            writeInternal(InternalConfigEnum.AUTH_ACCOUNT_ID, accountId);
        } else {
            writeInternal(InternalConfigEnum.LAST_BASE_SYNC_ETAG, storedEtag);
            writeInternal(InternalConfigEnum.LAST_BASE_SYNC_TIME, syncTime);
        }
        this.isAuthenticated = isAuthenticated;
        writeInternal(InternalConfigEnum.IS_AUTH_CONFIG, isAuthenticated);

        String stageAfter = getString(ClientConfigEnum.MUSE_STAGE);
        if (!stageAfter.equals(stageBefore)) {
            writeInternal(InternalConfigEnum.LAST_MUSE_STAGE_BEFORE_AUTH_SYNC, stageBefore);
            keepStageBeforeChange = true;
        } else if (keepStageBeforeChange) {
            keepStageBeforeChange = false;
        } else {
            writeInternal(InternalConfigEnum.LAST_MUSE_STAGE_BEFORE_AUTH_SYNC, stageAfter);
        }
    }

    public boolean getIsAuthenticated() {
        return isAuthenticated;
    }

    public synchronized String getLastBaseSyncEtag() {
        return (String) readInternal(InternalConfigEnum.LAST_BASE_SYNC_ETAG);
    }

    public synchronized String getLastAuthSyncEtag() {
        return (String) readInternal(InternalConfigEnum.LAST_AUTH_SYNC_ETAG);
    }

    public synchronized long getLastBaseSyncTime() {
        return (long) readInternal(InternalConfigEnum.LAST_BASE_SYNC_TIME);
    }

    public synchronized long getLastAuthSyncTime() {
        return (long) readInternal(InternalConfigEnum.LAST_AUTH_SYNC_TIME);
    }

    /**
     * @return The stage in force before the latest login event or save; after a save that changed
     * the stage, the stage before that change, kept through the save that follows it (the sync for
     * the new stage). The current stage when none was recorded.
     */
    public synchronized String getLastMuseStageBeforeAuthSync() {
        Object stage = readInternal(InternalConfigEnum.LAST_MUSE_STAGE_BEFORE_AUTH_SYNC);
        return stage != null ? (String) stage : getString(ClientConfigEnum.MUSE_STAGE);
    }

    /**
     * Called on login and logout: records the current stage, drops the authenticated configs on
     * logout, then syncs the configs once for the new state.
     */
    public void updateConfigStoreOnLoginEvent(boolean loggedIn) {
        synchronized (this) {
            writeInternal(InternalConfigEnum.LAST_MUSE_STAGE_BEFORE_AUTH_SYNC, getString(ClientConfigEnum.MUSE_STAGE));
            keepStageBeforeChange = false;
            if (!loggedIn) {
                authItems = Collections.emptyMap();
                if (authPrefs != null) {
                    authPrefs.edit().clear().apply();
                }
                isAuthenticated = false;
                writeInternal(InternalConfigEnum.IS_AUTH_CONFIG, false);
                writeInternal(InternalConfigEnum.LAST_AUTH_SYNC_ETAG, null);
                writeInternal(InternalConfigEnum.LAST_AUTH_SYNC_TIME, null);
                writeInternal(InternalConfigEnum.AUTH_ACCOUNT_ID, null);
            }
        }

        ClientConfigOneTimeRetriever.createWorker(loggedIn);
    }

    /**
     * @return A random id made once for this installation.
     */
    public synchronized String getUnauthenticatedUserId() {
        Object userId = readInternal(InternalConfigEnum.UNAUTHENTICATED_USERID);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            writeInternal(InternalConfigEnum.UNAUTHENTICATED_USERID, userId);
        }
        return (String) userId;
    }

    public synchronized String getGlimpseUserId() {
        return (String) readInternal(InternalConfigEnum.GLIMPSE_USERID);
    }

    public synchronized void setGlimpseUserId(String glimpseUserId) {
        writeInternal(InternalConfigEnum.GLIMPSE_USERID, glimpseUserId);
    }

    private Object getEffectiveValue(ClientConfigEnum item) {
        if (isAuthenticated) {
            Object value = authItems.get(item.getName());
            if (value != null) {
                return value;
            }
        }
        Object value = baseItems.get(item.getName());
        return value != null ? value : item.getValue();
    }

    // A value the server sent in another type is converted; one that does not convert gives the default.
    private Number getNumber(ClientConfigEnum item) {
        Number number = toNumber(getEffectiveValue(item));
        if (number == null) {
            number = toNumber(item.getValue());
        }
        return number != null ? number : 0;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return Boolean.parseBoolean(text);
            }
        }
        return null;
    }

    private Object readInternal(InternalConfigEnum item) {
        Object value = internalValues.get(item.getName());
        return value != null ? value : item.getValue();
    }

    // Kept in memory, and stored once initialize has given the store its preferences.
    private void writeInternal(InternalConfigEnum item, Object value) {
        if (value == null) {
            internalValues.remove(item.getName());
        } else {
            internalValues.put(item.getName(), value);
        }
        if (internalPrefs != null) {
            SharedPreferences.Editor editor = internalPrefs.edit();
            if (value == null) {
                editor.remove(item.getName());
            } else {
                put(editor, item.getName(), value);
            }
            editor.apply();
        }
    }

    // Stores a value under the kind of the value itself.
    private static void put(SharedPreferences.Editor editor, String name, Object value) {
        if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else {
            editor.putString(name, String.valueOf(value));
        }
    }
}
