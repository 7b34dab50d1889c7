/*
 * Turns each generic data object the DataProcessor yields into an EventsDataObject, which parses
 * the event's JSON payload on creation.
 */
package com.pelrivo.android.paloma.library.events.data;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;

public class EventsProcessor extends DataProcessor<EventsDataObject> {

    @Override
    public EventsDataObject createSpecificBDO(BaseDataObject baseDataObject) {
        return new EventsDataObject(baseDataObject);
    }
}
