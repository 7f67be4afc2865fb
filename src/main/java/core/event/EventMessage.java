package core.event;

import java.util.Map;

/**
 * EventBus event: an integer type and optional data.
 */
public class EventMessage {
    public int type;
    public Map<String, Object> data;

    public EventMessage(int type) {
        this.type = type;
    }

    public EventMessage(int type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
