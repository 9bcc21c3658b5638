package com.example.mysdk;

/**
 * Zapletal 1987 (Zapletal A, Samanek M, Paul T, Prog Respir Res 22, Karger 1987) from 6 to under
 * 18 years; ECCS/ERS 1993, as in ERS_Knudson, for adults from 18 to 99. Zapletal publishes no SD,
 * so children get only the predicted value and the name.
 */
public class ERS_Zapletal implements iPredicted {

    // code, then log10(Y) = a + b x log10(height in cm) for boys (a, b) and girls (a, b), then
    // the divisor that turns Y into L (mL for volumes).
    private static final double[][] ZAPLETAL = {
            {1, -2.9236, 2.9360, -2.7040, 2.8181, 1000},
            {2, -2.8652, 2.8729, -2.6056, 2.7413, 1000},
            {26, -2.5768, 2.7799, -2.2970, 2.6361, 1000},
            {3, -4.3722, 2.3422, -4.3722, 2.3422, 1},
            {5, -4.6651, 2.3588, -4.6651, 2.3588, 1},
            {14, -4.0164, 2.1541, -4.0164, 2.1541, 1},
            {15, -4.2168, 2.1771, -4.2168, 2.1771, 1},
            {4, -4.5808, 2.2116, -4.5808, 2.2116, 1}};
    private static final String[] NAMES = {"FVC", "FEV1", "VC", "PEF", "FEF2575", "FEF25", "FEF50", "FEF75"};

    @Override
    public void getLocalValue(Patient LocalPatient, SpiroParameter LocalParameter) throws Exception {
        if (LocalPatient.getAge() >= 18) {
            new ERS_Knudson().getLocalValue(LocalPatient, LocalParameter);
            return;
        }
        int g = LocalPatient.getGender();
        for (int i = 0; i < ZAPLETAL.length; i++) {
            double[] row = ZAPLETAL[i];
            if (row[0] == LocalParameter.getCODE()) {
                // Under 6 years, or for a gender other than 0 and 1, only the name is written.
                if ((g == Patient.GENDER_MALE || g == Patient.GENDER_FEMALE) && LocalPatient.getAge() >= 6) {
                    LocalParameter.setPredictedValue(Math.pow(10, row[1 + 2 * g] + row[2 + 2 * g] * Math.log10(LocalPatient.getHeigth())) / row[5]);
                }
                LocalParameter.setParameterName(NAMES[i]);
            }
        }
    }
}
