// Loopback stand-in for the music service's own HTTP servers, which can't be had: a small HTTP server on 127.0.0.1 that answers the requests the jobs make, computing each answer from the request and the small song list it holds. getConfig(..) gives the service's URL keys pointing at it; saved as the app's local config (where a downloaded server config lands), it points the app here.
package com.zaltatro.loopback;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ListenConfigKeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoopbackServer {

    /** The config keys of the service that this server answers, and the path each is served on. */
    private static final String[][] ROUTES = {
            {ListenConfigKeys.listenSearchmoduleUrlSong.value, "/search/song"},
            {ListenConfigKeys.listenSingermoduleUrlInfo.value, "/singer/info"},
            {AppConfigKeys.LISTEN_SINGERMODULE_URL_SIMILAR_AUTHOR.value, "/singer/similar"},
            {AppConfigKeys.LISTEN_LYRICMODULE_URL_SEARCH.value, "/lyric/search"},
            {AppConfigKeys.LISTEN_LYRICMODULE_URL_DOWNLOAD.value, "/lyric/download"},
            {ListenConfigKeys.listenStoragemoduleTrackerUrlV5.value, "/tracker/url"},
            {ListenConfigKeys.listenMediastoreUrlDefault.value, "/mediastore"},
    };

    /** The app id the config gives: the parsers read it as a number (CommonParams, DisplayUtils.getAppId). */
    private static final String APP_ID = "1000";

    /** The songs it holds: singer, song, album, album id, seconds, kbit/s. */
    private static final Object[][] SONGS = {
            {"Lin Qing", "Morning River", "Blue Hours", 1101, 215, 128},
            {"Lin Qing", "Paper Boats", "Blue Hours", 1101, 248, 128},
            {"Lin Qing", "Last Train Home", "Night Lines", 1102, 263, 320},
            {"The Harbour Lights", "Salt and Rain", "Low Tide", 1201, 231, 128},
            {"The Harbour Lights", "River Song", "Low Tide", 1201, 199, 128},
            {"Mei Su", "Lantern Street", "Lantern Street", 1301, 287, 320},
            {"Mei Su", "Autumn Letter", "Lantern Street", 1301, 242, 128},
    };

    /** The timed lines it keeps for some of those songs: song, then "m:ss.cc text" a line; the others have no lyric. */
    private static final String[][] LYRICS = {
            {"Morning River", "0:00.50 Light comes down the morning river", "0:04.00 Boats wake along the shore",
                    "0:08.00 I follow where the water goes"},
            {"Salt and Rain", "0:01.00 Salt on the window", "0:05.00 Rain on the sea"},
            {"Lantern Street", "0:00.80 Lanterns over the street", "0:04.50 Every light a name"},
    };
    /** The songs of that list that are paid songs; the others are free. */
    private static final String[] PAID = {"Autumn Letter"};

    /** The singers of those songs: id, name. */
    private static final Object[][] SINGERS = {
            {11L, "Lin Qing"},
            {12L, "The Harbour Lights"},
            {13L, "Mei Su"},
    };

    private final ServerSocket socket;
    private final Thread thread;
    private final List<String> served = java.util.Collections.synchronizedList(new ArrayList<String>());
    private final List<String> bodies = java.util.Collections.synchronizedList(new ArrayList<String>());

    private LoopbackServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        thread = new Thread(this::serve, "loopback-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static LoopbackServer start() throws IOException {
        return new LoopbackServer();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * The given config with the service's keys laid over it pointing at this server, as a
     * downloaded config lays its changes over the one in use.
     */
    public JSONObject getConfig(JSONObject current) {
        JSONObject config = new JSONObject();
        try {
            if (current != null) {
                config = new JSONObject(current.toString());
            }
            for (String[] route : ROUTES) {
                config.put(route[0], "http://127.0.0.1:" + getPort() + route[1]);
            }
            config.put(ListenConfigKeys.listenUsersdkparamAppid.value, APP_ID);
            for (String[] route : FM_ROUTES) {
                config.put(route[0], "http://127.0.0.1:" + getPort() + route[1]);
            }
            for (String[] route : SINGER_ROUTES) {
                config.put(route[0], "http://127.0.0.1:" + getPort() + route[1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return config;
    }

    /** The request lines it has answered, in order, with each answer's status. */
    public List<String> getServed() {
        return new ArrayList<String>(served);
    }

    /** The bodies of the requests it has answered, in the order of getServed. */
    public List<String> getBodies() {
        return new ArrayList<String>(bodies);
    }

    /** Records an answered request (an audio request has no body), its body at its place in getServed. */
    private void record(String request, String body) {
        synchronized (served) {
            bodies.add(body);
            served.add(request);
        }
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Reads one request (its line, headers and any body) and writes the answer, closing the connection. */
    private void handle(Socket client) throws IOException {
        client.setSoTimeout(10000);
        InputStream in = new BufferedInputStream(client.getInputStream());
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return;
        }
        String[] parts = line.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        int length = 0;
        String range = null;
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
            if (header.toLowerCase(Locale.ROOT).startsWith("range:")) {
                range = header.substring(6).trim();
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        for (int n = 0; read < length && (n = in.read(body, read, length - read)) >= 0; read += n) {
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
        if (path.startsWith(RADIO)) {
            Object[] song = onAir(radio(path.substring(RADIO.length())));
            serveAudio(client.getOutputStream(), line, song == null ? "" : hashOf(song) + ".wav", range);
            return;
        }
        if (path.startsWith(AUDIO)) {
            serveAudio(client.getOutputStream(), line, path.substring(AUDIO.length()), range);
            return;
        }
        int status = 200;
        String answer;
        try {
            answer = answer(path, query, new String(body, 0, read, StandardCharsets.UTF_8));
            if (answer == null) {
                status = 404;
                answer = "{\"status\":0,\"errcode\":404,\"error\":\"no such path " + path + "\"}";
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"status\":0,\"errcode\":500,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        record(line + " -> " + status, new String(body, 0, read, StandardCharsets.UTF_8));
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/json;charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    /** One header line (ISO-8859-1, as HTTP sends them) without its line end; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c < 0 && line.length() == 0 ? null : line.toString();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /** The answer to a path, or null for a path it does not serve. */
    private String answer(String path, Map<String, String> query, String body) throws Exception {
        if ("/search/song".equals(path)) {
            return searchSong(query).toString();
        }
        if ("/singer/info".equals(path)) {
            return singerInfo(query).toString();
        }
        if ("/singer/similar".equals(path)) {
            return similarSingers(body).toString();
        }
        if ("/lyric/search".equals(path)) {
            return lyricSearch(query).toString();
        }
        if ("/lyric/download".equals(path)) {
            return lyricDownload(query).toString();
        }
        if ("/tracker/url".equals(path)) {
            return trackerUrl(query).toString();
        }
        if ("/mediastore".equals(path)) {
            return fees(body).toString();
        }
        if ("/fm/location".equals(path)) {
            return radioList(query).toString();
        }
        if ("/fm/songs".equals(path)) {
            return songsOnAir(query).toString();
        }
        if ("/singer/audio".equals(path)) {
            return songSingers(query.containsKey("data") ? query.get("data") : new JSONObject(body).optString("data")).toString();
        }
        if ("/singer/songs".equals(path)) {
            return singerSongs(new JSONObject(body)).toString();
        }
        if ("/singer/albums".equals(path)) {
            return singerAlbums(new JSONObject(body)).toString();
        }
        return null;
    }

    /**
     * One singer's detail, found by "singerid" (else by "singername", any case), with the counts of
     * its songs and albums, in the shape SingerApi's SingerInfoParser reads; an unknown singer
     * answers status 0.
     */
    private static JSONObject singerInfo(Map<String, String> query) throws Exception {
        String id = value(query, "singerid", "");
        String name = value(query, "singername", "");
        JSONObject reply = new JSONObject();
        for (Object[] singer : SINGERS) {
            if (id.isEmpty() ? name.equalsIgnoreCase((String) singer[1]) : id.equals(String.valueOf(singer[0]))) {
                int songs = 0;
                java.util.Set<Object> albums = new java.util.HashSet<Object>();
                for (Object[] song : SONGS) {
                    if (singer[1].equals(song[0])) {
                        songs++;
                        albums.add(song[3]);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("singerid", singer[0]);
                data.put("singername", singer[1]);
                data.put("imgurl", "");
                data.put("intro", "");
                data.put("songcount", songs);
                data.put("albumcount", albums.size());
                data.put("mvcount", 0);
                reply.put("status", 1);
                reply.put("errcode", 0);
                reply.put("error", "");
                reply.put("data", data);
                return reply;
            }
        }
        reply.put("status", 0);
        reply.put("errcode", 404);
        reply.put("error", "no such singer");
        return reply;
    }

    /**
     * The singers like each author that the posted body's "data" names ({"author_id": id} each),
     * one array an author, in the shape SimilarSingerResponseParser reads: the other singers it
     * holds, most songs first. An author it does not hold answers the service's error (status 0).
     */
    private static JSONObject similarSingers(String body) throws Exception {
        JSONArray asked = new JSONObject(body).optJSONArray("data");
        JSONArray data = new JSONArray();
        JSONObject reply = new JSONObject();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            long id = asked.getJSONObject(i).optLong("author_id");
            List<Object[]> others = new ArrayList<Object[]>();
            boolean known = false;
            for (Object[] singer : SINGERS) {
                if (singer[0].equals(id)) {
                    known = true;
                } else {
                    others.add(singer);
                }
            }
            if (!known) {
                reply.put("status", 0);
                reply.put("error_code", 404);
                reply.put("error", "no such singer " + id);
                return reply;
            }
            others.sort((a, b) -> songCount(b) - songCount(a));
            JSONArray similar = new JSONArray();
            for (Object[] singer : others) {
                JSONObject row = new JSONObject();
                row.put("author_id", singer[0]);
                row.put("author_name", singer[1]);
                similar.put(row);
            }
            data.put(similar);
        }
        reply.put("status", 1);
        reply.put("error_code", 0);
        reply.put("data", data);
        return reply;
    }

    /**
     * The lyric search: the lyrics it keeps for the song whose hash is "hash" or whose name the
     * "keyword" holds (any case), as collected ones ("poly"; none uploaded, "ul"), in the shape
     * LyricRequest reads; the id of a lyric is its place in the list, from 1.
     */
    private static JSONObject lyricSearch(Map<String, String> query) throws Exception {
        String keyword = value(query, "keyword", "").toLowerCase(Locale.ROOT);
        String hash = value(query, "hash", "");
        JSONArray poly = new JSONArray();
        for (int i = 0; i < LYRICS.length; i++) {
            for (Object[] song : SONGS) {
                String fileName = song[0] + " - " + song[1];
                if (song[1].equals(LYRICS[i][0]) && (hash.equalsIgnoreCase(md5(fileName))
                        || keyword.contains(((String) song[1]).toLowerCase(Locale.ROOT)))) {
                    JSONObject row = new JSONObject();
                    row.put("id", i + 1);
                    row.put("title", fileName);
                    row.put("author", song[0]);
                    row.put("source", "loopback");
                    row.put("size", lrc(LYRICS[i]).length());
                    row.put("score", 100);
                    row.put("duration", (Integer) song[4] * 1000);
                    poly.put(row);
                }
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("status", 1);
        reply.put("errcode", 0);
        reply.put("ul", new JSONArray());
        reply.put("poly", poly);
        return reply;
    }

    /** One lyric by its "id", as LRC text ("type" lrc) in "content"; an unknown id answers status 0. */
    private static JSONObject lyricDownload(Map<String, String> query) throws Exception {
        int id = Integer.parseInt(value(query, "id", "0"));
        JSONObject reply = new JSONObject();
        if (id < 1 || id > LYRICS.length) {
            reply.put("status", 0);
            reply.put("errcode", 404);
            reply.put("error", "no such lyric " + id);
            return reply;
        }
        reply.put("status", 1);
        reply.put("errcode", 0);
        reply.put("type", "lrc");
        reply.put("content", lrc(LYRICS[id - 1]));
        return reply;
    }

    /** The lines as LRC: "[mm:ss.cc]text" each. */
    private static String lrc(String[] lyric) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < lyric.length; i++) {
            int space = lyric[i].indexOf(' ');
            String[] time = lyric[i].substring(0, space).split(":");
            text.append(String.format(Locale.ROOT, "[%02d:%s]", Integer.parseInt(time[0]), time[1]))
                    .append(lyric[i].substring(space + 1)).append('\n');
        }
        return text.toString();
    }

    private static int songCount(Object[] singer) {
        int count = 0;
        for (Object[] song : SONGS) {
            if (singer[1].equals(song[0])) {
                count++;
            }
        }
        return count;
    }

    /**
     * The song search: the songs whose name, singer or album hold the keyword (any case), one page
     * of "pagesize" from "page" (1 first), the keyword marked with the "highlight" tag in the file
     * name, in the shape SongSearch's reply parser reads. SongSearch encodes the keyword itself
     * and the query goes out as it stands, so the query's one decoding gives the keyword.
     */
    private static JSONObject searchSong(Map<String, String> query) throws Exception {
        String keyword = value(query, "keyword", "").trim();
        int page = Math.max(1, Integer.parseInt(value(query, "page", "1")));
        int pageSize = Math.max(1, Integer.parseInt(value(query, "pagesize", "20")));
        String tag = value(query, "highlight", "");
        List<Object[]> found = new ArrayList<Object[]>();
        String wanted = keyword.toLowerCase(Locale.ROOT);
        for (Object[] song : SONGS) {
            String text = (song[0] + " " + song[1] + " " + song[2]).toLowerCase(Locale.ROOT);
            if (!wanted.isEmpty() && text.contains(wanted)) {
                found.add(song);
            }
        }
        JSONArray info = new JSONArray();
        for (int i = (page - 1) * pageSize; i < found.size() && i < page * pageSize; i++) {
            info.put(songInfo(found.get(i), keyword, tag));
        }
        JSONObject data = new JSONObject();
        data.put("total", found.size());
        data.put("info", info);
        JSONObject reply = new JSONObject();
        reply.put("status", 1);
        reply.put("errcode", 0);
        reply.put("error", "");
        reply.put("data", data);
        return reply;
    }

    /** One song's row; sizes follow from its length and bit rate, hashes from its name. */
    private static JSONObject songInfo(Object[] song, String keyword, String tag) throws Exception {
        String singer = (String) song[0];
        String name = (String) song[1];
        int seconds = (Integer) song[4];
        int kbps = (Integer) song[5];
        String fileName = singer + " - " + name;
        JSONObject row = new JSONObject();
        row.put("filename", mark(fileName, keyword, tag));
        row.put("songname_original", name);
        row.put("singername", singer);
        row.put("album_name", song[2]);
        row.put("album_id", String.valueOf(song[3]));
        // The song's id: its album id times 100 plus its place in the list (1 first).
        row.put("album_audio_id", (Integer) song[3] * 100L + java.util.Arrays.asList(SONGS).indexOf(song) + 1);
        row.put("hash", md5(fileName));
        row.put("filesize", (long) seconds * kbps * 1000 / 8);
        row.put("bitrate", kbps);
        row.put("extname", "mp3");
        row.put("duration", seconds);
        row.put("isnew", 0);
        row.put("m4afilesize", seconds * 4096);
        row.put("m4ahash", md5(fileName + ".m4a"));
        row.put("320hash", md5(fileName + ".320"));
        row.put("320filesize", seconds * 320 * 1000 / 8);
        row.put("mvhash", "");
        return row;
    }

    /** The text with each match of the keyword (any case) wrapped in the tag; as it is without a tag. */
    private static String mark(String text, String keyword, String tag) {
        if (tag.isEmpty() || keyword.isEmpty()) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        String lower = text.toLowerCase(Locale.ROOT);
        String wanted = keyword.toLowerCase(Locale.ROOT);
        int from = 0;
        for (int at = lower.indexOf(wanted); at >= 0; at = lower.indexOf(wanted, from)) {
            out.append(text, from, at).append('<').append(tag).append('>')
                    .append(text, at, at + wanted.length()).append("</").append(tag).append('>');
            from = at + wanted.length();
        }
        return out.append(text.substring(from)).toString();
    }

    /** The path the songs' audio is served under, followed by the hash and ".wav". */
    private static final String AUDIO = "/audio/";

    /** The song of the list with that hash (its own, its m4a or its 320 hash, any case); null for none. */
    private static Object[] songOf(String hash) throws Exception {
        for (Object[] song : SONGS) {
            String fileName = song[0] + " - " + song[1];
            for (String held : new String[]{md5(fileName), md5(fileName + ".m4a"), md5(fileName + ".320")}) {
                if (held.equalsIgnoreCase(hash)) {
                    return song;
                }
            }
        }
        return null;
    }

    /** A song's audio size for the hash asked: the size its search row states for that hash's file (its own, m4a or 320). */
    private static long audioSize(Object[] song, String hash) throws Exception {
        String fileName = song[0] + " - " + song[1];
        if (md5(fileName + ".m4a").equalsIgnoreCase(hash)) {
            return (long) (Integer) song[4] * 4096;
        }
        return (long) (Integer) song[4] * (md5(fileName + ".320").equalsIgnoreCase(hash) ? 320 : (Integer) song[5]) * 1000 / 8;
    }

    /**
     * The song address request (the "hash" asked): for a song it holds, the address of the asked
     * hash's audio on this server with that file's size and bit rate (as the search row states them),
     * its length and type, in the shape SongUrlChargeParser reads; for its paid song (nothing is ever
     * bought) the service's answer to a user without the right, status 2 and no address; for any other
     * hash the service's "Hash not found".
     */
    private JSONObject trackerUrl(Map<String, String> query) throws Exception {
        String hash = value(query, "hash", "");
        Object[] song = songOf(hash);
        JSONObject reply = new JSONObject();
        if (song == null) {
            reply.put("status", 0);
            reply.put("errcode", 404);
            reply.put("error", "Hash not found");
            return reply;
        }
        if (java.util.Arrays.asList(PAID).contains(song[1])) {
            reply.put("status", 2);
            return reply;
        }
        reply.put("status", 1);
        reply.put("url", new JSONArray().put("http://127.0.0.1:" + getPort() + AUDIO + hash.toUpperCase(Locale.ROOT) + ".wav"));
        reply.put("fileSize", String.valueOf(audioSize(song, hash)));
        reply.put("hash", hash);
        reply.put("extName", "wav");
        reply.put("timeLength", song[4]);
        reply.put("bitRate", audioSize(song, hash) * 8 / 1000 / (Integer) song[4]);
        return reply;
    }

    /**
     * The fee query (BuyRequester's JSON body): for each "resource" asked, its hash and name, and
     * whether it is paid (the PAID list; an unknown hash counts as paid): a paid song carries the
     * play and download fee flags (1 and 4) and no privilege, a free one no fee and the play
     * privilege; nothing is ever bought. In the shape MusicFeesParser reads.
     */
    private static JSONObject fees(String body) throws Exception {
        JSONArray asked = new JSONObject(body).optJSONArray("resource");
        JSONArray data = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject item = asked.getJSONObject(i);
            Object[] song = songOf(item.optString("hash"));
            boolean paid = song == null || java.util.Arrays.asList(PAID).contains(song[1]);
            JSONObject goods = new JSONObject();
            goods.put("hash", item.optString("hash"));
            goods.put("name", song == null ? item.optString("name") : song[0] + " - " + song[1]);
            goods.put("type", "audio");
            goods.put("status", 1);
            goods.put("fee_flag", paid ? 5 : 0);
            goods.put("pay_flags", 0);
            goods.put("privilege", paid ? 0 : 1);
            goods.put("buy", 0);
            goods.put("publish", 1);
            data.put(goods);
        }
        JSONObject reply = new JSONObject();
        reply.put("status", 1);
        reply.put("error_code", 0);
        reply.put("data", data);
        return reply;
    }

    /**
     * A song's audio, as a file download is served (its whole length with 200, or the "Range" asked
     * with 206): a WAV file of silence whose length is the song's seconds and whose size is the size
     * the search row states for the asked hash (16-bit mono at the rate that size gives); 404 for a
     * hash it doesn't hold.
     */
    private void serveAudio(OutputStream out, String line, String name, String range) throws IOException {
        Object[] song;
        long size;
        try {
            song = songOf(name.replace(".wav", ""));
            size = song == null ? 0 : audioSize(song, name.replace(".wav", ""));
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (song == null) {
            record(line + " -> 404", "");
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            return;
        }
        int byteRate = (int) (size / (Integer) song[4]);
        java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) size - 8)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(byteRate / 2).putInt(byteRate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) size - 44);
        // "bytes=from-to", "bytes=from-" (to the end) or "bytes=-n" (the last n bytes).
        long from = 0;
        long to = size - 1;
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] ends = range.substring(6).split("-", -1);
            from = ends[0].isEmpty() ? Math.max(0, size - Long.parseLong(ends[1])) : Long.parseLong(ends[0]);
            to = ends[0].isEmpty() || ends[1].isEmpty() ? to : Math.min(to, Long.parseLong(ends[1]));
        }
        record(line + " -> " + (partial ? 206 : 200), "");
        out.write(((partial ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + size
                + "\r\n" : "HTTP/1.1 200 OK\r\n") + "Content-Type: audio/wav\r\nContent-Length: " + (to + 1 - from)
                + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        byte[] chunk = new byte[8192];
        for (long at = from; at <= to; ) {
            int n = (int) Math.min(chunk.length, to + 1 - at);
            java.util.Arrays.fill(chunk, (byte) 0);
            for (int i = 0; i < n && at + i < 44; i++) {
                chunk[i] = head.get((int) (at + i));
            }
            out.write(chunk, 0, n);
            at += n;
        }
        out.flush();
    }

    /** The FM config keys it answers, and the path each is served on. */
    private static final String[][] FM_ROUTES = {
            {com.zaltatro.fm.app.FmConfigKeys.rankLocationKey.value, "/fm/location"},
            {com.zaltatro.fm.app.FmConfigKeys.singerSongUrlKey.value, "/fm/songs"},
    };

    /** The path a radio's stream is served under, followed by its key. */
    private static final String RADIO = "/radio/";

    /** The radios it holds: key, name, frequency, the region (category id) it is heard in, then its songs (rows of SONGS), played in turn. */
    private static final Object[][] RADIOS = {
            {301L, "River FM", "97.4 MHz", 7, new int[]{0, 1, 4}},
            {302L, "Lantern Radio", "101.8 MHz", 7, new int[]{5, 3}},
    };

    /** The radio with that key; null for none. */
    private static Object[] radio(String key) {
        for (Object[] radio : RADIOS) {
            if (String.valueOf(radio[0]).equals(key.trim())) {
                return radio;
            }
        }
        return null;
    }

    /** The song a radio has on air now: its songs play in turn, each for its length, from the start of the day (UTC). */
    private static Object[] onAir(Object[] radio) {
        if (radio == null) {
            return null;
        }
        int[] rows = (int[]) radio[4];
        int total = 0;
        for (int row : rows) {
            total += (Integer) SONGS[row][4];
        }
        long at = System.currentTimeMillis() / 1000 % 86400 % total;
        for (int row : rows) {
            at -= (Integer) SONGS[row][4];
            if (at < 0) {
                return SONGS[row];
            }
        }
        return SONGS[rows[0]];
    }

    private static String hashOf(Object[] song) throws IOException {
        try {
            return md5(song[0] + " - " + song[1]);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * The radios of a region (the category id asked as "cid"), in the shape RadioLoadResult reads: each with its
     * stream's address on this server; a region it holds no radio for gets an empty list.
     */
    private JSONObject radioList(Map<String, String> query) throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] radio : RADIOS) {
            if (String.valueOf(radio[3]).equals(value(query, "cid", ""))) {
                list.put(new JSONObject().put("radio_key", radio[0]).put("radio_name", radio[1])
                        .put("channel_key", radio[0]).put("channel_name", radio[1]).put("channel_hz", radio[2])
                        .put("url", "http://127.0.0.1:" + getPort() + RADIO + radio[0]));
            }
        }
        return new JSONObject().put("status", 1).put("error_code", 0).put("data", new JSONObject().put("radio_list", list));
    }

    /** The songs on air of the radios asked ("keys", joined with "*"), in the shape SongInfoCache reads, each titled with its singer; unknown keys are left out. */
    private static JSONObject songsOnAir(Map<String, String> query) throws Exception {
        JSONArray list = new JSONArray();
        for (String key : value(query, "keys", "").split("\\*")) {
            Object[] song = onAir(radio(key));
            if (song != null) {
                list.put(new JSONObject().put("radio_key", Long.parseLong(key.trim())).put("song_name", song[1])
                        .put("singer_name", song[0]).put("hash", hashOf(song)).put("distinguish_title", song[0]));
            }
        }
        return new JSONObject().put("status", 1).put("error_code", 0).put("data", new JSONObject().put("song_list", list));
    }

    /** The singer config keys it answers, and the path each is served on. */
    private static final String[][] SINGER_ROUTES = {
            {ListenConfigKeys.listenImageAuthorAudioV2.value, "/singer/audio"},
            {AppConfigKeys.LISTEN_HIFI_AUDIO_GROUP_AUTHOR.value, "/singer/songs"},
            {AppConfigKeys.LISTEN_ALBUMMODULE_URL_DETAIL_INFO.value, "/singer/albums"},
    };

    /** The singer it holds with that id (SINGERS' row); null for none. */
    private static Object[] singer(long id) {
        for (Object[] singer : SINGERS) {
            if (singer[0].equals(id)) {
                return singer;
            }
        }
        return null;
    }

    /** The service's error for a singer or song it does not hold, in the shape the hifi and author parsers read. */
    private static JSONObject unknown(String what) throws Exception {
        return new JSONObject().put("status", 0).put("error_code", 404).put("errcode", 404).put("error", "no such " + what);
    }

    /**
     * The song-to-singer lookup: for each song asked in "data" (a JSON array of {"hash", "filename"}), by its hash
     * (else its "singer - song" file name), one array of its singer ({"author_id", "author_name"}), in the shape
     * AuthorDetailLoader reads; a song it does not hold answers the service's error.
     */
    private static JSONObject songSingers(String asked) throws Exception {
        JSONArray songs = new JSONArray(asked.isEmpty() ? "[]" : asked);
        JSONArray data = new JSONArray();
        for (int i = 0; i < songs.length(); i++) {
            JSONObject item = songs.getJSONObject(i);
            Object[] song = songOf(item.optString("hash"));
            for (Object[] held : SONGS) {
                song = song == null && (held[0] + " - " + held[1]).equalsIgnoreCase(item.optString("filename")) ? held : song;
            }
            if (song == null) {
                return unknown("audio " + item.optString("hash"));
            }
            for (Object[] singer : SINGERS) {
                if (singer[1].equals(song[0])) {
                    data.put(new JSONArray().put(new JSONObject().put("author_id", singer[0])
                            .put("author_name", singer[1]).put("is_publish", 1).put("avatar", "")));
                }
            }
        }
        return new JSONObject().put("status", 1).put("error_code", 0).put("data", data);
    }

    /**
     * A singer's songs (the posted "author_id"), one page of "pagesize" from "page" (1 first), in the shape
     * HifiProtocol.getAuthorSongsPage reads: each with the hash, size and bit rate of its search row and its length
     * in milliseconds, and the play privilege as the fee query answers it (none for a paid song); an unknown singer
     * answers the service's error.
     */
    private static JSONObject singerSongs(JSONObject asked) throws Exception {
        Object[] singer = singer(asked.optLong("author_id"));
        if (singer == null) {
            return unknown("singer " + asked.optLong("author_id"));
        }
        int page = Math.max(1, asked.optInt("page", 1));
        int pageSize = Math.max(1, asked.optInt("pagesize", 20));
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] song : SONGS) {
            if (singer[1].equals(song[0])) {
                found.add(song);
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * pageSize; i < found.size() && i < page * pageSize; i++) {
            JSONObject row = songInfo(found.get(i), "", "");
            data.put(new JSONObject().put("hash", row.get("hash")).put("audio_name", row.get("songname_original"))
                    .put("author_name", singer[1]).put("filesize", row.get("filesize")).put("bitrate", row.get("bitrate"))
                    .put("extname", "mp3").put("timelength", (Integer) found.get(i)[4] * 1000).put("album_id", found.get(i)[3])
                    .put("albumName", found.get(i)[2]).put("album_audio_id", row.get("album_audio_id"))
                    .put("privilege", java.util.Arrays.asList(PAID).contains(found.get(i)[1]) ? 0 : 1)
                    .put("authors", new JSONArray().put(new JSONObject().put("author_id", singer[0]).put("author_name", singer[1]))));
        }
        return new JSONObject().put("status", 1).put("error_code", 0).put("total", found.size()).put("data", data);
    }

    /**
     * A singer's albums (the posted "author_id"), from the albums of its songs, one page of "pagesize" from "page",
     * each with its count of songs, in the shape HifiProtocol.getSingerAlbumsPage reads; an unknown singer answers
     * the service's error.
     */
    private static JSONObject singerAlbums(JSONObject asked) throws Exception {
        Object[] singer = singer(asked.optLong("author_id"));
        if (singer == null) {
            return unknown("singer " + asked.optLong("author_id"));
        }
        Map<Object, JSONObject> albums = new java.util.LinkedHashMap<Object, JSONObject>();
        for (Object[] song : SONGS) {
            if (singer[1].equals(song[0]) && !albums.containsKey(song[3])) {
                albums.put(song[3], new JSONObject().put("album_id", song[3]).put("album_name", song[2])
                        .put("author_name", singer[1]).put("singerid", singer[0]).put("songcount", 0).put("is_publish", 1)
                        .put("publish_date", "").put("sizable_cover", "").put("intro", ""));
            }
            if (singer[1].equals(song[0])) {
                albums.get(song[3]).put("songcount", albums.get(song[3]).getInt("songcount") + 1);
            }
        }
        int page = Math.max(1, asked.optInt("page", 1));
        int pageSize = Math.max(1, asked.optInt("pagesize", 20));
        List<JSONObject> all = new ArrayList<JSONObject>(albums.values());
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * pageSize; i < all.size() && i < page * pageSize; i++) {
            data.put(all.get(i));
        }
        return new JSONObject().put("status", 1).put("error_code", 0).put("total", all.size()).put("data", data);
    }

    private static String value(Map<String, String> query, String name, String fallback) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }
}
