/*
 * Reads a team announcement stored as a JSON array and turns its newest entry into a TeamSnapshot
 * tagged with the session id. getLatestAnnouncement is the public entry point and unwraps the
 * private parser's list. The keys it reads match those written by
 * TeamOperations.updateTeamAnnounce.
 */
package im.yixin.b.qiye.module.team.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.team.contact.TeamSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser for team announcements stored as a JSON array.
 */
public final class AnnouncementParser {

    private static List<TeamSnapshot> parseAnnouncements(String sessionId, String jsonString) {
        // Null or empty input returns null, which getLatestAnnouncement passes on as a null
        // snapshot.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        List<TeamSnapshot> result = new ArrayList<>();
        try {
            JSONArray jsonArray = JSONArray.parseArray(jsonString);
            // With three entries, last is 2 and only index 2 is read; an empty array gives -1, so
            // an empty list is returned.
            int last = jsonArray.size() - 1;

            // only the last entry of the array is used
            if (last >= 0) {
                JSONObject lastItem = jsonArray.getJSONObject(last);
                String id = lastItem.getString("id");
                String creator = lastItem.getString("creator");
                String title = lastItem.getString("title");
                long timeLong = lastItem.getLong("time");
                String content = lastItem.getString("content");

                TeamSnapshot snapshot = new TeamSnapshot(id, sessionId, creator, title, timeLong, content);
                result.add(snapshot);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static TeamSnapshot getLatestAnnouncement(String teamId, String extension) {
        List<TeamSnapshot> snapshots = parseAnnouncements(teamId, extension);
        if (snapshots == null || snapshots.isEmpty()) {
            return null;
        }

        return snapshots.get(0);
    }
}
