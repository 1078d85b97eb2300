package com.bluebird.sled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the device's sled service ("sled" system service): the serial link to an RFID
 * sled with an E710 module and a barcode engine. It answers every frame the SDK writes, in the
 * framing the SDK's read thread parses:
 * - SD commands (type 0) framed 0x53 0x50 get an SD frame F3 F0 03; framed A3 A0 an A3 A0 03 frame.
 * - Module commands (type 1, body 0 code ...) get a B3 B0 03 frame "1 code result data"; while an
 *   inventory runs every queued tag comes as a B3 B0 tag report "2 3 ...". With selection on
 *   (command 25), only tags holding the mask of a select slot (command 29, EPC bank) answer. A
 *   write, lock or kill goes to the first such tag in the field; an access report "2 41 16" follows
 *   when that tag answers (lock: its access password; kill: its kill password, not 0), else none
 *   and the SDK times out.
 * - Barcode engine commands (type 2) get an A3 A0 03 frame; a scan start with a barcode queued is
 *   followed by a D3 D0 03 barcode frame (command 5, the barcode text).
 * Frames: 2 header bytes, sequence, type, length of the whole frame (2 bytes, big-endian), body,
 * 2-byte big-endian sum of the bytes before it (F3 F0 frames have no sequence byte).
 *
 * Tests and ./run feed it with queueTags, queueBarcode and trigger.
 */
public class SledManager {
    private static final ConcurrentLinkedQueue<String> tags = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<String> barcodes = new ConcurrentLinkedQueue<>();
    /** The tags before the sled, as last written, and the passwords last written to one (a new tag's are 0). */
    private static final List<String> field = new ArrayList<>();
    private static int accessPwd, killPwd;
    private static final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
    private static volatile boolean open, connected, inventory;
    /** Values by getter code: SD ones below 0x100, module ones 0x100 + code. */
    private static final Map<Integer, Integer> values = new HashMap<>();
    private static final Map<Integer, byte[]> selects = new ConcurrentHashMap<>();
    // setter code -> getter code of the sled's SD settings
    private static final int[][] SD_SETTERS = {{0x90, 0x07}, {0x85, 0x11}, {0x86, 0x12}, {0x89, 0x13},
            {0x93, 0x15}, {0x94, 0x16}, {0x96, 0x1C}, {0x8B, 0x1F}};

    static {
        reset();
    }

    /** Tags (EPC hex, no PC word) now before the sled: each is reported once by a running inventory. */
    public static void queueTags(String... epcs) {
        synchronized (field) {
            field.clear();
            field.addAll(Arrays.asList(epcs));
            accessPwd = killPwd = 0;
        }
        tags.addAll(Arrays.asList(epcs));
    }

    /** A barcode the sled's engine reads at its next scan start. */
    public static void queueBarcode(String barcode) {
        barcodes.add(barcode);
    }

    /** Presses (true) or releases the sled's trigger key. */
    public static void trigger(boolean pressed) {
        if (open)
            out.add(frame(0xE3, new byte[]{(byte) (pressed ? 0 : 1), 0}));
    }

    /** A fresh sled: nothing queued, not connected, factory settings (RFID mode, battery 80%). */
    public static void reset() {
        tags.clear();
        synchronized (field) {
            field.clear();
        }
        barcodes.clear();
        out.clear();
        selects.clear();
        values.clear();
        open = connected = inventory = false;
        values.put(0x01, 80);
        values.put(0x100 + 4, 3000);
        values.put(0x100 + 60, 3000);
        values.put(0x100 + 35, 1);
        values.put(0x100 + 10, 0x0F0004);
    }

    public int BBSledOpen() {
        open = true;
        return 0;
    }

    public int BBSledOpenWithBaud(int baud) {
        return BBSledOpen();
    }

    public int BBSledClose() {
        open = inventory = false;
        out.clear();
        return 0;
    }

    public int BBSledWakeup() {
        return open ? 0 : -1;
    }

    public int BBSledWrite(byte[] data) {
        if (!open)
            return -1;
        int header = data[0] & 0xFF;
        int body = header == 0xA3 ? 6 : 5;
        answer(header, data[body - 3], Arrays.copyOfRange(data, body, data.length - 2));
        return data.length;
    }

    /** The next frame from the sled, or an empty array when none comes within 5 ms. */
    public byte[] BBSledRead() {
        byte[] f = out.poll();
        String tag;
        if (f == null && inventory && (tag = tags.poll()) != null && selected(tag))
            f = tagReport(tag);
        try {
            return f != null ? f : open ? orEmpty(out.poll(5, TimeUnit.MILLISECONDS)) : new byte[0];
        } catch (InterruptedException e) {
            return new byte[0];
        }
    }

    /** The region file's text, copied to dest; null when there is none. */
    public String BBGetRegionItemFromPath(int region, String src, String dest) {
        try {
            byte[] text = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(src));
            java.nio.file.Files.write(java.nio.file.Paths.get(dest), text);
            return new String(text, StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static byte[] orEmpty(byte[] f) {
        return f != null ? f : new byte[0];
    }

    private void answer(int header, byte type, byte[] body) {
        if (type == 1 && body.length > 1 && body[0] == 0) {
            module(body[1] & 0xFF, Arrays.copyOfRange(body, 2, body.length));
        } else if (type == 0 && body.length > 0 && (body[0] & 0xFF) != 0x20) {
            int cmd = body[0] & 0xFF;
            byte[] value = sd(cmd, body.length > 1 ? body[1] : 0);
            if (header == 0x53)
                out.add(frame(0xF3, concat(new byte[]{(byte) cmd, 0}, value)));
            else
                out.add(frame(0xA3, concat(new byte[]{(byte) cmd}, value)));
        } else if (type == 2 && body.length > 0) {
            out.add(frame(0xA3, new byte[]{body[0], 0}));
            String code = (body[0] & 0xFF) == 0xE4 ? barcodes.poll() : null;
            if (code != null)
                out.add(frame(0xD3, concat(new byte[]{0, 0, 5}, code.getBytes(StandardCharsets.ISO_8859_1))));
        }
    }

    /** An SD command's answer data: a value byte, or text for the version and serial getters. */
    private static byte[] sd(int cmd, byte param) {
        switch (cmd) {
            case 0x70: connected = true; return new byte[]{0};
            case 0x71: connected = inventory = false; return new byte[]{0};
            case 0x08: return new byte[]{(byte) (connected ? 1 : 0)};
            case 0x00: return "RFR901-20240101".getBytes(StandardCharsets.ISO_8859_1);
            case 0x09: return "SLED00000001".getBytes(StandardCharsets.ISO_8859_1);
            case 0x17: case 0x18: case 0x4B: return "1.0.0".getBytes(StandardCharsets.ISO_8859_1);
        }
        for (int[] s : SD_SETTERS)
            if (s[0] == cmd) {
                values.put(s[1], param & 0xFF);
                return new byte[]{0};
            }
        Integer v = values.get(cmd);
        return new byte[]{(byte) (v != null ? v : 0)};
    }

    /** A module command: setters store under the getter's code (one less), getters answer it. */
    private static void module(int code, byte[] data) {
        byte[] reply = {};
        switch (code) {
            case 0: reply = "1.0.0".getBytes(StandardCharsets.ISO_8859_1); break;
            case 1: case 78: inventory = true; break;
            case 2: inventory = false; break;
            case 10: {
                int q = get(10);
                reply = new byte[]{(byte) (q >> 8), (byte) q, (byte) (q >> 16)};
                break;
            }
            case 11: values.put(0x100 + 10, (data[0] & 0xFF) << 8 | (data[1] & 0xFF) | (data[2] & 0xFF) << 16); break;
            case 28: reply = selects.containsKey(data[0] & 0xFF) ? selects.get(data[0] & 0xFF) : new byte[]{data[0], 4, 0, 1, 0, 0, 0, 0, 0, 0}; break;
            case 29: selects.put(data[0] & 0xFF, data); break;
            case 52: selects.clear(); break;
            case 53: case 54: reply = concat(new byte[]{1}, le(920500)); break;
            case 38: case 39: case 40:
                out.add(frame(0xB3, new byte[]{1, (byte) code, 0}));
                if (access(code, data))
                    out.add(frame(0xB3, new byte[]{2, 41, 16}));
                return;
            case 4: case 6: case 8: case 12: case 14: case 16: case 18: case 20: case 22: case 35: case 60: case 68:
                reply = le(get(code));
                break;
            default:
                if (data.length >= 1)
                    values.put(0x100 + code - 1, data.length >= 4 ? toInt(data) : data[0] & 0xFF);
        }
        out.add(frame(0xB3, concat(new byte[]{1, (byte) code, 0}, reply)));
    }

    /**
     * With selection on, whether the tag holds the mask of a select slot: index, target, action,
     * bank, bit position (4 bytes; the EPC starts at bit 32), bit count, 0, mask.
     */
    private static boolean selected(String epc) {
        if (get(24) == 0 || selects.isEmpty())
            return true;
        for (byte[] s : selects.values()) {
            int start = (toInt(Arrays.copyOfRange(s, 4, 8)) - 32) / 4, digits = (s[8] & 0xFF) / 4;
            String mask = hex(Arrays.copyOfRange(s, 10, s.length));
            if (s[3] == 1 && start >= 0 && mask.length() >= digits && epc.regionMatches(true, start, mask, 0, digits))
                return true;
        }
        return false;
    }

    /**
     * Write (bank, word offset, words, password), lock (target, action, password) or kill (kill
     * password, password) on the first selected tag in the field; false when no tag answers.
     */
    private static boolean access(int code, byte[] data) {
        synchronized (field) {
            int i = 0;
            while (i < field.size() && !selected(field.get(i)))
                i++;
            if (i == field.size())
                return false;
            if (code == 39)
                return toInt(Arrays.copyOfRange(data, data.length - 4, data.length)) == accessPwd;
            if (code == 40) {
                if (killPwd == 0 || toInt(data) != killPwd)
                    return false;
                field.remove(i);
                return true;
            }
            int offset = toInt(Arrays.copyOfRange(data, 1, 5));
            String words = hex(Arrays.copyOfRange(data, 5, data.length - 4));
            if (data[0] == 1 && offset == 1)
                field.set(i, words.substring(4));
            else if (data[0] == 0 && (offset == 0 || offset == 2) && words.length() == 8) {
                int pwd = (int) Long.parseLong(words, 16);
                if (offset == 0) killPwd = pwd;
                else accessPwd = pwd;
            }
            return true;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02X", b));
        return hex.toString();
    }

    private static int get(int code) {
        Integer v = values.get(0x100 + code);
        return v != null ? v : 0;
    }

    /** Tag report: 2, 3, EPC length, PC, EPC, RSSI (-50.0 dBm), 2 bytes, phase, frequency, no custom data. */
    private static byte[] tagReport(String epc) {
        byte[] e = new byte[epc.length() / 2];
        for (int i = 0; i < e.length; i++)
            e[i] = (byte) Integer.parseInt(epc.substring(i * 2, i * 2 + 2), 16);
        byte[] r = new byte[e.length + 15];
        r[0] = 2;
        r[1] = 3;
        r[2] = (byte) e.length;
        r[3] = (byte) (e.length / 2 << 3);
        System.arraycopy(e, 0, r, 5, e.length);
        System.arraycopy(le(-500), 0, r, e.length + 5, 2);
        System.arraycopy(le(920500), 0, r, e.length + 10, 4);
        return frame(0xB3, r);
    }

    private static byte[] frame(int header, byte[] body) {
        int head = header == 0xF3 ? 5 : 6;
        byte[] f = new byte[head + body.length + 2];
        f[0] = (byte) header;
        f[1] = (byte) (header - 3);
        f[head - 3] = 3;
        f[head - 2] = (byte) (f.length >> 8);
        f[head - 1] = (byte) f.length;
        System.arraycopy(body, 0, f, head, body.length);
        int sum = 0;
        for (int i = 0; i < f.length - 2; i++)
            sum += f[i] & 0xFF;
        f[f.length - 2] = (byte) (sum >> 8);
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static int toInt(byte[] d) {
        return (d[0] & 0xFF) | (d[1] & 0xFF) << 8 | (d[2] & 0xFF) << 16 | (d[3] & 0xFF) << 24;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
