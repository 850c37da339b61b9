/*
 * Adds a FlowEvent builder on top of LogQueue. addEvent stamps each entry with its name, its data
 * and the current epoch milliseconds, queues it, and returns this so calls can be chained.
 */
package app.logging;

import device.telemetry.FlowEvent;

public abstract class EventLogQueue extends LogQueue<FlowEvent> {
    public EventLogQueue addEvent(String eventName, String eventData) {
        FlowEvent eventEntry = new FlowEvent();
        eventEntry.Event = eventName;
        eventEntry.Data = eventData;
        eventEntry.Epoch = System.currentTimeMillis();

        super.add(eventEntry);

        return this;
    }
}
