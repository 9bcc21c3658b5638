package com.example.mysdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GLI-2012 reference equations (Quanjer PH et al., Eur Respir J 2012;40:1324-1343) for FVC, FEV1,
 * FEV1/FVC (as a percentage), FEF25-75 and FEF75, ages 3 to 95 (FEF25-75 and FEF75 to 90).
 * Caucasian is the set without ethnic terms; the other four GLI groups extend it with theirs.
 * Codes GLI has no equation for, PEF among them, are handed to Knudson.
 */
public class GLI_Caucasian implements iPredicted {

    private static final String[] SEX = {"male", "female"};
    // coefficients.csv: one row per sex and parameter, a0..a6, p0..p5, q0, q1.
    private static Map<String, double[]> coefficients;
    // lookup.csv: one column per spline, one value per quarter year from age 3.
    private static Map<String, double[]> splines;

    // 0 Caucasian, 1 African-American, 2 North-East Asian, 3 South-East Asian, 4 Other/mixed.
    private final int ethnicGroup;

    public GLI_Caucasian() {
        this(0);
    }

    GLI_Caucasian(int ethnicGroup) {
        this.ethnicGroup = ethnicGroup;
    }

    @Override
    public void getLocalValue(Patient LocalPatient, SpiroParameter LocalParameter) throws Exception {
        switch (LocalParameter.getCODE()) {
            case SpiroParameter.PARAMETER_FVC:
                this.lms(LocalPatient, LocalParameter, "FVC", 95, 1);
                LocalParameter.setParameterName("FVC");
                break;
            case SpiroParameter.PARAMETER_FEV1:
                this.lms(LocalPatient, LocalParameter, "FEV1", 95, 1);
                LocalParameter.setParameterName("FEV1");
                break;
            case 4:
                this.lms(LocalPatient, LocalParameter, "FEF75", 90, 1);
                LocalParameter.setParameterName("FEF75");
                break;
            case 5:
                this.lms(LocalPatient, LocalParameter, "FEF2575", 90, 1);
                LocalParameter.setParameterName("FEF2575");
                break;
            case 10:
                this.lms(LocalPatient, LocalParameter, "FEV1FVC", 95, 100);
                LocalParameter.setParameterName("FEV1/FVC");
                break;
            default:
                new Knudson().getLocalValue(LocalPatient, LocalParameter);
                break;
        }
    }

    /**
     * M, S and L of the LMS method; the predicted value and the LLN are M and its 5th centile,
     * times scale. Outside 3 to maxAge years, or for a gender other than 0 and 1, nothing is
     * written.
     */
    private void lms(Patient pPatient, SpiroParameter pParameter, String name, double maxAge, double scale) throws Exception {
        double age = pPatient.getAge();
        if (pPatient.getGender() != Patient.GENDER_MALE && pPatient.getGender() != Patient.GENDER_FEMALE || age < 3 || age > maxAge) return;
        load();
        String column = SEX[pPatient.getGender()] + "_" + name;
        double[] c = coefficients.get(column);
        // The group's terms: a3..a6 in M and p2..p5 in S; Caucasian has none.
        double mEthnic = ethnicGroup == 0 ? 0 : c[2 + ethnicGroup];
        double sEthnic = ethnicGroup == 0 ? 0 : c[8 + ethnicGroup];
        double m = Math.exp(c[0] + c[1] * Math.log(pPatient.getHeigth()) + c[2] * Math.log(age)
                + mEthnic + spline(column + "_Mspline", age)) * scale;
        double s = Math.exp(c[7] + c[8] * Math.log(age) + sEthnic + spline(column + "_Sspline", age));
        double l = c[13] + c[14] * Math.log(age) + spline(column + "_Lspline", age);
        pParameter.setPredictedValue(m);
        // Where L is near 0 the LMS formulas take their limit, the log-normal form.
        if (Math.abs(l) < 1e-6) {
            pParameter.setLlnValue(m * Math.exp(-1.645 * s));
            if (pParameter.getMeasuredValue() > 0)
                pParameter.setzScoreValue(Math.log(pParameter.getMeasuredValue() / m) / s);
        } else {
            pParameter.setLlnValue(m * Math.pow(1 - 1.645 * l * s, 1 / l));
            if (pParameter.getMeasuredValue() > 0)
                pParameter.setzScoreValue((Math.pow(pParameter.getMeasuredValue() / m, l) - 1) / (l * s));
        }
    }

    /**
     * Interpolates linearly between the two quarter-year rows around age. A spline with no column
     * is 0 at every age.
     */
    private static double spline(String column, double age) {
        double[] values = splines.get(column);
        if (values == null) return 0;
        int i = (int) Math.floor((age - 3) / 0.25);
        double t = (age - 3) / 0.25 - i;
        return t == 0 ? values[i] : values[i] + t * (values[i + 1] - values[i]);
    }

    private static synchronized void load() throws Exception {
        if (splines != null) return;
        coefficients = new HashMap<>();
        List<String[]> rows = read("coefficients.csv");
        for (String[] row : rows.subList(1, rows.size())) {
            double[] c = new double[row.length - 2];
            for (int i = 2; i < row.length; i++) c[i - 2] = Double.parseDouble(row[i]);
            coefficients.put(row[0] + "_" + row[1], c);
        }
        rows = read("lookup.csv");
        String[] header = rows.remove(0);
        Map<String, double[]> columns = new HashMap<>();
        for (int j = 1; j < header.length; j++) {
            double[] values = new double[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                String[] row = rows.get(i);
                // FEF25-75 and FEF75 have no cells above 90 years.
                values[i] = j < row.length && !row[j].isEmpty() ? Double.parseDouble(row[j]) : Double.NaN;
            }
            columns.put(header[j], values);
        }
        splines = columns;
    }

    private static List<String[]> read(String file) throws Exception {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                GLI_Caucasian.class.getResourceAsStream("/gli2012/" + file), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) rows.add(line.split(",", -1));
        }
        return rows;
    }
}
