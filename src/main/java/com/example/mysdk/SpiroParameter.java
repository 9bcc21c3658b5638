package com.example.mysdk;

/**
 * Carries the output of a predicted-value lookup: LLN, ULN, z-score and predicted value. The code
 * set through setCODE, inherited from Parameter, selects which parameter the lookup fills.
 */
public class SpiroParameter extends Parameter {

    /**
     * Patient sets these three codes to fetch its targets; they fall within the range 1–5 that
     * allPredictedValuesForAuthor also requests.
     */
    public final static int PARAMETER_FVC = 1;
    public final static int PARAMETER_FEV1 = 2;
    public final static int PARAMETER_PEF = 3;

    private double __LlnValue;
    private double __UlnValue;
    private double __zScoreValue;
    private double __PredictedValue;

    public double getLlnValue(){
        return this.__LlnValue;
    }
    public void setLlnValue(double value){
        this.__LlnValue = value;
    }

    public double getUlnValue(){
        return this.__UlnValue;
    }
    public void setUlnValue(double value){
        this.__UlnValue = value;
    }

    public double getzScoreValue(){
        return this.__zScoreValue;
    }
    public void setzScoreValue(double value){
        this.__zScoreValue = value;
    }

    public double getPredictedValue(){
        return this.__PredictedValue;
    }
    public void setPredictedValue(double value){
        this.__PredictedValue = value;
    }
}
