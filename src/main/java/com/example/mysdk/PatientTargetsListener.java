/*
 * Callback interface that receives PEF and FEV1 target values.
 */
package com.example.mysdk;

public interface PatientTargetsListener {

    public void listen(double pefTarget_L, double fev1Target_L);

}
