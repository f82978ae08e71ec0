/*
 * Converts the messages of a line-delimited JSON protocol to and from TransferMessage objects,
 * keyed by an integer command id. parse reads the common header (protocolVersion, commandID,
 * userID) and copies the fields for that command into a params map. toJson does the reverse for
 * outgoing commands and appends, for many of them, an MD5 "key" computed over the header values,
 * selected params and a constant suffix. The two directions use different shapes for some
 * commands. For example, parse stores PcMusic objects under "musics" for command 2, while toJson
 * expects KGFile objects there.
 */
package com.zaltatro.framework.mediatransfer.protocol;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.module.ringtone.RingtoneItem;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import java.io.File;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferMessage {
    /**
     * Written as the header of every outgoing message; parse overwrites it with the received
     * value.
     */
    private int protocolVersion = 2;
    private int commandId;
    /**
     * Defaults to the logged-in user and also serves as the fallback when a parsed message has no
     * userID.
     */
    private long userId = UserVipHelper.getLoginUserId();
    /**
     * Created lazily by putParam, so a message with no params has a null map; getParam tolerates
     * that, toJson does not.
     */
    private HashMap<String, Object> params;

    public int getCommandId() {
        return this.commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public void putParam(String key, Object value) {
        if (this.params == null) {
            this.params = new HashMap();
        }
        this.params.put(key, value);
    }

    /**
     * Accepts one UTF-8 message, optionally ending in a single newline. Only one trailing "\n" is
     * removed; a "\r\n" ending leaves the "\r" in place, and JSONObject then has to accept it.
     */
    public static TransferMessage parse(byte[] data) throws IOException {
        try {
            String json = new String(data, "UTF-8");
            if (json.endsWith("\n")) {
                StringBuffer stringBuffer = new StringBuffer(json);
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                json = stringBuffer.toString();
            }

            TransferMessage message = new TransferMessage();
            JSONObject jobj = new JSONObject(json);
            // A missing commandID is rejected explicitly. A missing protocolVersion, or a missing
            // required field of a known command, surfaces as a JSONException that is rethrown as
            // IOException.
            if (!jobj.has("commandID")) {
                throw new IOException("has no commandID");
            }

            message.protocolVersion = jobj.getInt("protocolVersion");
            message.commandId = jobj.getInt("commandID");
            message.userId = jobj.optLong("userID", message.userId);
            // Unknown command ids and the listed no-payload ids only keep the header; getParam
            // then returns null for every key.
            switch (message.commandId) {
                case 1:
                    message.putParam("ipAddr", jobj.getString("ipAddr"));
                    message.putParam("port", Integer.valueOf(jobj.getInt("port")));
                    message.putParam("phoneid", jobj.getString("phoneid"));
                    message.putParam("phonename", jobj.getString("phonename"));
                    message.putParam("phonetype", Integer.valueOf(jobj.getInt("phonetype")));
                    break;
                case 2:
                    JSONArray arr = jobj.getJSONArray("musics");
                    int len = arr.length();
                    long totalsize = 0L;
                    ArrayList<PcMusic> musics = new ArrayList(len);

                    for (int i = 0; i < len; ++i) {
                        JSONObject item = arr.getJSONObject(i);
                        // totalsize is the sum of every fileSize, accumulated as long so large
                        // libraries do not overflow int.
                        long length = item.getLong("fileSize");
                        totalsize += length;
                        String fullname = item.getString("name");
                        // When filetype is absent or empty, the extension of the name is used
                        // without its dot. Example: "song.mp3" with no filetype gives "mp3".
                        PcMusic music = new PcMusic(length, StringUtils.removeExtension(fullname), TextUtils.isEmpty(item.optString("filetype")) ? StringUtils.getExtension(fullname).replace(".", "") : item.optString("filetype"), item.getInt("songid"));
                        musics.add(music);
                    }

                    message.putParam("totalsize", Long.valueOf(totalsize));
                    message.putParam("musics", musics);
                    break;
                case 3:
                    String name = jobj.getString("name");

                    // Reversing lets replaceFirst match the last "(digits)" group before the
                    // extension. Example: "song(2).mp3" reverses to "3pm.)2(gnos", the match
                    // ".)2(" becomes ".", and reversing back gives "song.mp3". A name without such
                    // a group passes unchanged.
                    try {
                        //名字是编码过的
                        String tmpName = reverse(name);
                        tmpName = tmpName.replaceFirst("[/s/S]*.\\)\\d*\\(", ".");
                        name = reverse(tmpName);
                        // The single-argument URLDecoder.decode uses the platform default charset.
                        // If it throws, name keeps the stripped but undecoded value from the line
                        // above, because the catch block leaves name as it is.
                        name = URLDecoder.decode(name);
                    } catch (Exception ex) {
                    }

                    // size and songid are read as int, so values beyond the int range make getInt
                    // fail and the whole parse becomes an IOException.
                    MusicInfo2 info = new TransferMessage.MusicInfo2(name, jobj.getString("hash"), jobj.getInt("size"), jobj.getInt("songid"));
                    message.putParam("music", info);
                    break;
                case 4:
                    message.putParam("hostname", jobj.getString("hostname"));
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 12:
                case 13:
                case 14:
                case 18:
                case 20:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 31:
                case 33:
                default:
                    break;
                case 10:
                    message.putParam("sid", Integer.valueOf(jobj.getInt("sid")));
                    message.putParam("status", Integer.valueOf(jobj.getInt("status")));
                    message.putParam("name", jobj.getString("name"));
                    message.putParam("songid", Integer.valueOf(jobj.getInt("songid")));
                    break;
                case 11:
                    // In commands 11, 22 and 29 every field is optional and is stored only when
                    // present.
                    if (jobj.has("hostname")) {
                        message.putParam("hostname", jobj.getString("hostname"));
                    }
                    break;
                case 15:
                    // Stored as Long here, while command 10 stores sid as Integer, so readers must
                    // cast by command.
                    message.putParam("sid", Long.valueOf(jobj.getLong("sid")));
                    break;
                case 16:
                case 19:
                case 21:
                case 23:
                case 30:
                case 32:
                    break;
                case 17:
                    JSONArray songids = jobj.getJSONArray("songids");
                    ArrayList<Integer> list = new ArrayList(songids.length());

                    // Each entry must be an object with a songid field; a bare number in the array
                    // throws JSONException.
                    for (int i = 0; i < songids.length(); ++i) {
                        JSONObject obj = songids.getJSONObject(i);
                        list.add(obj.getInt("songid"));
                    }

                    message.putParam("songids", list);
                    break;
                case 22:
                    if (DebugLog.isDebug) {
                        DebugLog.log("LYRIC_TRANSFER", json);
                    }

                    if (jobj.has("hash")) {
                        message.putParam("hash", jobj.getString("hash"));
                    }

                    if (jobj.has("size")) {
                        message.putParam("size", Integer.valueOf(jobj.getInt("size")));
                    }

                    if (jobj.has("name")) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("WirelessProtocol", jobj.getString("name"));
                        }
                        message.putParam("name", jobj.getString("name"));
                    }

                    if (jobj.has("songid")) {
                        // songid is Long for command 22 but Integer for commands 1 and 10.
                        message.putParam("songid", Long.valueOf(jobj.getLong("songid")));
                    }
                    break;
                case 29:
                    if (jobj.has("ipAddr")) {
                        message.putParam("ipAddr", jobj.getString("ipAddr"));
                    }

                    if (jobj.has("port")) {
                        message.putParam("port", Integer.valueOf(jobj.getInt("port")));
                    }

                    if (jobj.has("pcID")) {
                        message.putParam("pcID", jobj.getString("pcID"));
                    }

                    if (jobj.has("pcName")) {
                        message.putParam("pcName", jobj.getString("pcName"));
                    }

                    if (jobj.has("phoneID")) {
                        message.putParam("phoneID", jobj.getString("phoneID"));
                    }

                    // Stored as a param in addition to the header userId, which was already taken
                    // from the same field.
                    if (jobj.has("userID")) {
                        message.putParam("userID", Long.valueOf(jobj.getLong("userID")));
                    }

                    if (jobj.has("key")) {
                        message.putParam("key", jobj.getString("key"));
                    }
                    break;
            }

            return message;
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
    }

    public Object getParam(String key) {
        return this.params != null ? this.params.get(key) : null;
    }

    /**
     * The error message has only the "error" param; toJson emits it under command 13, while parse
     * keeps nothing but the header for 13.
     */
    public static TransferMessage createError(String reason) {
        TransferMessage message = new TransferMessage();
        message.commandId = 13;
        message.putParam("error", reason);
        return message;
    }

    /**
     * Commands that read params with get need at least one prior putParam, otherwise the null map
     * throws a NullPointerException that the JSONException catch does not handle. On a
     * JSONException the method still returns whatever fields were added before the failure.
     */
    public String toJson() {
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("protocolVersion", this.protocolVersion);
            jobj.put("commandID", this.commandId);
            jobj.put("userID", this.userId);
            switch (this.commandId) {
                case 1:
                    jobj.put("ipAddr", this.params.get("ipAddr"));
                    jobj.put("port", this.params.get("port"));
                    jobj.put("phoneid", this.params.get("phoneid"));
                    jobj.put("phonename", this.params.get("phonename"));
                    jobj.put("phonetype", this.params.get("phonetype"));
                    break;
                case 2: {
                    ArrayList<KGFile> files = (ArrayList) this.params.get("musics");
                    ArrayList songids = null;
                    if (this.params.containsKey("songids")) {
                        songids = (ArrayList) this.params.get("songids");
                    }

                    JSONArray arr = new JSONArray();
                    if (files != null && files.size() > 0) {
                        for (int i = 0; i < files.size(); ++i) {
                            KGFile file = files.get(i);
                            if (file != null) {
                                JSONObject item = new JSONObject();
                                item.put("name", StringUtils.getFileName(file.getFilePath()));
                                // The per-index PcMusic entries override songid and filetype only
                                // when the "songids" list is exactly as long as the file list;
                                // otherwise each KGFile supplies its own. A null file is skipped
                                // but still uses up its index.
                                if (songids != null && songids.size() == files.size()) {
                                    item.put("songid", ((PcMusic) songids.get(i)).type);
                                    item.put("filetype", ((PcMusic) songids.get(i)).artist);
                                } else {
                                    item.put("songid", file.getSongId());
                                    item.put("filetype", file.getExtName());
                                }

                                item.put("fileSize", FileUtils.getFileSize(file.getFilePath()));
                                arr.put(item);
                            }
                        }
                    }

                    jobj.put("musics", arr);
                    break;
                }
                case 3:
                    KGFile file = (KGFile) this.params.get("music");
                    if (file != null) {
                        try {
                            // The MD5 of the file content goes out as the hash. An empty result or
                            // any exception sends the literal "error" instead, so the receiver can
                            // tell a failed hash from a missing one.
                            String hash = Md5Helper.md5(new File(file.getFilePath()));
                            jobj.put("hash", TextUtils.isEmpty(hash) ? "error" : hash);
                        } catch (Exception ex) {
                            jobj.put("hash", "error");
                        }

                        jobj.put("name", StringUtils.getFileName(file.getFilePath()));
                        // An explicit "songid" param takes priority over the song id stored in the
                        // KGFile.
                        if (this.params.containsKey("songid")) {
                            jobj.put("songid", this.params.get("songid"));
                        } else {
                            jobj.put("songid", file.getSongId());
                        }

                        jobj.put("size", FileUtils.getFileSize(file.getFilePath()));
                    }
                    break;
                case 4:
                case 8:
                case 11:
                    break;
                case 5:
                    jobj.put("port", this.params.get("port"));
                    // Key for command 5: version, command, port, user id and the constant suffix
                    // concatenated as strings in that order before hashing. Example: version 2,
                    // command 5, port 8080 and user 7 hash the text "258080" + "7" + suffix.
                    jobj.put("key", new Md5Helper().getMd5(String.valueOf(this.protocolVersion) + String.valueOf(this.commandId) + this.params.get("port") + String.valueOf(this.userId) + "YOUR_SIGN_SALT"));
                    break;
                case 6:
                case 7:
                    // Commands 6 and 7 sign only the header values, so the key does not depend on
                    // any params.
                    jobj.put("key", new Md5Helper().getMd5(String.valueOf(this.protocolVersion) + String.valueOf(this.commandId) + String.valueOf(this.userId) + "YOUR_SIGN_SALT"));
                    break;
                case 9: {
                    ArrayList<RingtoneItem> items = (ArrayList) this.params.get("musics");
                    JSONArray arr = new JSONArray();
                    if (items != null) {
                        Iterator<RingtoneItem> iterator = items.iterator();

                        while (iterator.hasNext()) {
                            RingtoneItem item = iterator.next();
                            JSONObject obj = new JSONObject();
                            obj.put("sid", item.getId());
                            // Each item's KGFile must be non-null; the display name is the item
                            // name plus its extension, e.g. "ring" and "mp3" give "ring.mp3".
                            obj.put("displayname", item.getName() + "." + item.getKGFile().getExtName());
                            obj.put("size", item.getKGFile().getFileSize());
                            arr.put(obj);
                        }
                    }

                    jobj.put("musics", arr);
                    jobj.put("key", new Md5Helper().getMd5(String.valueOf(this.protocolVersion) + String.valueOf(this.commandId) + String.valueOf(this.userId) + "YOUR_SIGN_SALT"));
                    break;
                }
                case 10:
                    jobj.put("name", this.params.get("name"));
                    jobj.put("status", this.params.get("status"));
                    jobj.put("sid", this.params.get("sid"));
                    jobj.put("songid", this.params.get("songid"));
                    // Only status is included in the signature; name, sid and songid are sent but
                    // not covered by the key.
                    jobj.put("key", new Md5Helper().getMd5(String.valueOf(this.protocolVersion) + String.valueOf(this.commandId) + this.params.get("status") + String.valueOf(this.userId) + "YOUR_SIGN_SALT"));
                    break;
                case 12:
                    jobj.put("phonename", this.params.get("phonename"));
                    jobj.put("totalsize", this.params.get("totalsize"));
                    jobj.put("restsize", this.params.get("restsize"));
                    jobj.put("key", new Md5Helper().getMd5(String.valueOf(this.protocolVersion) + String.valueOf(this.commandId) + String.valueOf(this.userId) + "YOUR_SIGN_SALT"));
                    break;
                case 13:
                    jobj.put("error", this.params.get("error"));
                    break;
                case 14:
                    jobj.put("status", this.params.get("status"));
                    break;
                case 15:
                case 18:
                case 20:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 31:
                case 33:
                default:
                    break;
                case 16:
                    jobj.put("sid", this.params.get("sid"));
                    jobj.put("status", this.params.get("status"));
                    jobj.put("key", new Md5Helper().getMd5(String.valueOf(this.protocolVersion) + String.valueOf(this.commandId) + this.params.get("status") + String.valueOf(this.userId) + "YOUR_SIGN_SALT"));
                    break;
                // An empty or missing list still sends "songids" as an empty array together with
                // the key.
                case 17: {
                    ArrayList<Integer> items = (ArrayList) this.params.get("songids");
                    JSONArray arr = new JSONArray();
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); ++i) {
                            JSONObject item = new JSONObject();
                            item.put("songid", items.get(i));
                            arr.put(item);
                        }
                    }

                    jobj.put("songids", arr);
                    jobj.put("key", new Md5Helper().getMd5(String.valueOf(this.protocolVersion) + String.valueOf(this.commandId) + String.valueOf(this.userId) + "YOUR_SIGN_SALT"));
                    break;
                }
                // Commands 19, 22 and 29 fall into this block but match none of the branches, so
                // they send only the header.
                case 19:
                case 21:
                case 22:
                case 23:
                case 29:
                case 30:
                case 32:
                    if (this.commandId == 21) {
                        jobj.put("status", this.params.get("status"));
                    } else if (this.commandId == 23) {
                        jobj.put("status", this.params.get("status"));
                        // Unlike the other keys, command 23 leaves the user id out of the signed
                        // text.
                        jobj.put("key", new Md5Helper().getMd5(String.valueOf(this.protocolVersion) + String.valueOf(this.commandId) + this.params.get("status") + "YOUR_SIGN_SALT"));
                    } else if (this.commandId == 30) {
                        jobj.put("ipAddr", this.params.get("ipAddr"));
                        jobj.put("port", this.params.get("port"));
                        jobj.put("phonename", this.params.get("phonename"));
                        jobj.put("phonetype", this.params.get("phonetype"));
                        jobj.put("phoneid", this.params.get("phoneid"));
                        jobj.put("key", new Md5Helper().getMd5(String.valueOf(this.protocolVersion) + String.valueOf(this.commandId) + this.params.get("ipAddr") + this.params.get("port") + this.params.get("phonename") + this.params.get("phonetype") + this.params.get("phoneid") + String.valueOf(this.userId) + "YOUR_SIGN_SALT"));
                    } else if (this.commandId == 32) {
                        jobj.put("pcID", this.params.get("pcID"));
                        jobj.put("phoneID", this.params.get("phoneID"));
                        jobj.put("accept", this.params.get("accept"));
                        // Command 32 signs pcID, phoneID, user id and then accept, with accept
                        // last and no constant suffix.
                        jobj.put("key", new Md5Helper().getMd5(String.valueOf(this.protocolVersion) + String.valueOf(this.commandId) + this.params.get("pcID") + this.params.get("phoneID") + String.valueOf(this.userId) + this.params.get("accept")));
                    }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jobj.toString();
    }

    /**
     * Builds the reversed text one character at a time from the last index down to 0. Example:
     * "abc" gives "cba", and an empty string gives an empty string. Each step copies the whole
     * string, so the cost grows with the square of the length.
     */
    public static String reverse(String text) {
        int i = text.length();
        String out = "";
        for (; i-- != 0; ) {
            out = out + text.charAt(i);
        }

        return out;
    }

    /**
     * Holds the payload of a parsed command 3: the cleaned file name, hash, size and song id.
     */
    public static class MusicInfo2 {
        public String hash;
        public String name;
        public int size;
        public int songId;


        public MusicInfo2() {
        }

        public MusicInfo2(String name, String hash, int size, int songId) {
            this.hash = hash;
            this.name = name;
            this.size = size;
            this.songId = songId;
        }

    }
}
