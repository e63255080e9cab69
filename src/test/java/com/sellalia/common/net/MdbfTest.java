/*
 * Round-trips MDBF and MDBFNew records through pack, unpack and append. The first test builds a
 * three-record MDBF by appending packed single records, then packs it followed by a one-record
 * MDBF into one buffer. It checks that unpack consumes only the first block. The second test
 * splits a five-record MDBFNew into two packed parts: after the first part the reader already
 * knows the total, and appending the second part completes it.
 */
package com.sellalia.common.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MdbfTest {

    private static MDBF record(String code, int amount) {
        MDBF record = new MDBF();
        record.add(8, code);
        record.add(23, amount);
        return record;
    }

    @Test
    public void mdbfRecordsSurvivePackAndUnpackBackToBack() {
        byte[] buf = new byte[512];
        MDBF rows = record("600000", 100);
        for (int i = 1; i < 3; i++) {
            byte[] one = new byte[64];
            // Each pass packs one record and appends its bytes, so rows ends with 600000/100,
            // 600001/101 and 600002/102.
            rows.append(one, 0, record("60000" + i, 100 + i).pack(0, 1, one, 0, one.length));
        }
        int first = rows.pack(0, 3, buf, 0, buf.length);
        MDBF holder = new MDBF();
        holder.add(5, "A123");
        int total = first + holder.pack(0, 1, buf, first, buf.length - first);

        MDBF read = new MDBF();
        // unpack returns the bytes it consumed, which is exactly the first block, leaving the
        // holder block that follows untouched.
        assertEquals(first, read.unpack(buf, 0, total));
        assertEquals(3, read.getRecordCount());
        read.moveToRecord(2);
        assertEquals("600002", read.getString(8));
        assertEquals(102, read.getInt(23));
        // Field 5 is absent from these records and reads as the empty string.
        assertEquals("", read.getString(5));
        read.moveFirst();
        assertEquals(100, read.getInt(23));
        MDBF second = new MDBF();
        second.unpack(buf, first, total - first);
        assertEquals("A123", second.getString(5));
        // A 10-byte buffer cannot hold the three records, so pack returns -1.
        assertEquals(-1, read.pack(0, 3, buf, 0, 10));
    }

    @Test
    public void mdbfNewInPartsIsWholeWhenTotalIsReached() {
        MDBFNew all = new MDBFNew();
        byte[] one = new byte[64];
        for (int i = 0; i < 5; i++) {
            MDBFNew row = new MDBFNew();
            row.add(736, "1000000" + i);
            row.add(2214, "期权" + i);
            all.append(one, 0, row.pack(0, 1, one, 0, one.length));
        }
        byte[] part1 = new byte[256];
        byte[] part2 = new byte[256];
        int n1 = all.pack(0, 3, part1, 0, part1.length);
        // The second part carries the remaining records 3 and 4.
        int n2 = all.pack(3, 5, part2, 0, part2.length);

        MDBFNew read = new MDBFNew();
        read.unpack(part1, 0, n1);
        // The first part already reports the total of 5, although it holds only 3 records.
        assertEquals(5, read.getTotalCount());
        assertEquals(3, read.getRecordCount());
        read.append(part2, 0, n2);
        assertEquals(read.getTotalCount(), read.getRecordCount());
        read.moveToRecord(4);
        assertEquals("期权4", read.getString(2214));
        // Field 736 was stored as the string "10000004" and reads back through getInt as the
        // number.
        assertEquals(10000004, read.getInt(736));
    }
}
