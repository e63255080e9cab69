package com.sellalia.common.bean;

import java.io.Serializable;

/**
 * A combination the positions allow (组合申报): the strategy (cldm, clmc), its legs (topValues,
 * bottomValues; one-leg strategies have no bottom), how many can be combined (kysl; kbsl the
 * server's figure), and the margin per unit and in all before (dwbzjsq) and after (dwbzjsf, bzjsf)
 * combining. Listed in the order of the legs' contracts.
 */
public class GroupDepositInfo implements Serializable, Comparable<GroupDepositInfo> {
    public PositionInfo topValues;
    public PositionInfo bottomValues;
    public String cldm;
    public String clmc;
    public String kysl;
    public String kbsl;
    public String dwbzjsq;
    public String dwbzjsf;
    public String bzjsf;
    public boolean isShowbzjsq;
    public boolean isShowbzjsf;
    /** The declaration's request type: 45 combine, 46 split. */
    public int type;
    public String title;
    /** The legs' underlying. */
    public String zqmc;

    private String legs() {
        return (topValues == null ? "" : topValues.hydm) + "/" + (bottomValues == null ? "" : bottomValues.hydm);
    }

    @Override
    public int compareTo(GroupDepositInfo other) {
        return legs().compareTo(other.legs());
    }
}
