package com.sellalia.common.bean;

/**
 * A suitability (适当性) request: questionnaire, answers, agreement sign.
 */
public class SdxInfo extends BaseBean {
    public String ProtocalIndex;
    public String accRiskLevel;
    public String mutualValue;
}
