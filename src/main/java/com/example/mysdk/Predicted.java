/*
 * Sends a predicted-value lookup to an equation class chosen by an integer code. Codes 1–5 pick
 * named equation sets, and codes 18–22 match the Patient ethnicity constants. Any other code, such
 * as 23, leaves the parameter untouched. allPredictedValuesForAuthor runs that lookup for a fixed
 * set of parameter codes and collects the filled SpiroParameter objects.
 */
package com.example.mysdk;

public class Predicted {
    /**
     * Each case builds a new equation object whose getLocalValue fills CurrParam for CurrPatient;
     * exceptions it throws reach the caller.
     */
    public static void getValue (int PredictedCode, Patient CurrPatient, SpiroParameter CurrParam) throws Exception {

        switch (PredictedCode) {
            case 1: // Knudson
                new Knudson().getLocalValue(CurrPatient, CurrParam);
                break;
            case 2: // ERS_Knudson
                new ERS_Knudson().getLocalValue(CurrPatient, CurrParam);
                break;
            case 3: //Crapo_Knudson
                new Crapo_Knudson().getLocalValue(CurrPatient, CurrParam);
                break;
            case 4: //ERS_Zapletal
                new ERS_Zapletal().getLocalValue(CurrPatient, CurrParam);
                break;
            case 5: // Barcellona_Zapletal
                new Barcellona_Zapletal().getLocalValue(CurrPatient, CurrParam);
                break;
            case Patient.ETHNICITY_CAUCASIAN: //GLI_Caucasian
                new GLI_Caucasian().getLocalValue(CurrPatient, CurrParam);
                break;
            case Patient.ETHNICITY_ARICAN_AMERICAN: //GLI_African_Descendent
                new GLI_African_Descendent().getLocalValue(CurrPatient, CurrParam);
                break;
            case Patient.ETHNICITY_NORTH_EAST_ASIAN: //GLI_North_East_Asia
                new GLI_North_East_Asia().getLocalValue(CurrPatient, CurrParam);
                break;
            case Patient.ETHNICITY_SOUTH_EAST_ASIAN: //GLI_South_East_Asia
                new GLI_South_East_Asia().getLocalValue(CurrPatient, CurrParam);
                break;
            case Patient.ETHNICITY_OTHER: //GLI_Other
                new GLI_Other().getLocalValue(CurrPatient, CurrParam);
                break;

        }

    }

    public Object[] allPredictedValuesForAuthor (int predictedCode, Patient currentpatient){

        // The condition below picks 5 + 6 + 11 + 3 = 25 codes, so the last 5 of the 30 slots stay
        // null.
        Object[] spirometryParameters = new Object[30];
        int ciclo = 0;

        for ( int i = 1; i <= 37; i++){

            if (  (i <= 5)  ||  (i >= 10 && i <= 15) || (i >= 17 && i <= 27) || (i >= 35 && i <= 37) ) {
                SpiroParameter currParam = new SpiroParameter();
                currParam.setCODE(i);
                // A failed lookup is printed, and its parameter is still stored in the array.
                try {
                    getValue(predictedCode, currentpatient, currParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                spirometryParameters[ciclo++] = currParam;
            }
        }
        return spirometryParameters;
    }
}
