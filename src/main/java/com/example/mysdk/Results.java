/*
 * Holds the five integers that Parser decodes from a result frame: PEF, FEV1, quality code, eVol
 * and PEF time. Patient.getQualityMessage reads them back through the getters. The constructor is
 * protected, and no setters exist, so a Results cannot change after it is built.
 */
package com.example.mysdk;

public class Results {

    private int _pef_cLs;
    private int _fev1_cL;
    private int _qualityCode;
    private int _eVol_mL;
    private int _pefTime_sec;

    protected Results(int pef_cLs, int fev1_cL, int qualityCode, int eVol_mL, int pefTime_sec) {
        _pef_cLs = pef_cLs;
        _fev1_cL = fev1_cL;
        _qualityCode = qualityCode;
        _eVol_mL = eVol_mL;
        _pefTime_sec = pefTime_sec;
    }

    public int getPef_cLs() {
        return _pef_cLs;
    }

    public int getFev1_cL() {
        return _fev1_cL;
    }

    public int getQualityCode() {
        return _qualityCode;
    }

    public int geteVol_mL() {
        return _eVol_mL;
    }

    public int getPefTime_sec() {
        return _pefTime_sec;
    }
}
