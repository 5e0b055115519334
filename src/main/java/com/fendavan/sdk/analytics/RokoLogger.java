/*
 * Queues analytics events in memory, posts them in batches from one background thread, and fires
 * server-defined event actions as events arrive. start sets the context, a new Analytics payload,
 * the thread and the event store, then fetches the action list; sendEvents posts nothing until
 * that fetch has succeeded. addEvents appends to the shared pending list and wakes the thread
 * early once the list exceeds MAX_EVENTS_COUNT; otherwise the thread wakes every TRACKING_INTERVAL
 * milliseconds. A failed post other than a 4xx puts the events back at the head of the list, and
 * every failed post writes the payload to the store.
 */
package com.fendavan.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.ResponseEventActions.EventAction;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.instabot.Instabot;
import com.fendavan.sdk.push.inapp.InAppActivity;
import com.fendavan.sdk.push.inapp.InAppType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RokoLogger {

    private static final String TAG = "RokoLogger";

    private static final String KEY_PENDING_EVENTS = "_pending_events";

    private static Context mContext;

    public static long TRACKING_INTERVAL = 5000L;
    /**
     * addEvents wakes the sender once the queue holds more than this many events: with 50, the
     * 51st event does it.
     */
    public static int MAX_EVENTS_COUNT = 50;

    private static Analytics analytics;

    private static EventsStore eventsStore;

    /**
     * Events waiting to be sent; the list is its own lock, and failed batches go back in at index
     * 0 so they stay ahead of newer events.
     */
    private static final List<Event> pendingEvents = new ArrayList<Event>();
    /**
     * Set only by a successful action-list fetch; before that, sendEvents does nothing and events
     * just accumulate.
     */
    private static boolean sendEventActions = false;

    private static Thread bgThread;
    private static final Object mMutex = new Object();

    private static Runnable loggerTask = new Runnable() {
        @Override
        public void run() {
            // Sends first, then waits up to TRACKING_INTERVAL or until notified; an interrupt is
            // printed and the loop goes on, so the thread never ends.
            while (true) {
                sendEvents();
                synchronized (mMutex) {
                    try {
                        mMutex.wait(TRACKING_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public static void addEvents(Event... events) {
        if (events != null) {
            addEvents(Arrays.asList(events));
        }
    }

    public static void addEvents(Collection<Event> events) {
        if (events != null) {
            synchronized (pendingEvents) {
                pendingEvents.addAll(events);
                checkEventActions(events);
                if (pendingEvents.size() > MAX_EVENTS_COUNT) {
                    synchronized (mMutex) {
                        mMutex.notify(); //send in background now
                    }
                }
            }
        }
    }

    /**
     * For every pair of an event and a stored action with the same name whose window contains now,
     * a conversation action opens the chat by its object id, and any other action shows its
     * notification or promo. One event can fire several actions.
     */
    private static void checkEventActions(Collection<Event> events) {
        if (events != null) {
            List<EventAction> actionList = RokoMobi.getSettings().eventActionList;
            for (Event event : events) {
                for (EventAction action : actionList) {
                    if (action.eventName.equals(event.name) && action.isTimeInRange()) {
                        if (action.conversation != null) {
                            new Instabot().show(String.valueOf(action.conversation.objectId));
                        } else {
                            showEventAction(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops, in place, events with an empty name and, from the events that remain, properties
     * whose key is empty or over 256 characters; a 256-character key stays, and null properties
     * are left alone.
     */
    private static void filterInvalidEvents(Collection<Event> events) {
        Iterator<Event> eventIterator = events.iterator();
        while (eventIterator.hasNext()) {
            Event event = eventIterator.next();
            if (TextUtils.isEmpty(event.name)) {
                eventIterator.remove();
                continue;
            }
            if (event.properties != null) {
                Iterator<Map.Entry<String, Object>> propertyIterator = event.properties.entrySet().iterator();
                while (propertyIterator.hasNext()) {
                    Map.Entry<String, Object> propertyItem = propertyIterator.next();
                    if (TextUtils.isEmpty(propertyItem.getKey()) || (propertyItem.getKey().length() > 256)) {
                        propertyIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Filters the queue, moves all of it into the shared analytics payload, stamps the session id
     * and posts the JSON to apiUrl + /events. The post runs on its own thread, so this returns
     * before the reply.
     */
    private static void sendEvents() {
        if (sendEventActions) {
            synchronized (pendingEvents) { // skip invalid events
                filterInvalidEvents(pendingEvents);
            }
            if (pendingEvents.size() != 0) {
                synchronized (pendingEvents) {
                    List<Event> events = new ArrayList<Event>(pendingEvents);
                    pendingEvents.clear();
                    analytics.events = events;
                }
                analytics.applicationSessionUUID = RokoMobi.getSettings().getSessionId();
                String url = RokoMobi.getSettings().apiUrl + "/events";
                RokoHttp.POST(url, new HashMap<String, String>(), new Gson().toJson(analytics), new ResponseCallback() {
                            @Override
                            public void success(Response response) {
                                // Only code 200 clears the payload's events; success also fires
                                // for other 2xx codes, which leave the events in place.
                                if (response.code == 200) {
                                    String json = new Gson().toJson(analytics);
                                    Log.i(TAG, "Sent events\n" + json);
                                    analytics.events.clear();
                                }
                            }

                            @Override
                            public void failure(Response response) {
                                Log.e(TAG, "Error " + response.code + " " + response.body);
                                // A 4xx drops the batch; 5xx replies and connection failures (code
                                // -1) put its events back at the front of the queue for the next
                                // cycle.
                                if ((response.code >= 400) && (response.code < 500)) {
                                    analytics.events.clear();
                                }
                                synchronized (pendingEvents) {
                                    pendingEvents.addAll(0, analytics.events);
                                }
                                cache();
                            }
                        }
                );
            }
        }
    }

    private static void cache() {
        eventsStore.clearKey(KEY_PENDING_EVENTS);
        eventsStore.addEntry(KEY_PENDING_EVENTS, new Gson().toJson(analytics));
    }

    /**
     * Must run before any send, because it creates the payload and the store that the send path
     * uses. Later calls replace both and refetch actions but start no second thread.
     */
    public static void start(Context context) {
        mContext = context;
        analytics = new Analytics();
        if (bgThread == null) {
            bgThread = new Thread(loggerTask);
            bgThread.start();
        }
        eventsStore = new EventsStore(mContext);
        updateEventActions();
    }

    /**
     * Fetches actions for the current session, keeps those whose window contains now, and refills
     * the shared settings list in place before enabling sending. A failed fetch changes nothing.
     */
    public static void updateEventActions() {
        String url = String.format("%s/eventactions/?applicationSessionUUID=%s"
                , RokoMobi.getSettings().apiUrl, RokoMobi.getSettings().getSessionId());
        RokoHttp.GET(url, null, new ResponseCallback() {
            @Override
            public void success(Response response) {
                ResponseEventActions resp = new Gson().fromJson(response.body, ResponseEventActions.class);
                Log.d(TAG, "updateEventActions:\n" + response.body);
                List<EventAction> actionList = RokoMobi.getSettings().eventActionList;
                actionList.clear();
                for (EventAction action : resp.data) {
                    if (action.isTimeInRange()) {
                        actionList.add(action);
                    }
                }
                RokoMobi.getSettings().eventActionList = actionList;
                sendEventActions = true;
            }

            @Override
            public void failure(Response response) {
                Log.w(TAG, "Failure [code: " + response.code + "] " + response.body);
            }
        });
    }

    /**
     * Fetches the notification by the id of the action's notification, or of its promo campaign
     * when the notification is null, then opens its overlay as an overlay or promo screen. No
     * overlay means nothing is shown; errors while showing are only logged.
     */
    private static void showEventAction(final EventAction action) {
        long objectId = action.notification == null ? action.promoCampaign.objectId : action.notification.objectId;
        String url = String.format(Locale.getDefault(), "%s/notifications/%d"
                , RokoMobi.getSettings().apiUrl
                , objectId);
        RokoHttp.GET(url, new ResponseCallback() {
            @Override
            public void success(Response response) {
                final ResponseNotification resp = new Gson().fromJson(response.body, ResponseNotification.class);
                Log.d(TAG, "showEventAction\n" + response.body);
                try {
                    if (resp.data.overlay != null) {
                        if (action.notification != null) {
                            InAppActivity.show(mContext
                                    , String.valueOf(resp.data.overlay.objectId)
                                    , InAppType.TYPE_OVERLAY);
                        } else {
                            InAppActivity.show(mContext
                                    , String.valueOf(resp.data.overlay.objectId)
                                    , InAppType.TYPE_PROMO);
                        }
                    }
                } catch (Exception e) {
                    Log.e("showEventAction", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void failure(Response response) {
                Log.w(TAG, "Failure [code: " + response.code + "] " + response.body);
            }
        });
    }

}
