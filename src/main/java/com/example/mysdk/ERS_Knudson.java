package com.example.mysdk;

/**
 * Knudson 1983 under 18 years; ECCS/ERS 1993 (Quanjer PH et al., Eur Respir J 1993;6 Suppl 16,
 * Table 6) for adults from 18 to 99, with age 25 used from 18 to 25. Adult codes without an ERS
 * equation are left untouched.
 */
public class ERS_Knudson implements iPredicted {

    // code, then for men and for women: height (m), age and constant coefficients, and the RSD.
    private static final double[][] ERS = {
            {24, 6.10, -0.028, -4.65, 0.56, 4.66, -0.024, -3.28, 0.42},
            {1, 5.76, -0.026, -4.34, 0.61, 4.43, -0.026, -2.89, 0.43},
            {2, 4.30, -0.029, -2.49, 0.51, 3.95, -0.025, -2.60, 0.38},
            {21, 0, -0.18, 87.21, 7.17, 0, -0.19, 89.10, 6.51},
            {5, 1.94, -0.043, 2.70, 1.04, 1.25, -0.034, 2.92, 0.85},
            {3, 6.14, -0.043, 0.15, 1.21, 5.50, -0.030, -1.11, 0.90},
            {14, 5.46, -0.029, -0.47, 1.71, 3.22, -0.025, 1.60, 1.35},
            {15, 3.79, -0.031, -0.35, 1.32, 2.45, -0.025, 1.16, 1.10},
            {4, 2.61, -0.026, -1.34, 0.78, 1.05, -0.025, 1.11, 0.69}};
    private static final String[] NAMES = {"IVC", "FVC", "FEV1", "FEV1/VC", "FEF2575", "PEF", "FEF25", "FEF50", "FEF75"};

    @Override
    public void getLocalValue(Patient LocalPatient, SpiroParameter LocalParameter) throws Exception {
        knudsonOrAdult(LocalPatient, LocalParameter, ERS, NAMES, LocalPatient.getHeigth() / 100, Math.max(LocalPatient.getAge(), 25));
    }

    /**
     * Under 18 years hands over to Knudson. From 18 the row of table (code first, then four
     * values per gender) for the parameter's code gives height, age and constant terms of the
     * patient's gender, LLN = predicted - 1.645 x RSD and, for a measured value, the z-score; a
     * row with RSD 0 gives only the predicted value. Above 99 years, or for a gender other than 0
     * and 1, only the name is written, as Knudson does. A code with no row is left untouched.
     */
    static void knudsonOrAdult(Patient pPatient, SpiroParameter pParameter, double[][] table, String[] names, double height, double age) throws Exception {
        if (pPatient.getAge() < 18) {
            new Knudson().getLocalValue(pPatient, pParameter);
            return;
        }
        int g = pPatient.getGender();
        for (int i = 0; i < table.length; i++) {
            double[] row = table[i];
            if (row[0] != pParameter.getCODE()) continue;
            if ((g == Patient.GENDER_MALE || g == Patient.GENDER_FEMALE) && pPatient.getAge() <= 99) {
                pParameter.setPredictedValue(row[1 + 4 * g] * height + row[2 + 4 * g] * age + row[3 + 4 * g]);
                double rsd = row[4 + 4 * g];
                if (rsd > 0) {
                    pParameter.setLlnValue(pParameter.getPredictedValue() - 1.645 * rsd);
                    if (pParameter.getMeasuredValue() > 0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue() - pParameter.getPredictedValue()) / rsd);
                }
            }
            pParameter.setParameterName(names[i]);
        }
    }
}
