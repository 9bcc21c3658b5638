/*
 * Scales a predicted parameter value by a factor chosen from the patient's ethnic code and the
 * parameter's code, and divides a measured FEV1 by the matching factor. Both public methods first
 * turn the patient's ethnic code into a correction id through ethnicCorrectionWithPredictedCode,
 * so the forward and inverse tables are keyed the same way. The forward method picks a per-id
 * factor between 0.85 and 0.9 that applies only to one fixed group of parameter codes, and leaves
 * every other code and every unlisted id unchanged. The class keeps no state, so its methods may
 * be called in any order and on any instance.
 */
package com.example.mysdk;

public class ATSEthnicCorrection {
    /**
     * No setup is needed; with no fields, every instance behaves the same and one can serve any
     * number of calls.
     */
    public ATSEthnicCorrection(){}
    /**
     * Returns LocalParameter's predicted value corrected for localpatient's group; the result
     * equals the input whenever the remapped id or the parameter code has no scaling case. Both
     * arguments are dereferenced with no null check, so a null one ends in a NullPointerException
     * before any switch runs.
     */
    public double ethniGroupCorrection(SpiroParameter LocalParameter, Patient localpatient) throws Exception {
        // Read once and reused by every branch; no range is checked, so a zero or negative
        // predicted value is scaled the same way as a positive one.
        double predictedvalue = LocalParameter.getPredictedValue();
        // The inner switches compare this code with SpiroParameter's constants and with bare
        // numbers in the same switch; Java rejects duplicate case labels, so those constants
        // differ from every bare number listed.
        int idpredictedCode = LocalParameter.getCODE();
        // Not the raw ethnic code: four Patient groups collapse to 1,
        // Patient.ETHNICITY_ARICAN_AMERICAN becomes 9, and any other code passes through unchanged
        // and picks its own case below.
        int idEthnicCorrection = ethnicCorrectionWithPredictedCode(localpatient);
        // Ids 1, 2, 3, 10, 11, 13, 14 and anything unlisted return the value untouched; ids 4 to
        // 9, 12 and 15 each go to an inner table, and those tables differ only in their factor.
        switch (idEthnicCorrection) {
            // Id 1 is where the four collapsed Patient groups land, so their predicted values
            // never change.
            case 1:
                return predictedvalue;
            // Ids 2 and 3 can only come from an unlisted ethnic code passed through as is, because
            // every listed group maps to 1 or 9.
            case 2:
                return predictedvalue;
            case 3:
                return predictedvalue;
            // Factor 0.89. Example: a predicted FVC of 4.00 comes back as 4.00 * 0.89 = 3.56,
            // while a predicted PEF of 4.00 stays 4.00.
            case 4:
                // Each inner table has the same shape: FVC, FEV1 and codes 11, 12, 17, 18, 23 to
                // 28 and 33 take the factor; PEF and codes 4, 5, 10, 13 to 15, 19 to 22 and 35 to
                // 37 are multiplied by 1.0; any other code reaches default and is returned as is.
                switch (idpredictedCode) {
                    // FVC and FEV1 are the two named codes that take the group factor in every
                    // inner table.
                    case SpiroParameter.PARAMETER_FVC:
                        return predictedvalue * 0.89;
                    case SpiroParameter.PARAMETER_FEV1:
                        return predictedvalue * 0.89;
                    case SpiroParameter.PARAMETER_PEF:
                        // Multiplying by 1.0 gives back the same double, so this and every other
                        // 1.0 case returns exactly what default would.
                        return predictedvalue * 1.0;
                    // Every case returns, so no break is needed and no branch can fall through
                    // into the next inner or outer case.
                    case 4:
                        return predictedvalue * 1.0;
                    case 5:
                        return predictedvalue * 1.0;
                    case 10:
                        return predictedvalue * 1.0;
                    // Codes 11 and 12 are scaled like FVC and FEV1, whereas 4, 5 and 10 above are
                    // not.
                    case 11:
                        return predictedvalue * 0.89;
                    case 12:
                        return predictedvalue * 0.89;
                    case 13:
                        return predictedvalue * 1.0;
                    case 14:
                        return predictedvalue * 1.0;
                    case 15:
                        return predictedvalue * 1.0;
                    case 17:
                        return predictedvalue * 0.89;
                    case 18:
                        return predictedvalue * 0.89;
                    case 19:
                        return predictedvalue * 1.0;
                    case 20:
                        return predictedvalue * 1.0;
                    case 21:
                        return predictedvalue * 1.0;
                    case 22:
                        return predictedvalue * 1.0;
                    // From here through code 28 every code takes the factor; codes 29 to 32 and 34
                    // have no case and reach default unscaled.
                    case 23:
                        return predictedvalue * 0.89;
                    case 24:
                        return predictedvalue * 0.89;
                    case 25:
                        return predictedvalue * 0.89;
                    case 26:
                        return predictedvalue * 0.89;
                    case 27:
                        return predictedvalue * 0.89;
                    case 28:
                        return predictedvalue * 0.89;
                    // Code 33 is the last scaled code; 35 to 37 below are left as they are.
                    case 33:
                        return predictedvalue * 0.89;
                    case 35:
                        return predictedvalue * 1.0;
                    case 36:
                        return predictedvalue * 1.0;
                    case 37:
                        return predictedvalue * 1.0;
                    // Covers codes such as 16, 29 to 32, 34, anything above 37, zero and negative
                    // codes.
                    default:
                        return predictedvalue;
                }
            // Factor 0.9, shared with ids 6, 8 and 9: a predicted FEV1 of 3.50 becomes 3.50 * 0.9
            // = 3.15.
            case 5:
                switch (idpredictedCode) {
                    case SpiroParameter.PARAMETER_FVC:
                        return predictedvalue * 0.9;
                    case SpiroParameter.PARAMETER_FEV1:
                        return predictedvalue * 0.9;
                    case SpiroParameter.PARAMETER_PEF:
                        return predictedvalue * 1.0;
                    case 4:
                        return predictedvalue * 1.0;
                    case 5:
                        return predictedvalue * 1.0;
                    case 10:
                        return predictedvalue * 1.0;
                    case 11:
                        return predictedvalue * 0.9;
                    case 12:
                        return predictedvalue * 0.9;
                    case 13:
                        return predictedvalue * 1.0;
                    case 14:
                        return predictedvalue * 1.0;
                    case 15:
                        return predictedvalue * 1.0;
                    case 17:
                        return predictedvalue * 0.9;
                    case 18:
                        return predictedvalue * 0.9;
                    case 19:
                        return predictedvalue * 1.0;
                    case 20:
                        return predictedvalue * 1.0;
                    case 21:
                        return predictedvalue * 1.0;
                    case 22:
                        return predictedvalue * 1.0;
                    case 23:
                        return predictedvalue * 0.9;
                    case 24:
                        return predictedvalue * 0.9;
                    case 25:
                        return predictedvalue * 0.9;
                    case 26:
                        return predictedvalue * 0.9;
                    case 27:
                        return predictedvalue * 0.9;
                    case 28:
                        return predictedvalue * 0.9;
                    case 33:
                        return predictedvalue * 0.9;
                    case 35:
                        return predictedvalue * 1.0;
                    case 36:
                        return predictedvalue * 1.0;
                    case 37:
                        return predictedvalue * 1.0;
                    default:
                        return predictedvalue;
                }
            // Same 0.9 table as id 5, written out again in full; the copies for ids 5, 6, 8 and 9
            // are independent, so editing one changes only that id.
            case 6:
                switch (idpredictedCode) {
                    case SpiroParameter.PARAMETER_FVC:
                        return predictedvalue * 0.9;
                    case SpiroParameter.PARAMETER_FEV1:
                        return predictedvalue * 0.9;
                    case SpiroParameter.PARAMETER_PEF:
                        return predictedvalue * 1.0;
                    case 4:
                        return predictedvalue * 1.0;
                    case 5:
                        return predictedvalue * 1.0;
                    case 10:
                        return predictedvalue * 1.0;
                    case 11:
                        return predictedvalue * 0.9;
                    case 12:
                        return predictedvalue * 0.9;
                    case 13:
                        return predictedvalue * 1.0;
                    case 14:
                        return predictedvalue * 1.0;
                    case 15:
                        return predictedvalue * 1.0;
                    case 17:
                        return predictedvalue * 0.9;
                    case 18:
                        return predictedvalue * 0.9;
                    case 19:
                        return predictedvalue * 1.0;
                    case 20:
                        return predictedvalue * 1.0;
                    case 21:
                        return predictedvalue * 1.0;
                    case 22:
                        return predictedvalue * 1.0;
                    case 23:
                        return predictedvalue * 0.9;
                    case 24:
                        return predictedvalue * 0.9;
                    case 25:
                        return predictedvalue * 0.9;
                    case 26:
                        return predictedvalue * 0.9;
                    case 27:
                        return predictedvalue * 0.9;
                    case 28:
                        return predictedvalue * 0.9;
                    case 33:
                        return predictedvalue * 0.9;
                    case 35:
                        return predictedvalue * 1.0;
                    case 36:
                        return predictedvalue * 1.0;
                    case 37:
                        return predictedvalue * 1.0;
                    default:
                        return predictedvalue;
                }
            // Factor 0.87: a predicted FEV1 of 3.00 becomes 3.00 * 0.87 = 2.61, while code 35 is
            // returned unchanged.
            case 7:
                switch (idpredictedCode) {
                    case SpiroParameter.PARAMETER_FVC:
                        return predictedvalue * 0.87;
                    case SpiroParameter.PARAMETER_FEV1:
                        return predictedvalue * 0.87;
                    case SpiroParameter.PARAMETER_PEF:
                        return predictedvalue * 1.0;
                    case 4:
                        return predictedvalue * 1.0;
                    case 5:
                        return predictedvalue * 1.0;
                    case 10:
                        return predictedvalue * 1.0;
                    case 11:
                        return predictedvalue * 0.87;
                    case 12:
                        return predictedvalue * 0.87;
                    case 13:
                        return predictedvalue * 1.0;
                    case 14:
                        return predictedvalue * 1.0;
                    case 15:
                        return predictedvalue * 1.0;
                    case 17:
                        return predictedvalue * 0.87;
                    case 18:
                        return predictedvalue * 0.87;
                    case 19:
                        return predictedvalue * 1.0;
                    case 20:
                        return predictedvalue * 1.0;
                    case 21:
                        return predictedvalue * 1.0;
                    case 22:
                        return predictedvalue * 1.0;
                    case 23:
                        return predictedvalue * 0.87;
                    case 24:
                        return predictedvalue * 0.87;
                    case 25:
                        return predictedvalue * 0.87;
                    case 26:
                        return predictedvalue * 0.87;
                    case 27:
                        return predictedvalue * 0.87;
                    case 28:
                        return predictedvalue * 0.87;
                    case 33:
                        return predictedvalue * 0.87;
                    case 35:
                        return predictedvalue * 1.0;
                    case 36:
                        return predictedvalue * 1.0;
                    case 37:
                        return predictedvalue * 1.0;
                    default:
                        return predictedvalue;
                }
            // Another full copy of the 0.9 table.
            case 8:
                switch (idpredictedCode) {
                    case SpiroParameter.PARAMETER_FVC:
                        return predictedvalue * 0.9;
                    case SpiroParameter.PARAMETER_FEV1:
                        return predictedvalue * 0.9;
                    case SpiroParameter.PARAMETER_PEF:
                        return predictedvalue * 1.0;
                    case 4:
                        return predictedvalue * 1.0;
                    case 5:
                        return predictedvalue * 1.0;
                    case 10:
                        return predictedvalue * 1.0;
                    case 11:
                        return predictedvalue * 0.9;
                    case 12:
                        return predictedvalue * 0.9;
                    case 13:
                        return predictedvalue * 1.0;
                    case 14:
                        return predictedvalue * 1.0;
                    case 15:
                        return predictedvalue * 1.0;
                    case 17:
                        return predictedvalue * 0.9;
                    case 18:
                        return predictedvalue * 0.9;
                    case 19:
                        return predictedvalue * 1.0;
                    case 20:
                        return predictedvalue * 1.0;
                    case 21:
                        return predictedvalue * 1.0;
                    case 22:
                        return predictedvalue * 1.0;
                    case 23:
                        return predictedvalue * 0.9;
                    case 24:
                        return predictedvalue * 0.9;
                    case 25:
                        return predictedvalue * 0.9;
                    case 26:
                        return predictedvalue * 0.9;
                    case 27:
                        return predictedvalue * 0.9;
                    case 28:
                        return predictedvalue * 0.9;
                    case 33:
                        return predictedvalue * 0.9;
                    case 35:
                        return predictedvalue * 1.0;
                    case 36:
                        return predictedvalue * 1.0;
                    case 37:
                        return predictedvalue * 1.0;
                    default:
                        return predictedvalue;
                }
            // Patient.ETHNICITY_ARICAN_AMERICAN is remapped to this id, so that group's FVC and
            // FEV1 predictions drop by a tenth, for example 5.00 to 4.50.
            case 9:
                switch (idpredictedCode) {
                    case SpiroParameter.PARAMETER_FVC:
                        return predictedvalue * 0.9;
                    case SpiroParameter.PARAMETER_FEV1:
                        return predictedvalue * 0.9;
                    case SpiroParameter.PARAMETER_PEF:
                        return predictedvalue * 1.0;
                    case 4:
                        return predictedvalue * 1.0;
                    case 5:
                        return predictedvalue * 1.0;
                    case 10:
                        return predictedvalue * 1.0;
                    case 11:
                        return predictedvalue * 0.9;
                    case 12:
                        return predictedvalue * 0.9;
                    case 13:
                        return predictedvalue * 1.0;
                    case 14:
                        return predictedvalue * 1.0;
                    case 15:
                        return predictedvalue * 1.0;
                    case 17:
                        return predictedvalue * 0.9;
                    case 18:
                        return predictedvalue * 0.9;
                    case 19:
                        return predictedvalue * 1.0;
                    case 20:
                        return predictedvalue * 1.0;
                    case 21:
                        return predictedvalue * 1.0;
                    case 22:
                        return predictedvalue * 1.0;
                    case 23:
                        return predictedvalue * 0.9;
                    case 24:
                        return predictedvalue * 0.9;
                    case 25:
                        return predictedvalue * 0.9;
                    case 26:
                        return predictedvalue * 0.9;
                    case 27:
                        return predictedvalue * 0.9;
                    case 28:
                        return predictedvalue * 0.9;
                    case 33:
                        return predictedvalue * 0.9;
                    case 35:
                        return predictedvalue * 1.0;
                    case 36:
                        return predictedvalue * 1.0;
                    case 37:
                        return predictedvalue * 1.0;
                    default:
                        return predictedvalue;
                }
            // Ids 10 and 11 get no scaling; in the inverse method id 11 has no case but reaches
            // default, so the two methods still agree.
            case 10:
                return predictedvalue;
            case 11:
                return predictedvalue;
            case 12:
                // Factor 0.85, the largest reduction in the class: a predicted FVC of 4.00 becomes
                // 4.00 * 0.85 = 3.40.
                switch (idpredictedCode) {
                    case SpiroParameter.PARAMETER_FVC:
                        return predictedvalue * 0.85;
                    case SpiroParameter.PARAMETER_FEV1:
                        return predictedvalue * 0.85;
                    case SpiroParameter.PARAMETER_PEF:
                        return predictedvalue * 1.0;
                    case 4:
                        return predictedvalue * 1.0;
                    case 5:
                        return predictedvalue * 1.0;
                    case 10:
                        return predictedvalue * 1.0;
                    case 11:
                        return predictedvalue * 0.85;
                    case 12:
                        return predictedvalue * 0.85;
                    case 13:
                        return predictedvalue * 1.0;
                    case 14:
                        return predictedvalue * 1.0;
                    case 15:
                        return predictedvalue * 1.0;
                    case 17:
                        return predictedvalue * 0.85;
                    case 18:
                        return predictedvalue * 0.85;
                    case 19:
                        return predictedvalue * 1.0;
                    case 20:
                        return predictedvalue * 1.0;
                    case 21:
                        return predictedvalue * 1.0;
                    case 22:
                        return predictedvalue * 1.0;
                    case 23:
                        return predictedvalue * 0.85;
                    case 24:
                        return predictedvalue * 0.85;
                    case 25:
                        return predictedvalue * 0.85;
                    case 26:
                        return predictedvalue * 0.85;
                    case 27:
                        return predictedvalue * 0.85;
                    case 28:
                        return predictedvalue * 0.85;
                    case 33:
                        return predictedvalue * 0.85;
                    case 35:
                        return predictedvalue * 1.0;
                    case 36:
                        return predictedvalue * 1.0;
                    case 37:
                        return predictedvalue * 1.0;
                    default:
                        return predictedvalue;
                }
            // Ids 13 and 14 return the value unscaled, like ids 1 to 3.
            case 13:
                return predictedvalue;
            case 14:
                return predictedvalue;
            // Id 15 is the last id with a table; every higher id falls to the outer default.
            case 15:
                // Factor 0.88: a predicted FEV1 of 2.50 becomes 2.50 * 0.88 = 2.20.
                switch (idpredictedCode) {
                    case SpiroParameter.PARAMETER_FVC:
                        return predictedvalue * 0.88;
                    case SpiroParameter.PARAMETER_FEV1:
                        return predictedvalue * 0.88;
                    case SpiroParameter.PARAMETER_PEF:
                        return predictedvalue * 1.0;
                    case 4:
                        return predictedvalue * 1.0;
                    case 5:
                        return predictedvalue * 1.0;
                    case 10:
                        return predictedvalue * 1.0;
                    case 11:
                        return predictedvalue * 0.88;
                    case 12:
                        return predictedvalue * 0.88;
                    case 13:
                        return predictedvalue * 1.0;
                    case 14:
                        return predictedvalue * 1.0;
                    case 15:
                        return predictedvalue * 1.0;
                    case 17:
                        return predictedvalue * 0.88;
                    case 18:
                        return predictedvalue * 0.88;
                    case 19:
                        return predictedvalue * 1.0;
                    case 20:
                        return predictedvalue * 1.0;
                    case 21:
                        return predictedvalue * 1.0;
                    case 22:
                        return predictedvalue * 1.0;
                    case 23:
                        return predictedvalue * 0.88;
                    case 24:
                        return predictedvalue * 0.88;
                    case 25:
                        return predictedvalue * 0.88;
                    case 26:
                        return predictedvalue * 0.88;
                    case 27:
                        return predictedvalue * 0.88;
                    case 28:
                        return predictedvalue * 0.88;
                    case 33:
                        return predictedvalue * 0.88;
                    case 35:
                        return predictedvalue * 1.0;
                    case 36:
                        return predictedvalue * 1.0;
                    case 37:
                        return predictedvalue * 1.0;
                    default:
                        return predictedvalue;
                }
            // Ids 16 and above, zero, negative ids and any other unlisted code keep the predicted
            // value.
            default:
                return predictedvalue;
        }
    }

    /**
     * Takes a plain FEV1 value rather than a parameter and divides it by the factor that the
     * forward method applies to FEV1 at the same remapped id. Example: id 4 turns a predicted FEV1
     * of 3.00 into 2.67, and 2.67 / 0.89 gives 3.00 back, up to floating-point rounding. A null
     * localpatient throws NullPointerException inside the remap.
     */
    public double ethniGroupCorrectionELA(double FEV1, Patient localpatient) throws Exception {
        // The remapped code, as in ethniGroupCorrection, so that each factor undoes that one.
        int idEthnicCorrection = ethnicCorrectionWithPredictedCode(localpatient);
        // Ids 16 to 22 are listed with no change, which gives the same result as default; the
        // divisors used are exactly the factors 0.89, 0.9, 0.87, 0.85 and 0.88 from above.
        switch (idEthnicCorrection) {
            case 1:
                return FEV1;
            case 2:
                return FEV1;
            case 3:
                return FEV1;
            case 4:
                // Dividing by a factor below 1 raises the value: an FEV1 of 3.56 gives 3.56 / 0.89
                // = 4.00.
                return FEV1/0.89;
            case 5:
                return FEV1/0.9;
            case 6:
                return FEV1/0.9;
            case 7:
                // 3.48 / 0.87 = 4.00, undoing the 0.87 reduction of id 7.
                return FEV1/0.87;
            case 8:
                return FEV1/0.9;
            case 9:
                // Reached by Patient.ETHNICITY_ARICAN_AMERICAN: 4.50 / 0.9 = 5.00.
                return FEV1/0.9;
            case 10:
                return FEV1;
            case 12:
                // 3.40 / 0.85 = 4.00, undoing the 0.85 reduction of id 12.
                return FEV1/0.85;
            case 13:
                return FEV1;
            case 14:
                return FEV1;
            case 15:
                // 2.20 / 0.88 = 2.50, undoing the 0.88 reduction of id 15.
                return FEV1/0.88;
            case 16:
                return FEV1;
            case 17:
                return FEV1;
            case 18:
                return FEV1;
            case 19:
                return FEV1;
            case 20:
                return FEV1;
            case 21:
                return FEV1;
            case 22:
                return FEV1;
            // Includes id 11, which has no case here; it stays unscaled, as in the forward method.
            default:
                return FEV1;
        }
    }

    /**
     * Package-private, so only code in this package can call it; turns a Patient's ethnic code
     * into the correction id that both switches above use.
     */
    int ethnicCorrectionWithPredictedCode(Patient patient){
        // The ethnic code is read once; a null patient throws NullPointerException here.
        switch(patient.getEthnicCode()){
            case Patient.ETHNICITY_CAUCASIAN:
                return 1;
            // The only listed group that maps to an id with a scaling table.
            case Patient.ETHNICITY_ARICAN_AMERICAN:
                return 9;
            case Patient.ETHNICITY_NORTH_EAST_ASIAN:
                return 1;
            case Patient.ETHNICITY_SOUTH_EAST_ASIAN:
                return 1;
            case Patient.ETHNICITY_OTHER:
                return 1;
            // Unlisted codes become the id directly, so a raw code equal to 4 to 9, 12 or 15 is
            // scaled, and any other is left unchanged.
            default:
                return patient.getEthnicCode();
        }
    }
}
