package com.sellalia.common.net;

/**
 * A record set of the newer body format (frame flag unused = 1): each block also carries the
 * number of records of the whole result, so a reply sent in parts is complete when
 * getTotalCount() == getRecordCount().
 */
public class MDBFNew extends RecordSet {
    public MDBFNew() {
        super(true);
    }

    public int getTotalCount() {
        return total();
    }
}
