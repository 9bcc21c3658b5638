package com.example.mysdk;

/**
 * Zapletal 1987, as in ERS_Zapletal, from 6 to under 18 years. The adult half is Roca 1986
 * (Barcelona), whose coefficients no source this project can reach publishes; rather than guess
 * them, adult parameters are left untouched.
 */
public class Barcellona_Zapletal implements iPredicted {

    @Override
    public void getLocalValue(Patient LocalPatient, SpiroParameter LocalParameter) throws Exception {
        if (LocalPatient.getAge() < 18) {
            new ERS_Zapletal().getLocalValue(LocalPatient, LocalParameter);
        }
    }
}
