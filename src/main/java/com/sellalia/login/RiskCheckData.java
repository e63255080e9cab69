package com.sellalia.login;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a risk questionnaire (风险测评): its number on the server (questNo) and on the
 * page (orderNum), its text, its options, and the answer: a single choice (questType 0, answer the
 * 1-based option) or several (questType 1, chooses).
 */
public class RiskCheckData implements Serializable {
    public int questNo;
    public int orderNum;
    public int questType;
    public String title;
    public String answer;
    public List<String> chooseItem = new ArrayList<>();
    public List<Integer> chooses = new ArrayList<>();

    /** The question of that server number, null when there is none. */
    public static RiskCheckData getDataFromQuestNo(int questNo, List<RiskCheckData> list) {
        for (RiskCheckData data : list) {
            if (data.questNo == questNo) {
                return data;
            }
        }
        return null;
    }
}
