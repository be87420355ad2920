// Stand-in for the video feed host that the code names: GData v2 JSON feeds of the playlists, the
// uploads and each playlist's videos, computed from stubs/data/feed.tsv. It honours start-index,
// max-results, time=today and the updated filter in fields; an unparsable date is refused.
package com.beldario.metro.stubs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class Feed {
    private static final Pattern UPDATED = Pattern.compile("entry\\[xs:dateTime\\(updated\\) >= xs:dateTime\\('([^']*)'\\)\\]");
    private static final Pattern PATH = Pattern.compile("/feeds/api/(?:users/[^/]+/(playlists|uploads)|playlists/([^/]+))");

    static String answer(String path, Map<String, String> query, Date now) throws Exception {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) {
            throw new IllegalArgumentException("no feed at " + path);
        }
        SimpleDateFormat utc = new SimpleDateFormat(StandIns.TIME);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        utc.setLenient(false);
        Date since = null;
        Matcher filter = UPDATED.matcher(query.getOrDefault("fields", ""));
        if (filter.find()) {
            since = utc.parse(filter.group(1));
        }
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (String[] row : StandIns.rows("feed.tsv")) {
            JSONObject entry;
            Date updated;
            if (row[0].equals("P") && "playlists".equals(m.group(1))) {
                updated = utc.parse(row[3]);
                entry = new JSONObject().put("title", text(row[2])).put("summary", text(row[4]))
                        .put("published", text(row[3])).put("yt$playlistId", text(row[1])).put("media$group", new JSONObject()
                                .put("media$thumbnail", thumbnails(row[1])).put("media$content", new JSONArray()
                                        .put(new JSONObject().put("url", "https://www.youtube.com/p/" + row[1] + "?version=3&f=playlists"))));
            } else if (row[0].equals("V") && (m.group(1) == null ? row[2].equals(m.group(2)) : "uploads".equals(m.group(1)))) {
                updated = new Date(now.getTime() - Long.parseLong(row[4]) * 60000);
                if ("today".equals(query.get("time")) && now.getTime() - updated.getTime() > 86400000L) {
                    continue;
                }
                entry = new JSONObject().put("id", text("tag:youtube.com,2008:video:" + row[1])).put("title", text(row[3]))
                        .put("published", text(utc.format(updated))).put("gd$rating", new JSONObject().put("average", Double.parseDouble(row[5])))
                        .put("media$group", new JSONObject().put("media$thumbnail", thumbnails(row[1]))
                                .put("media$description", text(row[3] + " from " + row[2]))
                                .put("media$content", new JSONArray()
                                        .put(new JSONObject().put("url", "https://www.youtube.com/v/" + row[1] + "?version=3&f=playlists"))
                                        .put(new JSONObject().put("url", "http://localhost:" + StandIns.IMAGES_PORT + "/video/" + row[1] + ".3gp"))));
            } else {
                continue;
            }
            if (since == null || !updated.before(since)) {
                entries.add(entry.put("updated", text(utc.format(updated))));
            }
        }
        Collections.sort(entries, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optJSONObject("updated").optString("$t").compareTo(a.optJSONObject("updated").optString("$t"));
            }
        });
        int start = Integer.parseInt(query.getOrDefault("start-index", "1"));
        int max = Integer.parseInt(query.getOrDefault("max-results", "25"));
        JSONObject feed = new JSONObject().put("openSearch$totalResults", new JSONObject().put("$t", entries.size()))
                .put("openSearch$startIndex", new JSONObject().put("$t", start))
                .put("openSearch$itemsPerPage", new JSONObject().put("$t", max));
        if (start <= entries.size()) {
            feed.put("entry", new JSONArray(entries.subList(start - 1, Math.min(entries.size(), start - 1 + max))));
        }
        return new JSONObject().put("feed", feed).toString();
    }

    private static JSONObject text(String value) throws Exception {
        return new JSONObject().put("$t", value);
    }

    private static JSONArray thumbnails(String id) throws Exception {
        return new JSONArray().put(new JSONObject().put("url", StandIns.image(id + "-default")))
                .put(new JSONObject().put("url", StandIns.image(id + "-hq")));
    }
}
