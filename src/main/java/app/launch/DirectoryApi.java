package app.launch;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;

import core.net.ResponseCallback;
import frame.platform.core.net.ApiClient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Platform REST calls of search and the person chooser (with the user's token): POST &lt;platform url&gt;/&lt;method&gt;,
 * form field "params" = the JSON object below; the answer's "custom" goes to the callback. A person row is
 * {userguid, loginid, displayname, sequenceid, ouguid, ouname, title, mobile, telephoneoffice, telephonehome, email,
 * photourl}.
 * <ul>
 * <li>searchUser {keyword} → {userlist}; searchGroup {keyword} → {grouplist: [{groupid, groupname}]};
 * searchChatHistory {keyword} → {chatlist: [{id, name, type "1" person | "2" group, resultCount, lastMessageId,
 * lastUsername, lastMessage}]}; searchApplication {keyword} → {applicationlist: [{applicationguid, applicationname,
 * appkey, imgurl, added "0"|"1", ...}]}</li>
 * <li>getOuList {ouguid, "" = the top units} → {oulist: [{ouguid, ouname, usercount}]}: the sub-units;
 * getUserList {ouguid} → {userlist}: the unit's own people; getRootUserList {} → {userlist}: the people of the top
 * units</li>
 * <li>getContactInfo {userguid} → a person row; getSequenceIdList {userguids "a;b;"} → {infolist: [{userguid,
 * sequenceid}]}</li>
 * <li>getGroupList {} → {grouplist: [{groupid, groupname}], roomlist: [{roomid, roomname}]}: the user's chat groups and
 * rooms; getPublicGroupList {} → {grouplist}; getGroupUserList {groupid (or a roomid)} → {userlist}: the members</li>
 * </ul>
 */
public interface DirectoryApi {
    int PAGE_SIZE = 100;

    @FormUrlEncoded
    @POST("{method}")
    Observable<BaseData<JsonObject>> call(@Path("method") String method, @Field("params") String json);

    /**
     * Runs one call; a call that cannot be built fails with code -1.
     */
    static void request(String method, JsonObject params, ResponseCallback<? super JsonObject> callback) {
        DirectoryApi api = ApiClient.createService(SystemApiCall.getPlatformRestUrl(), DirectoryApi.class);
        SessionServiceImpl.call(api == null ? null : api.call(method, params.toString()), callback);
    }

    /**
     * The objects of the answer's array entry key as beans (an empty list when there is none).
     */
    static <T> List<T> list(JsonObject answer, String key, Class<T> type) {
        List<T> list = null;
        if (answer != null && answer.has(key) && answer.get(key).isJsonArray()) {
            list = new Gson().fromJson(answer.get(key), TypeToken.getParameterized(List.class, type).getType());
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The objects of the answer's array entry key as maps of texts (an empty list when there is none).
     */
    static List<Map<String, String>> rows(JsonObject answer, String key) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (answer != null && answer.has(key) && answer.get(key).isJsonArray()) {
            for (JsonElement e : answer.getAsJsonArray(key)) {
                Map<String, String> row = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                    JsonElement v = field.getValue();
                    row.put(field.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
