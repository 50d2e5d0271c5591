// Stand-in for the vendor statistics SDK: keeps each event it is given in memory, in order, with
// its tag and values, where the statistics service would upload them.
package com.oplus.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusTrack {
    /** One recorded event. */
    public static final class Event {
        public final String tag;
        public final String eventId;
        public final Map<String, String> values;

        Event(String tag, String eventId, Map<String, String> values) {
            this.tag = tag;
            this.eventId = eventId;
            this.values = values == null ? Collections.emptyMap() : new HashMap<>(values);
        }
    }

    private static final List<Event> sEvents = new ArrayList<>();
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean onCommon(Context context, String tag, String eventId, Map<String, String> values) {
        if (context == null || eventId == null) {
            return false;
        }
        synchronized (sEvents) {
            sEvents.add(new Event(tag, eventId, values));
        }
        return true;
    }

    /** The events recorded so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }
}
