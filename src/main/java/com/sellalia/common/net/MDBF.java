package com.sellalia.common.net;

/**
 * A record set of the older body format: field ids and records, no total (layout in CMobileProt).
 */
public class MDBF extends RecordSet {
    public MDBF() {
        super(false);
    }
}
