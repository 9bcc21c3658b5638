/*
 * Mutable holder for one measured value with its name, unit, numeric code and trial type code,
 * each set and read through plain accessors; no value is validated.
 */
package com.example.mysdk;

public class Parameter {
    private float __MeasuredValue;
    private String __ParameterName;
    private String __MeasureUnit;
    private int __CODE;
    private int __TrialTypeCode;

    public float getMeasuredValue() {
        return __MeasuredValue;
    }
    public void setMeasuredValue(float measuredvalue) {
        this.__MeasuredValue = measuredvalue;
    }

    public String getParameterName() {return __ParameterName;}
    public void setParameterName(String parametername) {this.__ParameterName = parametername;}

    public String getMeasureUnit() {return __MeasureUnit;}
    public void setMeasureUnit(String measureunit) {this.__MeasureUnit = measureunit;}

    public int getCODE() {return __CODE;}
    public void setCODE(int code) {this.__CODE = code;}

    public int getTrialTypeCode() {return __TrialTypeCode;}
    /**
     * The byte argument is widened to int, so the stored trial type code always lies between -128
     * and 127.
     */
    public void setTrialTypeCode(byte trialtypecode) {this.__TrialTypeCode = trialtypecode;}
}
