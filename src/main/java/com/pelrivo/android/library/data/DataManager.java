package com.pelrivo.android.library.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.library.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the app's data records in a local SQLite table and brings them up to date from the data
 * server.
 * <p>
 * The asset config file names the data types (typ) that are fetched, the views and the processors
 * (see assets/data_config.properties). Reads answer synchronously from the database. While updates
 * run, every data type is fetched again every "refresh" seconds as
 * {@code <data url>?typ=<typ>&subtyp=<subtyp>&ver=<last stored version>}; the server answers with
 * the changes since that version:
 * {@code {"typ", "subtyp", "ver", "minver", "eof", "del": [id...], "data": [{"i", "v", "s", "k1".."k4", "i1", "d"}...]}}.
 * A stored version below "minver" drops the stored records of that type first, and "eof": 0 asks
 * for the next page. After each fetch the listeners of that data key are told the state.
 * <p>
 * A data key is a typ, or "typ_subtyp" for a typ whose subtyps are the "k1" values of another typ
 * (e.g. "podcast_morning").
 */
public class DataManager {
	private static final String TAG = DataManager.class.getSimpleName();

	/**
	 * Told of each update pass of the data keys it is registered for. The call comes from the
	 * update thread.
	 */
	public interface IDataListener<T extends BaseDataObject> {
		void onDataRefresh(String dataKey, DataContainer<T> data);
	}

	private static final String DB_NAME = "data.db";
	private static final String TABLE = "data";
	private static final String VERSION_TABLE = "version";
	/** record columns that local objects fill from their values, too */
	private static final String[] VALUE_COLUMNS = {"sort", "k1", "k2", "k3", "k4", "i1", "data"};
	/** holds the whole values map of a locally inserted object */
	private static final String LOCAL_VALUES = "vals";
	private static final String DEFAULT_PARAMS = "typ={DATATYP}&subtyp={DATASUBTYP}&ver={ver}";
	private static final long DEFAULT_REFRESH = 60L;

	private final Properties config = new Properties();
	private final SQLiteOpenHelper dbHelper;
	private final OkHttpClient httpClient = new OkHttpClient();
	private final Map<String, DataProcessor<?>> processors = new HashMap<String, DataProcessor<?>>();
	/** data key -> listener -> whether it still waits for its first delivery */
	private final Map<String, Map<IDataListener<?>, Boolean>> listeners = new HashMap<String, Map<IDataListener<?>, Boolean>>();
	private volatile String dataUrl = null;
	private ScheduledExecutorService updater = null;

	/**
	 * Reads the config file from the assets and opens the database; no request is made here.
	 */
	public DataManager(Context context, String configAssetName) {
		try (InputStream in = context.getAssets().open(configAssetName)) {
			config.load(in);
		} catch (IOException e) {
			Log.w(TAG, "can't read data config " + configAssetName, e);
		}
		dataUrl = config.getProperty("url");
		dbHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (typ TEXT NOT NULL, subtyp TEXT NOT NULL DEFAULT '', did TEXT NOT NULL,"
						+ " ver INTEGER, sort INTEGER, k1 TEXT, k2 TEXT, k3 TEXT, k4 TEXT, i1 INTEGER, data TEXT, "
						+ LOCAL_VALUES + " TEXT, PRIMARY KEY (typ, subtyp, did))");
				db.execSQL("CREATE TABLE " + VERSION_TABLE + " (typ TEXT NOT NULL, subtyp TEXT NOT NULL, ver INTEGER,"
						+ " PRIMARY KEY (typ, subtyp))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Sets the data server's URL that the requests' parameters are added to. A non-empty value of
	 * the "config" record named by "url.config" in the config file takes its place.
	 */
	public void setDataUrl(String url) {
		dataUrl = url;
	}

	/**
	 * @return all records of the data key, by "sort"; never null
	 */
	public <T extends BaseDataObject> DataContainer<T> getData(String dataKey, Class<T> dataClass) {
		return getData(dataKey, dataKey, null, dataClass);
	}

	/**
	 * The view equal to the data key gives all its records. A view named in the config file
	 * ("view.&lt;view&gt;=&lt;typ&gt;") gives all records of that typ. Any other view selects
	 * the records of the data key whose "k1" is the view.
	 *
	 * @param params accepted for the callers' form; the views take none
	 * @return the records by "sort"; never null
	 */
	public <T extends BaseDataObject> DataContainer<T> getData(String dataKey, String viewKey, Object params, Class<T> dataClass) {
		String viewTyp = config.getProperty("view." + viewKey);
		String[] typAndSubtyp = typAndSubtyp(viewTyp != null ? viewTyp : dataKey);
		List<String> args = new ArrayList<String>();
		args.add(typAndSubtyp[0]);
		String where = "typ = ?";
		if (typAndSubtyp[1] != null) {
			where += " AND subtyp = ?";
			args.add(typAndSubtyp[1]);
		}
		if (viewTyp == null && viewKey != null && !viewKey.equals(dataKey)) {
			where += " AND k1 = ?";
			args.add(viewKey);
		}
		String sql = "SELECT * FROM " + TABLE + " WHERE " + where + " ORDER BY sort, did";
		return new DataContainer<T>(DataContainer.DataState.UNCHANGED,
				build(query(sql, args.toArray(new String[0])), dataClass, typAndSubtyp[0]));
	}

	/**
	 * @return the first record of the view, or null
	 */
	public <T extends BaseDataObject> T getSingleData(String dataKey, String viewKey, Object params, Class<T> dataClass) {
		DataContainer<T> data = getData(dataKey, viewKey, params, dataClass);
		return data.isEmpty() ? null : data.get(0);
	}

	/**
	 * Runs the given SQL on the records' table "data" of the data source (there is one, "db").
	 */
	public <T extends BaseDataObject> List<T> getDataByRawQuery(String dataSource, String sql, Class<T> dataClass, String... args) {
		return build(query(sql, args), dataClass, null);
	}

	/**
	 * Stores the object under the data key, replacing the one with the same id. Its whole values
	 * map is kept, so that the object's (BaseDataObject) constructor rebuilds it.
	 */
	public void insertData(String dataKey, BaseDataObject data) {
		String[] typAndSubtyp = typAndSubtyp(dataKey);
		ContentValues row = new ContentValues();
		row.put("typ", typAndSubtyp[0]);
		row.put("subtyp", StringUtils.defaultString(typAndSubtyp[1]));
		row.put("did", data.getId());
		for (String column : VALUE_COLUMNS) {
			if (data.getValue(column) != null) {
				row.put(column, data.getValue(column));
			}
		}
		row.put(LOCAL_VALUES, new JSONObject(data.getValues()).toString());
		if (dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
			Log.w(TAG, "can't store " + data + " under " + dataKey);
		}
	}

	/**
	 * Removes the object with the same id from the data key.
	 */
	public void deleteData(String dataKey, BaseDataObject data) {
		String[] typAndSubtyp = typAndSubtyp(dataKey);
		dbHelper.getWritableDatabase().delete(TABLE, "typ = ? AND subtyp = ? AND did = ?",
				new String[]{typAndSubtyp[0], StringUtils.defaultString(typAndSubtyp[1]), data.getId()});
	}

	/**
	 * @param deliverCurrent true: the next update pass tells the listener NEW, whatever changed, so
	 *                       that it shows the stored data
	 */
	public void registerForData(IDataListener<?> listener, String dataKey, boolean deliverCurrent) {
		synchronized (listeners) {
			if (!listeners.containsKey(dataKey)) {
				listeners.put(dataKey, new LinkedHashMap<IDataListener<?>, Boolean>());
			}
			listeners.get(dataKey).put(listener, deliverCurrent);
		}
	}

	public void unregisterForData(IDataListener<?> listener, String dataKey) {
		synchronized (listeners) {
			if (listeners.containsKey(dataKey)) {
				listeners.get(dataKey).remove(listener);
			}
		}
	}

	/**
	 * Starts the update passes on a background thread: the first at once, then every "refresh"
	 * seconds of the config file.
	 */
	public synchronized void startUpdates() {
		if (updater != null) {
			return;
		}
		long refresh = Long.parseLong(config.getProperty("refresh", Long.toString(DEFAULT_REFRESH)).trim());
		updater = Executors.newSingleThreadScheduledExecutor();
		updater.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					update();
				} catch (RuntimeException e) {
					// a failed pass must not end the schedule
					Log.w(TAG, "update pass failed", e);
				}
			}
		}, 0, refresh, TimeUnit.SECONDS);
	}

	public synchronized void stopUpdates() {
		if (updater != null) {
			updater.shutdownNow();
			updater = null;
		}
	}

	/**
	 * Stops the updates and closes the database and the HTTP connections.
	 */
	public void closeConnections() {
		stopUpdates();
		dbHelper.close();
		httpClient.connectionPool().evictAll();
	}

	/**
	 * One update pass: fetches every data type of "sources", each subtyp in turn, and tells the
	 * listeners of its data key.
	 */
	private void update() {
		for (String typ : StringUtils.split(config.getProperty("sources", ""), ", ")) {
			String subtypsTyp = config.getProperty(typ + ".subtyps");
			List<String> subtyps = new ArrayList<String>();
			if (subtypsTyp == null) {
				subtyps.add("");
			} else {
				for (BaseDataObject group : getData(subtypsTyp, BaseDataObject.class)) {
					if (StringUtils.isNotEmpty(group.getValue("k1"))) {
						subtyps.add(group.getValue("k1"));
					}
				}
			}
			for (String subtyp : subtyps) {
				DataContainer.DataState state;
				try {
					state = fetch(typ, subtyp) ? DataContainer.DataState.NEW : DataContainer.DataState.UNCHANGED;
				} catch (IOException | JSONException e) {
					Log.w(TAG, "can't update " + typ + " " + subtyp + ": " + e);
					state = DataContainer.DataState.ERROR;
				}
				notifyListeners(subtyp.isEmpty() ? typ : typ + "_" + subtyp, state);
			}
		}
	}

	/**
	 * Fetches the changes of one typ/subtyp since its stored version, page by page, and writes them.
	 *
	 * @return whether a record was added, changed or removed
	 */
	private boolean fetch(String typ, String subtyp) throws IOException, JSONException {
		boolean changed = false;
		long ver = storedVersion(typ, subtyp);
		while (true) {
			JSONObject response = new JSONObject(get(requestUrl(typ, subtyp, ver)));
			long newVer = response.optLong("ver", ver);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				if (ver < response.optLong("minver", 0)) {
					changed |= db.delete(TABLE, "typ = ? AND subtyp = ?", new String[]{typ, subtyp}) > 0;
				}
				JSONArray deleted = response.optJSONArray("del");
				for (int i = 0; deleted != null && i < deleted.length(); i++) {
					changed |= db.delete(TABLE, "typ = ? AND subtyp = ? AND did = ?",
							new String[]{typ, subtyp, deleted.getString(i)}) > 0;
				}
				JSONArray records = response.optJSONArray("data");
				for (int i = 0; records != null && i < records.length(); i++) {
					changed |= store(db, typ, subtyp, records.getJSONObject(i));
				}
				ContentValues version = new ContentValues();
				version.put("typ", typ);
				version.put("subtyp", subtyp);
				version.put("ver", newVer);
				db.insertWithOnConflict(VERSION_TABLE, null, version, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			if (response.optInt("eof", 1) != 0 || newVer <= ver) {
				return changed;
			}
			ver = newVer;
		}
	}

	/**
	 * Writes one server record unless the same version of it is stored.
	 *
	 * @return whether the record was new or changed
	 */
	private boolean store(SQLiteDatabase db, String typ, String subtyp, JSONObject record) throws JSONException {
		String did = record.getString("i");
		long ver = record.optLong("v", 0);
		try (Cursor stored = db.rawQuery("SELECT ver FROM " + TABLE + " WHERE typ = ? AND subtyp = ? AND did = ?",
				new String[]{typ, subtyp, did})) {
			if (stored.moveToFirst() && !stored.isNull(0) && stored.getLong(0) == ver) {
				return false;
			}
		}
		ContentValues row = new ContentValues();
		row.put("typ", typ);
		row.put("subtyp", subtyp);
		row.put("did", did);
		row.put("ver", ver);
		row.put("sort", text(record, "s"));
		row.put("k1", text(record, "k1"));
		row.put("k2", text(record, "k2"));
		row.put("k3", text(record, "k3"));
		row.put("k4", text(record, "k4"));
		row.put("i1", text(record, "i1"));
		row.put("data", record.has("d") ? text(record, "d") : text(record, "data"));
		db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
		return true;
	}

	private static String text(JSONObject record, String name) {
		return record.isNull(name) ? null : record.opt(name).toString();
	}

	private long storedVersion(String typ, String subtyp) {
		try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"SELECT ver FROM " + VERSION_TABLE + " WHERE typ = ? AND subtyp = ?", new String[]{typ, subtyp})) {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		}
	}

	/**
	 * The data URL (or the config record that overrides it) with the request parameters.
	 */
	private String requestUrl(String typ, String subtyp, long ver) throws IOException {
		String url = dataUrl;
		String overrideKey = config.getProperty("url.config");
		if (overrideKey != null) {
			ConfigDataObject override = getSingleData("config", overrideKey, null, ConfigDataObject.class);
			if (override != null && StringUtils.isNotEmpty(override.getValue("k2"))) {
				url = override.getValue("k2");
			}
		}
		if (StringUtils.isEmpty(url)) {
			throw new IOException("no data url");
		}
		String params = config.getProperty("params", DEFAULT_PARAMS)
				.replace("{DATATYP}", URLEncoder.encode(typ, "UTF-8"))
				.replace("{DATASUBTYP}", URLEncoder.encode(subtyp, "UTF-8"))
				.replace("{ver}", Long.toString(ver));
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + params;
		}
		return url + (url.contains("?") ? "&" : "?") + params;
	}

	private String get(String url) throws IOException {
		Request request = new Request.Builder().url(url).build();
		try (Response response = httpClient.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code() + " for " + url);
			}
			return response.body().string();
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void notifyListeners(String dataKey, DataContainer.DataState state) {
		Map<IDataListener<?>, Boolean> told = new LinkedHashMap<IDataListener<?>, Boolean>();
		synchronized (listeners) {
			Map<IDataListener<?>, Boolean> registered = listeners.get(dataKey);
			if (registered == null || registered.isEmpty()) {
				return;
			}
			told.putAll(registered);
			for (Map.Entry<IDataListener<?>, Boolean> entry : registered.entrySet()) {
				entry.setValue(false);
			}
		}
		List<BaseDataObject> data = getData(dataKey, BaseDataObject.class);
		for (Map.Entry<IDataListener<?>, Boolean> entry : told.entrySet()) {
			DataContainer.DataState delivered = entry.getValue() ? DataContainer.DataState.NEW : state;
			((IDataListener) entry.getKey()).onDataRefresh(dataKey, new DataContainer(delivered, data));
		}
	}

	/**
	 * Each row becomes a BaseDataObject with the row's columns as values (and, for a local object,
	 * its stored values), then the requested type: through the processor the config file names
	 * for the typ ("processor.&lt;typ&gt;"), else through the type's (BaseDataObject) constructor.
	 */
	@SuppressWarnings("unchecked")
	private <T extends BaseDataObject> List<T> build(List<BaseDataObject> rows, Class<T> dataClass, String typ) {
		DataProcessor<?> processor = (typ == null) ? null : processor(typ);
		List<T> result = new ArrayList<T>();
		for (BaseDataObject row : rows) {
			if (dataClass == BaseDataObject.class) {
				result.add((T) row);
				continue;
			}
			BaseDataObject built = (processor == null) ? null : processor.createSpecificBDO(row);
			if (dataClass.isInstance(built)) {
				result.add((T) built);
				continue;
			}
			try {
				result.add(dataClass.getConstructor(BaseDataObject.class).newInstance(row));
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("can't build " + dataClass.getName() + " from a record", e);
			}
		}
		return result;
	}

	private DataProcessor<?> processor(String typ) {
		synchronized (processors) {
			String className = config.getProperty("processor." + typ);
			if (className != null && !processors.containsKey(typ)) {
				try {
					processors.put(typ, (DataProcessor<?>) Class.forName(className).getConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					Log.w(TAG, "can't create processor " + className, e);
					processors.put(typ, null);
				}
			}
			return processors.get(typ);
		}
	}

	private List<BaseDataObject> query(String sql, String[] args) {
		List<BaseDataObject> rows = new ArrayList<BaseDataObject>();
		try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args)) {
			while (cursor.moveToNext()) {
				Map<String, String> values = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (!cursor.isNull(i)) {
						values.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				String local = values.remove(LOCAL_VALUES);
				if (local != null) {
					try {
						JSONObject stored = new JSONObject(local);
						for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
							String key = keys.next();
							values.put(key, stored.isNull(key) ? null : stored.getString(key));
						}
					} catch (JSONException e) {
						Log.w(TAG, "can't read stored values " + local);
					}
				}
				rows.add(new BaseDataObject(values.get("did"), null, null, values));
			}
		}
		return rows;
	}

	/**
	 * "podcast_morning" is typ "podcast", subtyp "morning" when the config file gives
	 * "podcast.subtyps"; a key of "sources" (such as "podcast_group") and any other key is a typ
	 * with no subtyp given (null).
	 */
	private String[] typAndSubtyp(String dataKey) {
		int split = ArrayUtils.contains(StringUtils.split(config.getProperty("sources", ""), ", "), dataKey) ? -1 : dataKey.indexOf('_');
		while (split > 0) {
			String typ = dataKey.substring(0, split);
			if (config.getProperty(typ + ".subtyps") != null) {
				return new String[]{typ, dataKey.substring(split + 1)};
			}
			split = dataKey.indexOf('_', split + 1);
		}
		return new String[]{dataKey, null};
	}
}
