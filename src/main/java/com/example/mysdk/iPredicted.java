/*
 * Declares one method that takes a patient and a SpiroParameter and may throw.
 */
package com.example.mysdk;

public interface iPredicted {
    public void getLocalValue(Patient patient, SpiroParameter predicted) throws Exception;
}
