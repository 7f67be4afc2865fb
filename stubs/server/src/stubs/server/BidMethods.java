// Stand-in for the bid-opening business server (config ejs_bidopening-business-rest-url): the monitors of a bid section.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import stubs.server.PlatformServer.RestException;

/**
 * bidopeningapp/getMonitors over monitors.json (signed-in user, else HTTP 401). Error code 1005 missing field.
 */
final class BidMethods {
    private BidMethods() {
    }

    static void register(PlatformServer s) {
        JsonStore store = s.store;
        // {sectionGuid} -> the section's cameras [BJMMonitorBean], [] for a section without cameras
        s.register("bidopeningapp/getMonitors", r -> {
            StartMethods.userOf(store, r);
            String section = r.param("sectionGuid");
            if (section.isEmpty()) {
                throw new RestException(1005, "标段不能为空");
            }
            JsonElement all = store.get("monitors");
            JsonElement list = all == null ? null : all.getAsJsonObject().get(section);
            return list == null ? new JsonArray() : list;
        });
    }
}
