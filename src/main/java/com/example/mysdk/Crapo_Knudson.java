package com.example.mysdk;

/**
 * Knudson 1983 under 18 years; Crapo 1981 (Crapo RO, Morris AH, Gardner RM, Am Rev Respir Dis
 * 1981;123:659-664) for adults from 18 to 99. Adult codes without a Crapo equation, PEF among
 * them, are left untouched.
 */
public class Crapo_Knudson implements iPredicted {

    // code, then for men and for women: height (cm), age and constant coefficients, and the SEE
    // (0 where none is published).
    private static final double[][] CRAPO = {
            {1, 0.0600, -0.0214, -4.650, 0.644, 0.0491, -0.0216, -3.590, 0},
            {2, 0.0414, -0.0244, -2.190, 0.486, 0.0342, -0.0255, -1.578, 0.33},
            {10, -0.1300, -0.152, 110.49, 4.78, -0.2020, -0.252, 126.58, 5.3},
            {5, 0.0204, -0.038, 2.133, 0.962, 0.0154, -0.046, 2.683, 0},
            {12, 0.0535, -0.0271, -3.512, 0, 0.0442, -0.0257, -2.745, 0},
            {22, -0.0627, -0.145, 112.09, 0, -0.0937, -0.163, 118.16, 0}};
    private static final String[] NAMES = {"FVC", "FEV1", "FEV1/FVC", "FEF2575", "FEV3", "FEV3/FVC"};

    @Override
    public void getLocalValue(Patient LocalPatient, SpiroParameter LocalParameter) throws Exception {
        ERS_Knudson.knudsonOrAdult(LocalPatient, LocalParameter, CRAPO, NAMES, LocalPatient.getHeigth(), LocalPatient.getAge());
    }
}
