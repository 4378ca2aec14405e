// Stand-in for the sibling module's HisEvent, written from this project's calls: one change event of the
// history model (a wtbs_hisevent row): its id, the entity it changed and when it was made.
package kd.wtc.wtbs.common.model.his;

import java.util.Date;

public class HisEvent {

    private final Long eventId;

    private final String sourceEntity;

    private final Date createdTime;

    public HisEvent(Long eventId, String sourceEntity, Date createdTime) {
        this.eventId = eventId;
        this.sourceEntity = sourceEntity;
        this.createdTime = createdTime;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getSourceEntity() {
        return sourceEntity;
    }

    public Date getCreatedTime() {
        return createdTime;
    }
}
