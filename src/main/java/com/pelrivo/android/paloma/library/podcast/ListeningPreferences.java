/*
 * Records how far each podcast item has been listened to, keyed by its integer id. Every access
 * goes through one process-wide Methods instance returned by with(). Each public operation loads
 * all stored entries as ListenItem objects, changes that list, and writes all four lists back
 * through saveAll. The update methods are upserts: they change one field of a stored item, or
 * append the given item whole when its id is new. All methods synchronize on the instance lock.
 */
package com.pelrivo.android.paloma.library.podcast;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pelrivo.android.paloma.library.podcast.dataHolder.ListenItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stores the listening state (id, played flag, position and duration) of podcast items
 * as parallel lists in the preferences.
 */

public class ListeningPreferences {

    private static final String TAG = ListeningPreferences.class.getSimpleName();
    /**
     * Each list key is this prefix plus one suffix, e.g. the ids live under
     * "LISTENING_INDICATOR_ITEM_ID".
     */
    private static final String _identifier = "LISTENING_INDICATOR";
    private static final String _id = "_ITEM_ID";
    private static final String _played = "_ITEM_PLAYED";
    private static final String _position = "_ITEM_POSITION";
    private static final String _duration = "_ITEM_DURATION";

    /**
     * Created lazily by the first with() call and kept for the process; contexts passed to later
     * calls are ignored.
     */
    private static Methods methods;

    /**
     * Synchronized on the class, so two first callers cannot create two instances.
     */
    public static synchronized Methods with(Context context) {
        if (methods == null) {
            methods = new Methods(context);
        }
        return methods;
    }

    public static class Methods {
        ZPreferences preferences;

        public Methods(Context context) {
            preferences = new ZPreferences(context);
        }

        /**
         * Index of the first entry with this id in a freshly loaded list, or -1 when the id is
         * absent or preferences is null. Callers apply the index to their own loaded copy; the two
         * copies match because both are read under the same lock.
         */
        private int findIndexForId(int id) {
            synchronized (lock) {
                if (preferences != null) {
                    List<ListenItem> list = loadList();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getId() == id) {
                            return i;
                        }
                    }
                } else {
                    Log.w(TAG, "findIndexForId: preferences is null");
                }
                return -1;
            }
        }

        /**
         * Builds one ListenItem per index, and the id list sets the count. Example: ids [7, 9]
         * with played [true] throws at index 1, so all four lists are replaced by empty ones.
         */
        private List<ListenItem> loadList() {
            synchronized (lock) {
                List<ListenItem> result = new ArrayList<>();
                if (preferences == null) {
                    Log.w(TAG, "can not load the list, 'preferences' is null");
                    return result;
                }
                try {
                    List<Integer> ids = preferences.getListInt(_identifier + _id);
                    List<Boolean> played = preferences.getListBoolean(_identifier + _played);
                    List<Integer> position = preferences.getListInt(_identifier + _position);
                    List<Integer> duration = preferences.getListInt(_identifier + _duration);
                    for (int i = 0; i < ids.size(); i++) {
                        ListenItem listenItem = new ListenItem();
                        listenItem.setId(ids.get(i));
                        listenItem.setPlayed(played.get(i));
                        listenItem.setPosition(position.get(i));
                        listenItem.setDuration(duration.get(i));
                        result.add(listenItem);
                    }
                } catch (Exception e) {
                    // stored lists are unreadable or inconsistent: reset them
                    result = new ArrayList<>();
                    saveAll(result);
                }
                return result;
            }
        }

        /**
         * Writes the four lists in the same item order, so index i keeps referring to one item; an
         * empty input stores four empty lists.
         */
        private void saveAll(List<ListenItem> list) {
            synchronized (lock) {
                if (preferences == null) {
                    Log.w(TAG, "can not save all, preferences is null");
                    return;
                }
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ids.add(i, list.get(i).getId());
                }
                preferences.putListInt(_identifier + _id, ids);
                List<Boolean> played = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    played.add(i, list.get(i).isPlayed());
                }
                preferences.putListBoolean(_identifier + _played, played);
                List<Integer> position = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    position.add(i, list.get(i).getPosition());
                }
                preferences.putListInt(_identifier + _position, position);
                List<Integer> duration = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    duration.add(i, list.get(i).getDuration());
                }
                preferences.putListInt(_identifier + _duration, duration);
            }
        }

        /**
         * Loads and counts every entry, giving 0 when preferences is null.
         */
        public int size() {
            synchronized (lock) {
                return loadList().size();
            }
        }

        /**
         * An existing id gets only its played flag changed, while a new id is appended with all
         * fields from the argument. E.g. a call for id 5 carrying position 30 stores that position
         * only if id 5 was not yet stored.
         */
        public void updatePlayed(ListenItem listenItem) {
            synchronized (lock) {
                if (preferences == null) {
                    Log.w(TAG, "can not update, preferences is null");
                    return;
                }
                List<ListenItem> all = loadList();
                int index = findIndexForId(listenItem.getId());
                if (index < 0) {
                    all.add(listenItem);
                } else {
                    all.get(index).setPlayed(listenItem.isPlayed());
                }
                saveAll(all);
            }
        }

        /**
         * Same upsert as updatePlayed, but an existing entry gets only its position changed.
         */
        public void updatePosition(ListenItem listenItem) {
            synchronized (lock) {
                if (preferences == null) {
                    Log.w(TAG, "can not update, preferences is null");
                    return;
                }
                List<ListenItem> all = loadList();
                int index = findIndexForId(listenItem.getId());
                if (index < 0) {
                    all.add(listenItem);
                } else {
                    all.get(index).setPosition(listenItem.getPosition());
                }
                saveAll(all);
            }
        }

        /**
         * Same upsert as updatePlayed, but an existing entry gets only its duration changed.
         */
        public void updateDuration(ListenItem listenItem) {
            synchronized (lock) {
                if (preferences == null) {
                    Log.w(TAG, "can not update, preferences is null");
                    return;
                }
                List<ListenItem> all = loadList();
                int index = findIndexForId(listenItem.getId());
                if (index < 0) {
                    all.add(listenItem);
                } else {
                    all.get(index).setDuration(listenItem.getDuration());
                }
                saveAll(all);
            }
        }

        /**
         * Returns a newly built object, so changing it alters nothing stored until it is passed to
         * an update method; returns null for an unknown id or null preferences.
         */
        @Nullable
        public ListenItem getItemById(int id) {
            synchronized (lock) {
                if (preferences == null) {
                    Log.w(TAG, "can not add, preferences is null");
                    return null;
                }
                Iterator<ListenItem> iterator = loadList().iterator();
                while (iterator.hasNext()) {
                    ListenItem listenItem = iterator.next();
                    if (listenItem.getId() == id) {
                        return listenItem;
                    }
                }
                return null;
            }
        }

        /**
         * Removes only the first entry with this id. It returns false when the id is absent, which
         * includes null preferences, since findIndexForId then gives -1.
         */
        public boolean delete(int id) {
            synchronized (lock) {
                int index = findIndexForId(id);
                if (index >= 0) {
                    List<ListenItem> list = loadList();
                    list.remove(index);
                    saveAll(list);
                    return true;
                }
                return false;
            }
        }

        /**
         * List.remove(Object) matches through ListenItem's equals, not by id comparison here; the
         * list is saved whether or not anything matched.
         */
        public void remove(ListenItem listenItem) {
            synchronized (lock) {
                if (preferences == null) {
                    Log.w(TAG, "can not remove, preferences is null");
                    return;
                }
                List<ListenItem> list = loadList();
                list.remove(listenItem);
                saveAll(list);
            }
        }

        /**
         * Monitor shared by all methods; Java monitors are reentrant, so public methods can call
         * loadList, findIndexForId and saveAll while holding it.
         */
        final Object lock = new Object();
    }
}
