package com.sellalia.common.net;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What MDBF and MDBFNew share: records of values keyed by field id, read on the current record.
 * The block layout is written down in CMobileProt.
 */
abstract class RecordSet {
    private final boolean withTotal;
    private final List<Integer> fields = new ArrayList<>();
    private final List<Map<Integer, byte[]>> records = new ArrayList<>();
    private int current;
    private int totalCount;

    RecordSet(boolean withTotal) {
        this.withTotal = withTotal;
    }

    /** Sets a field of the current record; moved past the last record, it starts a new one. */
    public void add(int key, byte[] value) {
        while (records.size() <= current) {
            records.add(new HashMap<>());
        }
        if (!fields.contains(key)) {
            fields.add(key);
        }
        records.get(current).put(key, value);
    }

    public void add(int key, String value) {
        add(key, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
    }

    public void add(int key, int value) {
        add(key, String.valueOf(value));
    }

    public int getRecordCount() {
        return records.size();
    }

    int total() {
        return totalCount;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public int getFieldId(int col) {
        return fields.get(col);
    }

    public void moveFirst() {
        current = 0;
    }

    public void moveToRecord(int rec) {
        current = rec;
    }

    /** The raw bytes of a field of the current record, null when there are none. */
    public byte[] getBytes(int key) {
        return current >= 0 && current < records.size() ? records.get(current).get(key) : null;
    }

    /** A field of the current record as text: "" when the field or the record is missing. */
    public String getString(int key) {
        byte[] value = getBytes(key);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** A field of the current record as a number: 0 when missing or not a number. */
    public int getInt(int key) {
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Writes count records from firstRec on as one block at dst[off]; returns its length, -1 if over max. */
    public int pack(int firstRec, int count, byte[] dst, int off, int max) {
        int n = Math.max(0, Math.min(count, records.size() - firstRec));
        ByteBuffer out = ByteBuffer.wrap(dst, off, max).order(ByteOrder.LITTLE_ENDIAN);
        try {
            if (withTotal) {
                out.putInt(records.size());
            }
            out.putShort((short) fields.size());
            for (int field : fields) {
                out.putShort((short) field);
            }
            out.putShort((short) n);
            for (int r = firstRec; r < firstRec + n; r++) {
                for (int field : fields) {
                    byte[] value = records.get(r).get(field);
                    value = value == null ? new byte[0] : value;
                    out.putShort((short) value.length).put(value);
                }
            }
        } catch (BufferOverflowException e) {
            return -1;
        }
        return out.position() - off;
    }

    /** Replaces the content with the block at src[off]; returns the bytes it took, -1 if it is cut. */
    public int unpack(byte[] src, int off, int len) {
        fields.clear();
        records.clear();
        current = 0;
        return append(src, off, len);
    }

    /** Adds the records of a further block (a later part of the same reply). */
    public int append(byte[] src, int off, int len) {
        ByteBuffer in = ByteBuffer.wrap(src, off, len).order(ByteOrder.LITTLE_ENDIAN);
        try {
            if (withTotal) {
                totalCount = in.getInt();
            }
            int[] ids = new int[in.getShort() & 0xFFFF];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = in.getShort() & 0xFFFF;
                if (!fields.contains(ids[i])) {
                    fields.add(ids[i]);
                }
            }
            for (int r = in.getShort() & 0xFFFF; r > 0; r--) {
                Map<Integer, byte[]> record = new HashMap<>();
                for (int id : ids) {
                    byte[] value = new byte[in.getShort() & 0xFFFF];
                    in.get(value);
                    record.put(id, value);
                }
                records.add(record);
            }
        } catch (BufferUnderflowException e) {
            return -1;
        }
        return in.position() - off;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map<Integer, byte[]> record : records) {
            sb.append('{');
            for (int field : fields) {
                byte[] value = record.get(field);
                sb.append(field).append('=').append(value == null ? "" : new String(value, StandardCharsets.UTF_8)).append(", ");
            }
            sb.append('}');
        }
        return sb.toString();
    }
}
