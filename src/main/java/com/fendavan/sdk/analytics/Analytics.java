package com.fendavan.sdk.analytics;

import java.util.List;

/**
 * The body of POST {apiUrl}/events: one batch of events and the session they belong to.
 */
public class Analytics {

    public List<Event> events;
    public String applicationSessionUUID;
}
