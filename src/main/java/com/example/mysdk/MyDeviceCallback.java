package com.example.mysdk;

/**
 * Receives the predicted and actual percentages of the target during a blow, and then its PEF
 * (cL/s), FEV1 (cL), raw quality code and quality message code.
 */
public interface MyDeviceCallback {
    void listenFlowUpdated(float predictedPercentage, float actualPercentage);
    void listenResultsUpdated(int pef_cLs,int fev1_cL,int qualityCode, int qualityMessageCode);

}
