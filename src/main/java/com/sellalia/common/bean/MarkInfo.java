package com.sellalia.common.bean;

/**
 * The texts of a risk-assessment result (风险测评结果) as the check reply gives them: the notice and
 * its title, the confirmation text, the risk mark, the tip, the level's name and the score, with
 * the answers that were checked.
 */
public class MarkInfo {
    public String answer;
    public String retinfo;
    public String retinfo_title;
    public String tworetinfo;
    public String riskmark;
    public String tipInfo;
    public String dictentryname;
    public String surveyscore;
}
