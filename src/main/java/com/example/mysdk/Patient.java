/*
 * Stores a patient's details and works out age from the birthdate when the object is built. It
 * then looks up predicted FVC, FEV1 and PEF through Predicted.getValue, keyed by ethnicity code,
 * and combines them into a predicted area. During a test the caller passes each flow packet to
 * actualPercentageOfTargetWithFlow and predictedPercentageOfTargetWithFlow. Both add to running
 * totals that reset() clears when isFirstPackage is true, so the first packet of a test must carry
 * that flag. getQualityMessage grades a Results and keeps the best PEF and FEV1 between calls.
 */
package com.example.mysdk;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Patient {

    public final static int GENDER_MALE = 0;
    public final static int GENDER_FEMALE = 1;

    /**
     * Values 18–22 are also case labels in Predicted.getValue, which selects the equation set.
     */
    public final static int ETHNICITY_CAUCASIAN = 18;
    public final static int ETHNICITY_ARICAN_AMERICAN = 19;
    public final static int ETHNICITY_NORTH_EAST_ASIAN = 20;
    public final static int ETHNICITY_SOUTH_EAST_ASIAN = 21;
    public final static int ETHNICITY_OTHER = 22;
    public final static int ETHNICITY_NOT_DEFINED = 23;
    private String _firstName;
    private String _lastName;
    private int _ethnicity;
    private int _gender;
    private Date _birthdate;
    private double _height;
    private double _weight;
    private double _age;
    public int difficultyLevel;
    private float _totalVolumeTarget;
    private float _totalArea;
    private float _totalAreaTarget;
    private float predictedArea;
    /**
     * Divides volumeStep, which is given in tenths of a litre, to get litres per packet.
     */
    private float STEPVALUE_NORMALIZER = 10.0f;
    /**
     * Set in the constructor to 0.06 times the PEF target; it is the volume at which
     * predictedPercentageOfTargetWithFlow places the peak of its target curve.
     */
    private float xPEF ;
    private double peakFlowTargetValue;
    private int bestQualityPef;
    private int bestQualityFev1;
    /**
     * Bit masks for the quality code in Results; getQualityMessage tests mm_DROP50.
     */
    private int mm_PEFrip = 1;
    private int mm_FVCrip = 2;
    private int mm_FEV1rip = 4;
    private int mm_FLOW = 8;
    private int mm_FET = 16;
    private int mm_DROP50 = 32;
    private int mm_PEFT = 64;
    private int mm_VEXT = 128;
    private int mm_PEFT_EARLY = 256;
    private int mm_VEXT_BABY = 512;
    private int mm_PLATEAU_2 = 1024;
    private int mm_PLATEAU = 2048;
    private int mm_FET3 = 32768;

    private double fev1TargetValue;

    private double fvcPredicted;

    // Quality Messages

    public static final int QUALITY_MESSAGE_DontEsitate = 0;
    public static final int QUALITY_MESSAGE_BlowOutFaster = 1;
    public static final int QUALITY_MESSAGE_DontStartTooEarly = 2;
    public static final int QUALITY_MESSAGE_AvoidCoughing = 3;
    public static final int QUALITY_MESSAGE_GoodBlow = 4;
    public static final int QUALITY_MESSAGE_GoodSession = 5;

    // Readonly Values

    //predicted
    public int getPefPredicted_Lm() {
        // Converts L/s to L/min and truncates the result, so 7.5 L/s gives 450.
        return (int)(this.peakFlowTargetValue * 60);
    }

    private double getPefPredicted_Ls() {
        return this.peakFlowTargetValue;
    }

    public double getFev1Predicted_L() {
        return this.fev1TargetValue;
    }

    //anagrafica
    private String getFirstName() {
        return _firstName;
    }

    private void setFirstName(String value) {
        this._firstName = value;
    }

    public Date getBirthdate(){
        return  _birthdate;
    }

    private String getLastName() {
        return _lastName;
    }

    private void setLastName(String value) {
        this._lastName = value;
    }

    public int getEthnicCode(){
        return  _ethnicity;
    }

    public int getGender(){
        return  _gender;
    }

    public double getHeigth() {
        return _height;    // centimeters
    }

    public double getWeigth() {
        return _weight;     // kg
    }

    public double getAge() {
        return _age;     // years + months + days in years
    }

    private void setAge(double value) {
        this._age = value;
    }
    //init
    /**
     * Creates a new Patient Object
     * @param birthdate patient's birthdate as Date
     * @param heightCm height in cm as float
     * @param weightKg weight in kg as float
     * @param gender male/female    Patient.GENDER_MALE /     Patient.GENDER_FEMALE
     * @param ethnicity caucasian, asian etc (please refer to Patient.ETHNICITY_* properties)
     */
    public Patient(Date birthdate, float heightCm, float weightKg, int gender, int ethnicity) {
        // Age, height, weight and gender are set before the lookups below, because
        // Predicted.getValue receives this half-built object.
        _age = GetSubjectAge_Double(birthdate, Calendar.getInstance().getTime());
        _height = heightCm;
        _weight = weightKg;
        _gender = gender;
        _birthdate = birthdate;
        // A patient with no defined ethnicity uses the caucasian equations.
        if(ethnicity == ETHNICITY_NOT_DEFINED) _ethnicity = ETHNICITY_CAUCASIAN;
        else _ethnicity = ethnicity;

        SpiroParameter currParam = new SpiroParameter();
        currParam.setCODE( SpiroParameter.PARAMETER_FVC );
        // Any exception from the lookup is discarded, and the predicted value is read back from
        // currParam either way.
        try {
            Predicted.getValue(_ethnicity, this, currParam);
        } catch (Exception e) {}
        fvcPredicted = currParam.getPredictedValue();

        currParam.setCODE( SpiroParameter.PARAMETER_FEV1);
        try {
            Predicted.getValue(_ethnicity, this, currParam);
        } catch (Exception e) {}
        fev1TargetValue = currParam.getPredictedValue();

        currParam.setCODE(SpiroParameter.PARAMETER_PEF);
        try {
            Predicted.getValue(_ethnicity, this, currParam);
        } catch (Exception e) {}
        peakFlowTargetValue = currParam.getPredictedValue();
        // Passes PEF, FEV1 and FVC in centilitres: 7.5 L/s, 3.0 L and 3.5 L become 750, 300 and
        // 350.
        predictedArea = getPredictedArea((int)(peakFlowTargetValue * 100.0), (int)(fev1TargetValue * 100.0), (int)(fvcPredicted * 100.0)); /*L*L converto PEF, FEV1 E FVC in cL/s e cL*/
        xPEF = (float) (0.12 * peakFlowTargetValue / 2);
        Log.d("Predicted Area", String.valueOf(predictedArea));

    }
    // Methods

    public float actualPercentageOfTargetWithFlow(float flow , int volumeStep , boolean isFirstPackage){
// flow in Ls
        float area_percentage;
        // Clears all three running totals, including the target totals used by
        // predictedPercentageOfTargetWithFlow.
        if(isFirstPackage) reset();

        // Adds flow × litres for this packet; a volumeStep of 5 with a flow of 4 L/s adds 2.
        float area = flow * (volumeStep / STEPVALUE_NORMALIZER);  // Ls
        _totalArea += area;
        difficultyLevel = validateDifficultyValue(difficultyLevel);
        // difficultyLevel is a percentage that scales the goal: with a predicted area of 128571,
        // level 100 divides by 128571, while level 50 divides by about 64286 and so doubles the
        // percentage for the same blow.
        area_percentage = _totalArea * 100 / ((predictedArea * difficultyLevel) / 100); //L*L
        return area_percentage;
    }

    private void reset (){
        if((_totalArea != 0) || (_totalVolumeTarget != 0) || (_totalAreaTarget != 0)) {
            _totalAreaTarget =  0.0f;
            _totalVolumeTarget =  0.0f;
            _totalArea = 0.0f;
        }
    }

    int validateDifficultyValue (int value){
        // Zero or negative becomes 100 and anything above 200 becomes 200; the clamped value is
        // written back to difficultyLevel.
        if (value <= 0) value = 100;
        else if (value > 200) value = 200;
        return  value;
    }

    public float predictedPercentageOfTargetWithFlow( float flow, int volumeStep , boolean isFirstPackage ) {
        // flow in Ls, volumeStep in (L/10)

        double targetFlow = 0;
        if(isFirstPackage) reset();
        _totalVolumeTarget += volumeStep / STEPVALUE_NORMALIZER;

        // Puts the peak volume in centilitres, for example 0.45 L becomes 45.
        int xPEF_cl = (int) (xPEF * 100);

        // The target flow rises linearly from 0 to PEF×100 at the peak volume: with a peak volume
        // of 45 and a PEF of 7.5, a total of 22.5 gives 22.5 × 750 / 45 = 375.
        if (_totalVolumeTarget > 0.0 && _totalVolumeTarget <= xPEF_cl) {
            targetFlow = _totalVolumeTarget * ( peakFlowTargetValue*100 / xPEF_cl );
        } else if (_totalVolumeTarget > xPEF_cl && xPEF_cl <= (fev1TargetValue*100) && _totalVolumeTarget <= fvcPredicted*100) {
            targetFlow = (peakFlowTargetValue*100) * ((fvcPredicted*100 - _totalVolumeTarget) / (fvcPredicted*100 - xPEF_cl));
        }

        float area_percentage = areaPercentageForTargetFlow(targetFlow, volumeStep); //Ls

        return area_percentage; // L*L
    }

    private float areaPercentageForTargetFlow (double flow, int volumeStep) {
        double area;
        area = flow * volumeStep / STEPVALUE_NORMALIZER; //L*L
        _totalAreaTarget += area;
        float area_percentage;
        // Unlike the actual percentage, this one is not scaled by difficultyLevel.
        area_percentage = _totalAreaTarget *100 / predictedArea;

        return area_percentage;
    }

    //BMODSPIRO GLI Area

    private float GetSubjectAge_Double(Date Birthdate, Date dateto) {
        byte YearCoefficient= 0;
        Date LastBirthDate = dateto;
        int yearBirth;
        int yearTO;
        int monthBirth;
        int monthTo;
        int dayBirth;
        int dayTo;
        double numberofyears;
        String strLastBirthdate;
        double lastBirthdayyear;

        Calendar cal = Calendar.getInstance();
        cal.setTime(Birthdate);
        yearBirth = cal.get(Calendar.YEAR);
        monthBirth = cal.get(Calendar.MONTH);
        dayBirth = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(dateto);
        yearTO = cal.get(Calendar.YEAR);
        monthTo = cal.get(Calendar.MONTH);
        dayTo = cal.get(Calendar.DAY_OF_MONTH);

        numberofyears = yearTO - yearBirth;

        // Takes off a year when this year's birthday has not yet come, either an earlier month or
        // the same month with an earlier day.
        if (monthBirth > monthTo) {
            numberofyears -= 1;
            YearCoefficient = -1;
        }

        if (monthBirth == monthTo) {
            if (dayBirth > dayTo) {
                numberofyears -= 1;
                YearCoefficient = -1;
            }
        }

        lastBirthdayyear = yearTO + YearCoefficient;

        // creareation and parsing of the date of last birthdate
        strLastBirthdate = (monthBirth + 1) + "-" + dayBirth + "-" + lastBirthdayyear;
        SimpleDateFormat formattazione = new SimpleDateFormat("MM-dd-yyyy");
        // If parsing fails, LastBirthDate stays equal to dateto, so the fraction becomes 0.
        try {
            LastBirthDate = formattazione.parse(strLastBirthdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = dateto.getTime() - LastBirthDate.getTime();
        // Integer division by the milliseconds in a day drops any part day.
        long residualdays = diff / 86400000;

        double DaysOfYears;
        boolean isLeapYear = ((yearTO % 4) == 0) && (((yearTO % 100) != 0)) || ((yearTO % 400) == 0);

        if (isLeapYear) {
            // Calendar.MONTH counts from 0, so monthTo > 1 means March or later, when 29 February
            // of a leap year has already passed.
            if (monthTo > 1) {
                DaysOfYears = 366;
            }else {
                DaysOfYears = 365;
            }
        }else {
            DaysOfYears = 365;
        }

        return (float)(numberofyears + (residualdays / DaysOfYears));
    }

     /**
      * Computes FEV1 × PEF × (1 − FEV1/FVC ÷ 2); 300, 750 and 350 give 225000 × 0.5714 ≈ 128571.
      * An FVC of 0 makes the float division non-finite.
      */
     float getPredictedArea (int predPef_cLs, int predFev1_cL, int predFvc_cL) {
            float predFev1_Fvc_cL;
            float currPredArea;
         // bMOD-SPIRO
            predFev1_Fvc_cL = (float)predFev1_cL / predFvc_cL;
            currPredArea = predFev1_cL * predPef_cLs * (1f - (predFev1_Fvc_cL / 2f));  // cL * cL / s
            Log.d ("PredictedArea", Float.toString(currPredArea));
         return currPredArea;
     }

    public int getQualityMessage(Results results) {
        int quality = results.getQualityCode();
        int pef_cLs = results.getPef_cLs();
        int fev1_cL = results.getFev1_cL();
        int eVol_mL = results.geteVol_mL();
        int pefTime_sec = results.getPefTime_sec();

        // Allowed differences from the stored best blow: 60 cL/s for PEF, and 150 cL for FEV1
        // above age 6 or 100 cL at or below it.
        byte pef_variability = 60;
        short fev1_variability;

        int fev1_diff, pef_diff;
        int currMsgCode;
        int fev1_mL;

        if (_age > 6) {
            fev1_variability = 150;
        } else {
            fev1_variability = 100;
        }

        fev1_diff = (bestQualityFev1 - fev1_cL);
        pef_diff = bestQualityPef - pef_cLs;

        if (fev1_diff < 0) fev1_diff = (-1) * fev1_diff;
        if (pef_diff < 0) pef_diff = (-1) * pef_diff;

        fev1_mL = fev1_cL * 10;
        // The checks run in order and the first match wins; for example, an FEV1 of 300 cL is 3000
        // mL, so the limit is 180 mL and an eVol of 200 triggers this message.
        if (_age > 6 && eVol_mL >= 150 && eVol_mL >= (0.06 * fev1_mL)) {
            currMsgCode = QUALITY_MESSAGE_DontEsitate;
        }
        //      addVariability 0.15
        else if (_age <= 6 && eVol_mL > 80 && eVol_mL > (0.15 * fev1_mL)) {
            currMsgCode = QUALITY_MESSAGE_DontEsitate;
        } else if (pefTime_sec > 160) {
            currMsgCode = QUALITY_MESSAGE_BlowOutFaster;
        } else if (pefTime_sec < 30) {
            currMsgCode = QUALITY_MESSAGE_DontStartTooEarly;
        } else if ((quality & mm_DROP50) == 0) {
            currMsgCode = QUALITY_MESSAGE_AvoidCoughing;
        } else {
            // Every blow that gets this far is graded GoodBlow; the best values are replaced only
            // when none is stored (-1) or the new blow differs by at least the allowed amount.
            if (bestQualityPef == -1 || fev1_diff >= fev1_variability || pef_diff >= pef_variability) {
                currMsgCode  = QUALITY_MESSAGE_GoodBlow;
                bestQualityPef = pef_cLs;
                bestQualityFev1 = fev1_cL;
            } else {
                currMsgCode = QUALITY_MESSAGE_GoodBlow;
            }
        }

        // Any message other than GoodBlow or GoodSession clears the stored best values, so the
        // next good blow becomes the new reference.
        if (currMsgCode != QUALITY_MESSAGE_GoodBlow && currMsgCode != QUALITY_MESSAGE_GoodSession) {
            bestQualityPef = -1;
            bestQualityFev1 = -1;
        }

        return currMsgCode;
    }

    /**
     * Copies the characters in reverse order, one char at a time; an empty string returns empty.
     */
    private static String reverseIt(String source) {
        int len = source.length();
        StringBuilder dest = new StringBuilder(len);
        for (int i = len - 1; i >= 0; i--){
            dest.append(source.charAt(i));
        }
        return dest.toString();
    }
}
