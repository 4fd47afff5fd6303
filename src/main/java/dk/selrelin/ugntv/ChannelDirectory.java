/*
 * Downloads, size-limits and validates a JSON channel catalogue and turns it into Channel records.
 * download asks for a fresh copy and accepts only a direct HTTP 200 reply, then hands the body to
 * read, which caps it at 64 KiB. parse checks the format version, the channel count and every
 * entry, rejecting the whole list on the first bad one. validUrl is the shared address check that
 * parse and callers elsewhere use. Every method is static and no state is kept between calls.
 */
package dk.selrelin.ugntv;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChannelDirectory {
    static final class Channel {
        final String group;
        final String name;
        final String url;
        /**
         * The two-argument form leaves group empty. parse rejects empty groups, so only channels
         * built directly by callers have one.
         */
        Channel(String name, String url) { this("", name, url); }
        Channel(String group, String name, String url) { this.group = group; this.name = name; this.url = url; }
    }

    private static final String CATALOG_URL = "https://tvkatalog.example/mediepartisanTV/channels.json";
    private static final int MAX_BYTES = 64 * 1024;
    private ChannelDirectory() {}

    static String download() throws IOException {
        // Tidsstempel i forespørgslen gør hver hentning unik.
        HttpURLConnection connection = (HttpURLConnection) new URL(CATALOG_URL + "?t=" + System.currentTimeMillis()).openConnection();
        connection.setConnectTimeout(5000); connection.setReadTimeout(5000);
        connection.setUseCaches(false);
        // Redirects are not followed, so a 3xx reply fails the 200 check below instead of being
        // fetched from elsewhere.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "application/json");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("Kanallisten svarede ikke med HTTP 200");
            try (InputStream input = connection.getInputStream()) { return read(input); }
        } finally { connection.disconnect(); }
    }

    static String read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(); byte[] buffer = new byte[4096]; int count;
        while ((count = input.read(buffer)) != -1) {
            // The check runs before writing, so the buffer never exceeds MAX_BYTES. With 63 KiB
            // (64512 bytes) already held, a 4096-byte chunk would make 68608, which is over 65536,
            // so the read fails.
            if (bytes.size() + count > MAX_BYTES) throw new IOException("Kanallisten er for stor");
            bytes.write(buffer, 0, count);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    static List<Channel> parse(String text) throws JSONException {
        JSONObject root = new JSONObject(text);
        if (root.getInt("version") != 1) throw new JSONException("Ukendt kanalformat");
        JSONArray items = root.getJSONArray("channels");
        // The list must hold between 1 and 200 entries. An empty array is refused, so a successful
        // parse never yields an empty list.
        if (items.length() == 0 || items.length() > 200) throw new JSONException("Ugyldigt antal kanaler");
        List<Channel> parsed = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String group = item.getString("group").trim();
            String name = item.getString("name").trim(); String url = item.getString("url").trim();
            // Each field is trimmed before checking, so a blank or whitespace-only group or name
            // fails. One bad entry rejects the whole catalogue rather than being skipped.
            if (group.isEmpty() || name.isEmpty() || !validUrl(url)) throw new JSONException("Ugyldig kanal");
            parsed.add(new Channel(group, name, url));
        }
        return parsed;
    }

    static boolean validUrl(String value) {
        Uri uri = Uri.parse(value); String scheme = uri.getScheme();
        // Accepts only http or https addresses that have a non-empty host and no user-info part.
        // Any whitespace anywhere also fails, so an address with a space in its path is refused
        // even though Uri.parse accepts it.
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty() && uri.getUserInfo() == null && !value.matches(".*\\s.*");
    }
}
