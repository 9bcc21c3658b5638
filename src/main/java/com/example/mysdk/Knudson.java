/*
 * Computes reference values for spirometry parameters from a patient's gender, age and height, and
 * writes them straight into the SpiroParameter it is given instead of returning anything.
 * getLocalValue reads the parameter's code and passes patient and parameter to the one calculation
 * method for that code. Each method picks a gender and age band and stores that band's equation
 * result. It then replaces that result with what the shared ATSEthnicCorrection object returns. In
 * most bands it then derives a lower limit and, for a positive measurement, a z-score from the
 * corrected value. Every calculation method ends by setting the parameter's name, whether or not
 * any band matched.
 */
package com.example.mysdk;

/**
 * No method writes to Knudson's own fields after construction, so the result of each call lives
 * only in the SpiroParameter passed in, and the instance itself carries nothing from one call to
 * the next.
 */
public class Knudson implements iPredicted {
  /**
   * Created together with the Knudson instance and shared by every calculation method. Its
   * ethniGroupCorrection result overwrites the raw equation value in each band. In eLA,
   * ethniGroupCorrectionELA instead adjusts the measured value before an equation is solved for
   * age.
   */
  private ATSEthnicCorrection MIR_ATS_EthnicCorrection= new ATSEthnicCorrection();
  /**
   * Taken from GlobalAPP.getInstance() once, when the Knudson object is constructed; the
   * calculations themselves reach GlobalAPP only through the static round call inside fEV1_FEV6.
   */
  public GlobalAPP singleton1 = GlobalAPP.getInstance();
    /**
     * Routes by code to exactly one calculation method and returns once it finishes. Any exception
     * thrown by that method, including one from the ethnic correction, passes through to the
     * caller unchanged. Whatever that method has stored by then stays in the parameter.
     */
    @Override
    public void getLocalValue(Patient LocalPatient, SpiroParameter LocalParameter) throws Exception {
        // Read once and compared against three named constants and twenty-three literal codes.
        // Java rejects duplicate case labels, so the three constants must differ from each other
        // and from every literal here. A new code therefore needs a value that none of the
        // existing labels uses.
        int PredictedCode=LocalParameter.getCODE();
        switch (PredictedCode){
            case SpiroParameter.PARAMETER_FVC:
                // The first three codes are named constants whose numeric values are defined in
                // SpiroParameter, not in this class, so their order in this switch says nothing
                // about their values.
                this.fVC(LocalPatient,LocalParameter);
                break;
            case SpiroParameter.PARAMETER_FEV1:
                this.fEV1(LocalPatient,LocalParameter);
                break;
            case SpiroParameter.PARAMETER_PEF:
                this.pEF(LocalPatient,LocalParameter);
                break;
            // From here the codes are bare numbers, and the method each one calls is the only
            // record in this class of what the number selects. This mapping must stay in step with
            // whatever assigns codes to SpiroParameter objects.
            case 4:
                this.fEF75(LocalPatient,LocalParameter);
                break;
            case 5:
                this.fEF2575(LocalPatient,LocalParameter);
                break;
            case 10:
                // Codes 10, 19 and 21 reach methods whose raw equations, LLN offsets and divisors
                // are identical band for band (fEV1_FVC, fIV1_FIVC, fEV1_VC); what they write
                // differs in the parameter name.
                this.fEV1_FVC(LocalPatient,LocalParameter);
                break;
            case 11:
                this.fEV6(LocalPatient,LocalParameter);
                break;
            case 12:
                this.fEV3(LocalPatient,LocalParameter);
                break;
            case 13:
                this.fEV1_FEV6(LocalPatient,LocalParameter);
                break;
            case 14:
                this.fEF25(LocalPatient,LocalParameter);
                break;
            case 15:
                this.fEF50(LocalPatient,LocalParameter);
                break;
            case 17:
                this.fIVC(LocalPatient,LocalParameter);
                break;
            case 18:
                this.fIV1(LocalPatient,LocalParameter);
                break;
            case 19:
                this.fIV1_FIVC(LocalPatient,LocalParameter);
                break;
            case 20:
                this.pIF(LocalPatient,LocalParameter);
                break;
            case 21:
                this.fEV1_VC(LocalPatient,LocalParameter);
                break;
            case 22:
                this.fEV3_FVC(LocalPatient,LocalParameter);
                break;
            case 23:
                this.eVC(LocalPatient,LocalParameter);
                break;
            case 24:
                this.iVC(LocalPatient,LocalParameter);
                break;
            case 25:
                this.iC(LocalPatient,LocalParameter);
                break;
            case 26:
                this.vC(LocalPatient,LocalParameter);
                break;
            case 27:
                this.eRV(LocalPatient,LocalParameter);
                break;
            case 35:
                // Codes 35 to 38 run the methods at the end of the class. Codes 36 and 37 scale
                // the PEF equations by 60. Code 38 is the only code whose method builds the
                // predicted value out of the measured value.
                this.mVV(LocalPatient,LocalParameter);
                break;
            case 36:
                this.pEF60(LocalPatient,LocalParameter);
                break;
            case 37:
                this.pIF60(LocalPatient,LocalParameter);
                break;
            case 38:
                this.eLA(LocalPatient,LocalParameter);
                break;

            // An unsupported code is ignored without an exception: predicted value, LLN, z-score
            // and name all keep their previous contents. A caller checking the name can therefore
            // tell this case apart from a supported code whose method matched no age band.
            default:
                break;
        }

    }
    /********************FVC***************************/
    public void fVC(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // A gender equal to neither constant skips every band, and only the name below is written.
        // Within a gender the age tests are independent ifs, not else-ifs, but their ranges do not
        // overlap, so at most one band runs. An age below 0 or above 99 matches none of them and
        // leaves predicted value, LLN and z-score as they were.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                   // Male bands split at 12, 25 and 70. Age 12 exactly falls in the second band
                   // and 25 in the third, and the last band includes 99. Example at height 140:
                   // -3.3756 + 5.726 = 2.3504 before correction.
                   if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                        // The raw equation is stored first because ethniGroupCorrection is handed
                        // the whole parameter only after this point. Its return value then
                        // replaces the raw figure, and the LLN and z-score steps read back that
                        // corrected figure rather than the raw one.
                        pParameter.setPredictedValue((-3.3756 + 0.0409 * pPatient.getHeigth()));
                       // If the correction throws, the method exits with the uncorrected equation
                       // value already stored, no LLN or z-score written for this band, and no
                       // name set.
                       pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                       // Each LLN offset in this class equals 1.645 times the z-score divisor of
                       // the same band (0.353 × 1.645 = 0.580685). A measurement exactly at the
                       // LLN therefore scores -1.645. Changing one of the pair without the other
                       // breaks that relation.
                       pParameter.setLlnValue(pParameter.getPredictedValue()-0.580685);
                       // Only a positive measurement gets a z-score. A zero or negative measured
                       // value leaves whatever z-score the parameter already held, so a reused
                       // SpiroParameter can carry an old score next to a fresh predicted value and
                       // LLN.
                       if(pParameter.getMeasuredValue()>0)
                           pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.353);
                   }
                   if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                      // The adolescent equation adds an age term. At height 170 and age 16 it
                      // gives -6.8865 + 10.03 + 1.1824 = 4.3259 before correction, and the LLN is
                      // set 0.774466 below the corrected figure.
                      pParameter.setPredictedValue((-6.8865 + 0.0590 * pPatient.getHeigth() + 0.0739 * pPatient.getAge()));
                      pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                      pParameter.setLlnValue(pParameter.getPredictedValue()-0.774466);
                       if(pParameter.getMeasuredValue()>0)
                           pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4708);
                   }
                   if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // Worked case at height 175 and age 40: -8.7818 + 14.77 - 1.192 = 4.7962. If
                    // the correction returned it unchanged, the LLN would be 4.7962 - 1.050168 =
                    // 3.746032, and a measured 4.0 would score (4.0 - 4.7962) / 0.6384 = -1.2472.
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                       pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                       pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                       if(pParameter.getMeasuredValue()>0)
                           pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                   }
                   // Same equation, offset and divisor as the 25 to 70 band, so the age slope
                   // simply continues past 70. At height 175 and age 80 the raw value is 4.7962 -
                   // 0.0298 × 40 = 3.6042.
                   if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                      pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                      pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                      pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                       if(pParameter.getMeasuredValue()>0)
                           pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                   }
            break;
            //Female
            case Patient.GENDER_FEMALE:
                // Female bands split at 11, 20 and 70 rather than the male 12, 25 and 70. A female
                // aged 11 is in the adolescent band while a male aged 11 is still in the child
                // band. Example at height 130: -3.7486 + 5.59 = 1.8414.
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                   pParameter.setPredictedValue((-3.7486 + 0.0430 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.613256);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.3728);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-4.4470 + 0.0416 * pPatient.getHeigth() + 0.0699 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8180585);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4973);
                }
                // Example at height 162 and age 35: -3.1947 + 7.1928 - 0.5915 = 3.4066 before
                // correction, with the LLN set 0.7946995 below the corrected value.
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-3.1947 + 0.0444 * pPatient.getHeigth() - 0.0169 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.7946995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4831);
                }
                // The oldest female band has its own equation and spread instead of extending the
                // 20 to 70 one. Height 160 and age 75 give -0.1889 + 5.008 - 2.22 = 2.5991.
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.1889 + 0.0313 * pPatient.getHeigth() - 0.0296 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.9450525000000001);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5745);
                }
                break;
        }
        // Runs after the switch, so the name is written even when no gender or age band matched;
        // in that case it is the only field this method changes.
        pParameter.setParameterName("FVC");
    }



    /********************FEV1***************************/
    public void fEV1(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Same band layout and order of steps as fVC, with FEV1 coefficients. fEV1_FEV6 rebuilds
        // these equations inline as its numerator and eLA solves them for age, so a coefficient
        // changed here must be changed in those two methods too.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                // Example at height 140: -2.8142 + 4.872 = 2.0578, with the LLN set 0.449743 below
                // the corrected value.
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    pParameter.setPredictedValue((-2.8142 + 0.0348 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.44974299999999995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.2734);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    // At height 170 and age 16: -6.1181 + 8.823 + 1.0176 = 3.7225 before
                    // correction.
                    pParameter.setPredictedValue((-6.1181 + 0.0519 * pPatient.getHeigth() + 0.0636 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.733341);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4458);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: -6.5147 + 11.6375 - 1.168 = 3.9548. With no change
                    // from the correction the LLN is 3.9548 - 0.8621445 = 3.0927, and a measured
                    // 3.5 scores (3.5 - 3.9548) / 0.5241 = -0.8678.
                    pParameter.setPredictedValue((-6.5147 + 0.0665 * pPatient.getHeigth() - 0.0292 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8621445);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5241);
                }
                // Repeats the 25 to 70 band exactly, so the age slope continues beyond 70.
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-6.5147 + 0.0665 * pPatient.getHeigth() - 0.0292 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8621445);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5241);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // Example at height 130: -2.7578 + 4.368 = 1.6102.
                    pParameter.setPredictedValue((-2.7578 + 0.0336 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.4436565);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.2697);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-3.7622 + 0.0351 * pPatient.getHeigth() + 0.0694 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.6946835);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4223);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: -1.821 + 5.3784 - 0.665 = 2.8924 before
                    // correction.
                    pParameter.setPredictedValue((-1.8210 + 0.0332 * pPatient.getHeigth() - 0.0190 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.6420435);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.3903);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Positive intercept, small height slope and steep age slope: height 160 and
                    // age 75 give 2.654 + 2.288 - 2.9775 = 1.9645. eLA's oldest female branch is
                    // this same equation solved for age.
                    pParameter.setPredictedValue((2.654 + 0.0143 * pPatient.getHeigth() - 0.0397 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.618191);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.3758);
                }
                break;
        }
        pParameter.setParameterName("FEV1");
    }

    /********************PEF***************************/
    public void pEF(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Same steps as fVC. Male under 12 and male 12 to 25 share one equation that includes age,
        // as do female under 11 and female 11 to 20. Only the adult boundary at 25 for males or 20
        // for females changes the equation. pIF repeats these numbers, and pEF60 scales them by
        // 60.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // Example at height 140 and age 10: -8.06 + 10.92 + 1.66 = 4.52. The LLN is
                    // set 2.719185 below the corrected value, and the z-score divisor is 1.653.
                    pParameter.setPredictedValue((-8.0600 + 0.0780 * pPatient.getHeigth() + 0.1660 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.719185);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.653);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    // Same equation, offset and divisor as the child band just above.
                    pParameter.setPredictedValue((-8.0600 + 0.0780 * pPatient.getHeigth() + 0.1660 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.719185);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.653);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: -5.993 + 16.45 - 1.4 = 9.057. With no change from
                    // the correction, the LLN is 9.057 - 3.41831 = 5.63869.
                    pParameter.setPredictedValue((-5.9930 + 0.0940 * pPatient.getHeigth() - 0.0350 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-3.41831);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/2.078);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-5.9930 + 0.0940 * pPatient.getHeigth() - 0.0350 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-3.41831);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/2.078);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // Female child example at height 130 and age 9: -3.916 + 6.37 + 1.413 = 3.867.
                    pParameter.setPredictedValue((-3.9160 + 0.0490 * pPatient.getHeigth() + 0.1570 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.202655);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.339);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-3.9160 + 0.0490 * pPatient.getHeigth() + 0.1570 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.202655);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.339);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: -0.735 + 7.938 - 0.875 = 6.328 before correction.
                    pParameter.setPredictedValue((-0.7350 + 0.0490 * pPatient.getHeigth() - 0.0250 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.640225);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.605);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Same equation, offset and divisor as the 20 to 70 band.
                    pParameter.setPredictedValue((-0.7350 + 0.0490 * pPatient.getHeigth() - 0.0250 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.640225);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.605);
                }
                break;
        }

        pParameter.setParameterName("PEF");
    }


     /********************FEF75***************************/
    public void fEF75(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Same steps as fVC with FEF75 coefficients. The female bands include a quadratic in age
        // and an equation that uses age alone.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // At height 140: -1.0149 + 2.394 = 1.3791, with the LLN set 0.8285865 below
                    // the corrected figure.
                    pParameter.setPredictedValue((-1.0149 + 0.0171 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8285865000000001);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5037);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    // The adolescent male age slope is negative. At height 170 and age 16: -4.2421
                    // + 6.749 - 0.0912 = 2.4157.
                    pParameter.setPredictedValue((-4.2421 + 0.0397 * pPatient.getHeigth() - 0.0057 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.2421395);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.7551);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: -2.4827 + 5.425 - 0.92 = 2.0223; the 70 to 99 band
                    // repeats this equation.
                    pParameter.setPredictedValue((-2.4827 + 0.0310 * pPatient.getHeigth() - 0.0230 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.1378465);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6917);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-2.4827 + 0.0310 * pPatient.getHeigth() - 0.0230 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.1378465);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6917);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // At height 130: -0.1657 + 1.417 = 1.2513.
                    pParameter.setPredictedValue((-0.1657 + 0.0109 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8223355);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4999);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    // Quadratic in age, computed through Math.pow. At height 160 and age 15:
                    // -4.4009 + 3.888 + 4.3845 - 1.6875 = 2.1841. The age part peaks near 0.2923 /
                    // (2 × 0.0075) ≈ 19.5, just inside this band.
                    pParameter.setPredictedValue((-4.4009 + 0.0243 * pPatient.getHeigth() + 0.2923 * pPatient.getAge() -0.0075*Math.pow(pPatient.getAge(),2)));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.184729);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.7202);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: -0.1822 + 2.8188 - 0.889 = 1.7476.
                    pParameter.setPredictedValue((-0.1822 + 0.0174 * pPatient.getHeigth() - 0.0254 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.087674);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6612);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Height plays no part in this band. Age 80 gives 1.889 - 1.376 = 0.513, and
                    // the uncorrected LLN is 0.1167. At age 99 the value is 0.1862 and the LLN is
                    // negative; nothing in this class clamps an LLN at zero.
                    pParameter.setPredictedValue((1.889 - 0.0172 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.39628050000000004);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.2409);
                }
                break;
        }
        pParameter.setParameterName("FEF75");
    }

     /********************FEF2575***************************/
    public void fEF2575(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Same steps as fVC with FEF25-75 coefficients. The oldest female band uses age alone.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // At height 140: -2.3197 + 4.732 = 2.4123.
                    pParameter.setPredictedValue((-2.3197 + 0.0338 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.0302635);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6263);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    // At height 170 and age 16: -6.199 + 9.163 + 1.1984 = 4.1624.
                    pParameter.setPredictedValue((-6.1990 + 0.0539 * pPatient.getHeigth() + 0.0749 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.6221345);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.9861);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: -4.5175 + 10.1325 - 1.452 = 4.163, with an LLN of
                    // 2.3822875 if the correction leaves it unchanged.
                    pParameter.setPredictedValue((-4.5175 + 0.0579 * pPatient.getHeigth() - 0.0363 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.7807125000000001);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.0825);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-4.5175 + 0.0579 * pPatient.getHeigth() - 0.0363 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.7807125000000001);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.0825);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // At height 130: -0.8119 + 2.86 = 2.0481.
                    pParameter.setPredictedValue((-0.8119 + 0.0220 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.0804360000000002);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6568);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    // At height 160 and age 15: -2.8007 + 4.464 + 1.9125 = 3.5758.
                    pParameter.setPredictedValue((-2.8007 + 0.0279 * pPatient.getHeigth() + 0.1275 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.4234185);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.8653);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: -0.4057 + 4.86 - 1.0815 = 3.3728.
                    pParameter.setPredictedValue((-0.4057 + 0.0300 * pPatient.getHeigth() - 0.0309 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.4046655);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.8539);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Age only. Age 80 gives 6.371 - 4.92 = 1.451, with an uncorrected LLN of
                    // 0.264955. At age 99 the value is 0.2825 and the LLN falls to -0.9035.
                    pParameter.setPredictedValue((6.3710 - 0.0615 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.186045);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.721);
                }
                break;
        }
        pParameter.setParameterName("FEF2575");
    }

    /********************FEV1_FVC***************************/
    public void fEV1_FVC(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Produces a ratio on a ×100 scale, with adult values around 80. It uses its own
        // regression equations rather than dividing fEV1's result by fVC's. fIV1_FIVC and fEV1_VC
        // repeat this method's numbers band for band.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // The height coefficient is negative, so a taller child gets a lower ratio.
                    // Height 140 and age 10 give 102.96 - 12.068 - 1.08 = 89.812. The same
                    // equation serves ages 12 to 25.
                    pParameter.setPredictedValue((102.9600 - 0.0862 * pPatient.getHeigth() - 0.1080 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.641176);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.4688);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((102.9600 - 0.0862 * pPatient.getHeigth() - 0.1080 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.641176);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.4688);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: 108.806 - 21.0175 - 5.012 = 82.7765. If
                    // uncorrected, the LLN is 72.6053, and a measured 70 scores (70 - 82.7765) /
                    // 6.1831 = -2.0664.
                    pParameter.setPredictedValue((108.8060 - 0.1201 * pPatient.getHeigth() - 0.1253 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.1711995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.1831);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((108.8060 - 0.1201 * pPatient.getHeigth() - 0.1253 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.1711995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.1831);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // Under 20 the female ratio rises with age, by 0.98022 a year. Height 130 and
                    // age 9 give 126.444 - 41.964 + 8.822 = 93.302.
                    pParameter.setPredictedValue((126.4440 - 0.3228 * pPatient.getHeigth() + 0.98022 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.368924);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.9112);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((126.4440 - 0.3228 * pPatient.getHeigth() + 0.98022 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.368924);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.9112);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: 130.953 - 38.85894 - 6.9685 = 85.12556 before
                    // correction.
                    pParameter.setPredictedValue((130.9530 - 0.23987 * pPatient.getHeigth() - 0.1991 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.594618);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/7.0484);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Own equation, but it uses the 20 to 70 band's LLN offset and divisor. Height
                    // 160 and age 75 give 114.715 - 27.056 - 9.78675 = 77.87225.
                    pParameter.setPredictedValue((114.7150 - 0.1691 * pPatient.getHeigth() - 0.13049 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.594618);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/7.0484);
                }
                break;
        }
        pParameter.setParameterName("FEV1/FVC");
    }

    /********************FEV6***************************/
    public void fEV6(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Band for band, the raw equation, LLN offset and divisor match fVC exactly. fEV1_FEV6
        // divides by these same equations.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // At height 140: 2.3504 before correction, exactly as in fVC.
                    pParameter.setPredictedValue((-3.3756 + 0.0409 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.580685);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.353);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((-6.8865 + 0.0590 * pPatient.getHeigth() + 0.0739 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.774466);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4708);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue((-3.7486 + 0.0430 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.613256);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.3728);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-4.4470 + 0.0416 * pPatient.getHeigth() + 0.0699 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8180585);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4973);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: 3.4066, identical to fVC's adult female band.
                    pParameter.setPredictedValue((-3.1947 + 0.0444 * pPatient.getHeigth() - 0.0169 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.7946995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4831);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.1889 + 0.0313 * pPatient.getHeigth() - 0.0296 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.9450525000000001);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5745);
                }
                break;
        }
        pParameter.setParameterName("FEV6");
    }

    /********************FEV3***************************/
    public void fEV3(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Same steps as fVC. The male equations list the age term first but are ordinary linear
        // forms. The female under-11 band scales fVC's child equation by 0.95. fEV3_FVC reuses
        // several of these equations as numerators.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // Shared by the two younger male bands. Height 140 and age 10 give 0.66 +
                    // 7.2758 - 5.531 = 2.4048, with the LLN set 0.968905 below the corrected
                    // value.
                    pParameter.setPredictedValue((0.0660 * pPatient.getAge() + 0.05197 * pPatient.getHeigth() - 5.531));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.9689049999999999);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.589);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((0.0660 * pPatient.getAge() + 0.05197 * pPatient.getHeigth() - 5.531));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.9689049999999999);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.589);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: -1.24 + 11.02325 - 5.245 = 4.53825. The LLN is
                    // 3.592375 if the correction leaves the value unchanged.
                    pParameter.setPredictedValue((-0.0310 * pPatient.getAge() + 0.06299 * pPatient.getHeigth() - 5.245));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.9458749999999999);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.575);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.0310 * pPatient.getAge() + 0.06299 * pPatient.getHeigth() - 5.245));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.9458749999999999);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.575);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // 95 percent of fVC's female under-11 equation: height 130 gives 1.8414 × 95 /
                    // 100 = 1.74933. The LLN offset and divisor are the same as the 11 to 20
                    // band's.
                    pParameter.setPredictedValue(((-3.7486 + 0.0430 * pPatient.getHeigth())*95)/100);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.83895);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.510);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    // At height 160 and age 15: 1.29 + 5.28 - 3.417 = 3.153.
                    pParameter.setPredictedValue((0.086 * pPatient.getAge() + 0.033 * pPatient.getHeigth() - 3.417));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.83895);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.510);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: -0.805 + 5.67 - 1.633 = 3.232. The 70 to 99 band
                    // below is this same equation with its terms reordered.
                    pParameter.setPredictedValue((-0.023 * pPatient.getAge() + 0.035 * pPatient.getHeigth() - 1.633));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.81592);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.496);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-1.633 + 0.035 * pPatient.getHeigth() - 0.023 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.81592);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.496);
                }
                break;
        }
        pParameter.setParameterName("FEV3");
    }

    /********************FEV1_FEV6***************************/
    public void fEV1_FEV6(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // A ratio ×100 built inline from two equation sets of this class. fEV1's band equation is
        // divided by fVC's band equation, the same one fEV6 uses. Each part passes through
        // GlobalAPP.round(..., 2) before the division. Only the predicted value and name are
        // written, so LLN and z-score keep whatever they held.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // The numerator is fEV1's male under-12 equation and the denominator is fVC's.
                    // The correction is applied once to the finished ratio, not to either part.
                    pParameter.setPredictedValue(((GlobalAPP.round(-2.8142 + 0.0348 * pPatient.getHeigth(),2)*100)/GlobalAPP.round((-3.3756 + 0.0409 * pPatient.getHeigth()),2)));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue(((GlobalAPP.round((-6.1181 + 0.0519 * pPatient.getHeigth() + 0.0636 * pPatient.getAge()),2)*100)/GlobalAPP.round((-6.8865 + 0.0590 * pPatient.getHeigth() + 0.0739 * pPatient.getAge()),2)));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40 the unrounded parts are 3.9548 and 4.7962, a ratio
                    // of 82.46. The rounding of each part can move the last digits. For the same
                    // patient, fEV1_FVC gives 82.7765 from its own equation.
                    pParameter.setPredictedValue(((GlobalAPP.round((-6.5147 + 0.0665 * pPatient.getHeigth() - 0.0292 * pPatient.getAge()),2)*100)/GlobalAPP.round((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()),2)));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Same expression as the 25 to 70 band.
                    pParameter.setPredictedValue(((GlobalAPP.round((-6.5147 + 0.0665 * pPatient.getHeigth() - 0.0292 * pPatient.getAge()),2)*100)/GlobalAPP.round((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()),2)));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // Female under 11: at height 130 the unrounded parts 1.6102 and 1.8414 give a
                    // ratio of 87.44.
                    pParameter.setPredictedValue(((GlobalAPP.round((-2.7578 + 0.0336 * pPatient.getHeigth()),2)*100)/GlobalAPP.round((-3.7486 + 0.0430 * pPatient.getHeigth()),2)));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue(((GlobalAPP.round((-3.7622 + 0.0351 * pPatient.getHeigth() + 0.0694 * pPatient.getAge()),2)*100)/GlobalAPP.round((-4.4470 + 0.0416 * pPatient.getHeigth() + 0.0699 * pPatient.getAge()),2)));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue(((GlobalAPP.round((-1.8210 + 0.0332 * pPatient.getHeigth() - 0.0190 * pPatient.getAge()),2)*100)/GlobalAPP.round((-3.1947 + 0.0444 * pPatient.getHeigth() - 0.0169 * pPatient.getAge()),2)));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Uses the separate oldest-female equations of fEV1 and fVC. At height 160 and
                    // age 75 the unrounded parts 1.9645 and 2.5991 give 75.58.
                    pParameter.setPredictedValue(((GlobalAPP.round((2.6540 + 0.0143 * pPatient.getHeigth() - 0.0397 * pPatient.getAge()),2)*100)/GlobalAPP.round((-0.1889 + 0.0313 * pPatient.getHeigth() - 0.0296 * pPatient.getAge()),2)));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                break;
        }
        pParameter.setParameterName("FEV1/FEV6");
    }

    /********************FEF25***************************/
    public void fEF25(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Same steps as fVC, except that the male under-12 band writes only the predicted value.
        // The female bands from 20 to 99 share the LLN offset and divisor (2.51685 and 1.530) of
        // the male 12 to 25 band.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // No LLN or z-score is set here, so for males under 12 those fields keep their
                    // earlier contents. At height 140: -6.822 + 10.9354 = 4.1134.
                    pParameter.setPredictedValue((-6.8220 + 0.07811 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    // At height 170 and age 16: -7.054 + 11.9 + 2.352 = 7.198 before correction.
                    pParameter.setPredictedValue((-7.0540 + 0.0700 * pPatient.getHeigth() + 0.1470 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.5168500000000003);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.530);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: -5.618 + 15.4 - 1.4 = 8.382. If uncorrected, the
                    // LLN is 8.382 - 3.30974 = 5.07226.
                    pParameter.setPredictedValue((-5.6180 + 0.0880 * pPatient.getHeigth() - 0.0350 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-3.30974);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/2.012);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-5.6180 + 0.0880 * pPatient.getHeigth() - 0.0350 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-3.30974);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/2.012);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // One equation serves both younger female bands. Height 130 and age 9 give
                    // -3.365 + 5.72 + 1.296 = 3.651.
                    pParameter.setPredictedValue((-3.3650 + 0.0440 * pPatient.getHeigth() + 0.1440 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.12205);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.290);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-3.3650 + 0.0440 * pPatient.getHeigth() + 0.1440 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.12205);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.290);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: -0.132 + 6.966 - 0.875 = 5.959.
                    pParameter.setPredictedValue((-0.1320 + 0.0430 * pPatient.getHeigth() - 0.0250 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.5168500000000003);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.530);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.1320 + 0.0430 * pPatient.getHeigth() - 0.0250 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.5168500000000003);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.530);
                }
                break;
        }
        pParameter.setParameterName("FEF25");
    }

    /********************FEF50***************************/
    public void fEF50(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Same steps as fVC. The youngest female band depends on age alone, and the oldest female
        // band has its own intercept and slopes.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // At height 140: -2.5454 + 5.292 = 2.7466.
                    pParameter.setPredictedValue((-2.5454 + 0.0378 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.075501);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6538);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    // At height 170 and age 16: -6.3851 + 9.231 + 1.84 = 4.6859.
                    pParameter.setPredictedValue((-6.3851 + 0.0543 * pPatient.getHeigth() + 0.1150 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.841742);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.1196);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: -5.5409 + 11.97 - 1.464 = 4.9651, with an LLN of
                    // 2.8405825 if uncorrected.
                    pParameter.setPredictedValue((-5.5409 + 0.0684 * pPatient.getHeigth() - 0.0366 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.1245175);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.2915);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-5.5409 + 0.0684 * pPatient.getHeigth() - 0.0366 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.1245175);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.2915);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // Height is ignored. Age 8 gives 0.7362 + 1.4768 = 2.213, with an LLN of
                    // 1.1127. At age 0 the value is 0.7362 and the LLN is negative, -0.3641.
                    pParameter.setPredictedValue((0.7362 + 0.1846 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.1003405000000002);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6689);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    // At height 160 and age 15: -2.304 + 4.608 + 1.6665 = 3.9705.
                    pParameter.setPredictedValue((-2.3040 + 0.0288 * pPatient.getHeigth() + 0.1111 *pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.5767325);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.9585);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: -0.4371 + 5.2002 - 0.84 = 3.9231.
                    pParameter.setPredictedValue((-0.4371 + 0.0321 *pPatient.getHeigth() - 0.0240 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.608481);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.9778);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // At height 160 and age 75: 6.24 + 1.888 - 5.6625 = 2.4655.
                    pParameter.setPredictedValue((6.2400 + 0.0118 *pPatient.getHeigth() - 0.0755 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.2451005);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.7569);
                }
                break;
        }
        pParameter.setParameterName("FEF50");
    }

    /********************FIVC***************************/
    public void fIVC(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Equations, LLN offsets and divisors match fVC band for band, and only the name differs.
        // A change to fVC's coefficients does not reach this method unless it is made here too.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // At height 140: 2.3504 before correction, as in fVC.
                    pParameter.setPredictedValue((-3.3756 + 0.0409 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.580685);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.353);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((-6.8865 + 0.0590 * pPatient.getHeigth() + 0.0739 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.774466);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4708);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue((-3.7486 + 0.0430 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.613256);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.3728);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-4.4470 + 0.0416 * pPatient.getHeigth() + 0.0699 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8180585);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4973);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-3.1947 + 0.0444 * pPatient.getHeigth() - 0.0169 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.7946995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4831);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.1889 + 0.0313 * pPatient.getHeigth() - 0.0296 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.9450525000000001);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5745);
                }
                break;
        }
        pParameter.setParameterName("FIVC");
    }

    /********************FIV1***************************/
    public void fIV1(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Numbers match fEV1 band for band, and only the name written differs.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    pParameter.setPredictedValue((-2.8142 + 0.0348 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.44974299999999995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.2734);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((-6.1181 + 0.0519 * pPatient.getHeigth() + 0.0636 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.733341);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4458);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-6.5147 + 0.0665 * pPatient.getHeigth() - 0.0292 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8621445);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5241);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-6.5147 + 0.0665 * pPatient.getHeigth() - 0.0292 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8621445);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5241);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue((-2.7578 + 0.0336 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.4436565);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.2697);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-3.7622 + 0.0351 * pPatient.getHeigth() + 0.0694 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.6946835);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4223);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-1.8210 + 0.0332 * pPatient.getHeigth() - 0.0190 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.6420435);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.3903);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Oldest female band, as in fEV1: 1.9645 at height 160 and age 75.
                    pParameter.setPredictedValue((2.6540 + 0.0143 * pPatient.getHeigth() - 0.0397 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.618191);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.3758);
                }
                break;
        }
        pParameter.setParameterName("FIV1");
    }

    /********************FIV1_FIVC***************************/
    public void fIV1_FIVC(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Numbers match fEV1_FVC band for band, LLN offsets and divisors included, and only the
        // name differs.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    pParameter.setPredictedValue((102.9600 - 0.0862 * pPatient.getHeigth() - 0.1080 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.641176);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.4688);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((102.9600 - 0.0862 * pPatient.getHeigth() - 0.1080 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.641176);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.4688);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((108.8060 - 0.1201 * pPatient.getHeigth() - 0.1253 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.1711995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.1831);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((108.8060 - 0.1201 * pPatient.getHeigth() - 0.1253 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.1711995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.1831);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue((126.4440 - 0.3228 * pPatient.getHeigth() + 0.98022 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.368924);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.9112);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((126.4440 - 0.3228 * pPatient.getHeigth() + 0.98022 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.368924);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.9112);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((130.9530 - 0.23987 * pPatient.getHeigth() - 0.1991 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.594618);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/7.0484);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((114.7150 - 0.1691 * pPatient.getHeigth() - 0.13049 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.594618);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/7.0484);
                }
                break;
        }
        pParameter.setParameterName("FIV1/FIVC");
    }

    /********************PIF***************************/
    public void pIF(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Numbers match pEF band for band; pIF60 scales these same equations by 60.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    pParameter.setPredictedValue((-8.0600 + 0.0780 * pPatient.getHeigth() + 0.1660 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.719185);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.653);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((-8.0600 + 0.0780 * pPatient.getHeigth() + 0.1660 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.719185);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.653);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-5.9930 + 0.0940 * pPatient.getHeigth() - 0.0350 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-3.41831);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/2.078);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-5.9930 + 0.0940 * pPatient.getHeigth() - 0.0350 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-3.41831);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/2.078);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue((-3.9160 + 0.0490 * pPatient.getHeigth() + 0.1570 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.202655);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.339);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-3.9160 + 0.0490 * pPatient.getHeigth() + 0.1570 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.202655);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.339);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-0.7350 + 0.0490 * pPatient.getHeigth() - 0.0250 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.640225);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.605);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.7350 + 0.0490 * pPatient.getHeigth() - 0.0250 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-2.640225);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/1.605);
                }
                break;
        }
        pParameter.setParameterName("PIF");
    }

    /********************FEV1_VC***************************/
    public void fEV1_VC(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Numbers match fEV1_FVC and fIV1_FIVC band for band, and only the name differs.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    pParameter.setPredictedValue((102.9600 - 0.0862 * pPatient.getHeigth() - 0.1080 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.641176);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.4688);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((102.9600 - 0.0862 * pPatient.getHeigth() - 0.1080 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.641176);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.4688);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((108.8060 - 0.1201 * pPatient.getHeigth() - 0.1253 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.1711995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.1831);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((108.8060 - 0.1201 * pPatient.getHeigth() - 0.1253 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-10.1711995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.1831);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue((126.4440 - 0.3228 * pPatient.getHeigth() + 0.98022 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.368924);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.9112);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((126.4440 - 0.3228 * pPatient.getHeigth() + 0.98022 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.368924);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/6.9112);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((130.9530 - 0.23987 * pPatient.getHeigth() - 0.1991 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.594618);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/7.0484);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((114.7150 - 0.1691 * pPatient.getHeigth() - 0.13049 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-11.594618);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/7.0484);
                }
                break;
        }
        pParameter.setParameterName("FEV1/VC");
    }

    /********************FEV3_FVC***************************/
    public void fEV3_FVC(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // A ratio ×100 of an FEV3 equation over a capacity equation, computed inline without the
        // rounding that fEV1_FEV6 applies. Only the predicted value and name are written. The
        // division is in floating point, so a zero denominator gives an infinite or NaN value
        // rather than an exception. For males under 12 that happens at a height of about 82.53.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // The denominator is fVC's male under-12 equation, and the numerator is fEV3's
                    // equation shared by the two younger male bands. Height 140 and age 10 give
                    // 2.4048 / 2.3504 × 100 = 102.31.
                    pParameter.setPredictedValue(((0.0660 * pPatient.getAge() + 0.05197 * pPatient.getHeigth() - 5.531)/(-3.3756 + 0.0409 * pPatient.getHeigth()))*100);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    // The denominator is fVC's male 12 to 25 equation.
                    pParameter.setPredictedValue(((0.0660 * pPatient.getAge() + 0.05197 * pPatient.getHeigth() - 5.531)/(-6.8865 + 0.0590 * pPatient.getHeigth() + 0.0739 * pPatient.getAge()))*100);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // The denominator here, -4.65 + 0.06 h - 0.0214 a, is not fVC's 25 to 70
                    // equation, whereas the 70 to 99 band divides by fVC's. Height 175 and age 40
                    // give 4.53825 / 4.994 × 100 = 90.87.
                    pParameter.setPredictedValue(((-0.0310 * pPatient.getAge() + 0.06299 * pPatient.getHeigth() - 5.245)/(-4.6500 + 0.0600 * pPatient.getHeigth() - 0.0214 * pPatient.getAge()))*100);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // The numerator is fEV3's adult male equation and the denominator is fVC's
                    // adult male equation.
                    pParameter.setPredictedValue(((-0.0310 * pPatient.getAge() + 0.06299 * pPatient.getHeigth() - 5.245)/(-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()))*100);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // For females under 11, the numerator is the age-and-height equation that fEV3
                    // applies from 11 to 20, over fVC's under-11 equation. Height 130 and age 9
                    // give (0.774 + 4.29 - 3.417) / 1.8414 × 100 = 89.44.
                    pParameter.setPredictedValue(((0.0860 * pPatient.getAge() + 0.033 * pPatient.getHeigth() - 3.417)/(-3.7486 + 0.0430 * pPatient.getHeigth()))*100);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    // The denominator is fVC's female 11 to 20 equation.
                    pParameter.setPredictedValue(((0.0860 * pPatient.getAge() + 0.033 * pPatient.getHeigth() - 3.417)/(-4.4470 + 0.0416 * pPatient.getHeigth() + 0.0699 * pPatient.getAge()))*100);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // As in the male 25 to 70 band, the denominator -3.59 + 0.0491 h - 0.0216 a is
                    // separate from fVC's 20 to 70 equation.
                    pParameter.setPredictedValue(((-0.023 * pPatient.getAge() + 0.035 * pPatient.getHeigth() - 1.633)/(-3.5900 + 0.0491 * pPatient.getHeigth() - 0.0216 * pPatient.getAge()))*100);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Written as 100 × (…) but the same form as the other bands. Height 160 and
                    // age 75 give 2.242 / 2.5991 × 100 = 86.26.
                    pParameter.setPredictedValue(100*((-1.633 + 0.035 * pPatient.getHeigth() - 0.023 * pPatient.getAge())/(-0.1889 + 0.0313 * pPatient.getHeigth() - 0.0296 * pPatient.getAge())));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                break;
        }
        pParameter.setParameterName("FEV3/FVC");
    }

    /********************EVC***************************/
    public void eVC(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Numbers match fVC band for band, and only the name differs.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    pParameter.setPredictedValue((-3.3756 + 0.0409 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.580685);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.353);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((-6.8865 + 0.0590 * pPatient.getHeigth() + 0.0739 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.774466);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4708);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue((-3.7486 + 0.0430 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.613256);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.3728);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-4.4470 + 0.0416 * pPatient.getHeigth() + 0.0699 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8180585);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4973);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-3.1947 + 0.0444 * pPatient.getHeigth() - 0.0169 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.7946995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4831);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.1889 + 0.0313 * pPatient.getHeigth() - 0.0296 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.9450525000000001);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5745);
                }
                break;
        }
        pParameter.setParameterName("EVC");
    }

    /********************IVC***************************/
    public void iVC(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Numbers match fVC band for band, and only the name differs.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                // At height 140: 2.3504 before correction, identical to fVC.
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    pParameter.setPredictedValue((-3.3756 + 0.0409 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.580685);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.353);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((-6.8865 + 0.0590 * pPatient.getHeigth() + 0.0739 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.774466);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4708);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                }                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue((-3.7486 + 0.0430 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.613256);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.3728);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-4.4470 + 0.0416 * pPatient.getHeigth() + 0.0699 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8180585);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4973);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-3.1947 + 0.0444 * pPatient.getHeigth() - 0.0169 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.7946995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4831);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.1889 + 0.0313 * pPatient.getHeigth() - 0.0296 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.9450525000000001);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5745);
                }
                break;
        }
        pParameter.setParameterName("IVC");
    }

    /********************IC***************************/
    public void iC(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Only the predicted value and name are written. For males under 12 and in every female
        // band, the value is fVC's band equation minus an eRV equation, computed inline. Males
        // from 12 upward use separate linear equations of their own.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // fVC's male child equation minus eRV's male child power expression. Height
                    // 140 gives 2.3504 - 0.7754 ≈ 1.575 before correction.
                    pParameter.setPredictedValue((-3.3756 + 0.0409 * pPatient.getHeigth() - (((Math.pow(pPatient.getHeigth(),3.298))/7974482) - ((Math.pow(pPatient.getHeigth(),3.099))/6172840))));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    // At height 170 and age 16: -4.4365 + 5.678 + 1.3696 = 2.6111.
                    pParameter.setPredictedValue((-4.4365 + 0.0334 * pPatient.getHeigth() + 0.0856 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: -6.3318 + 10.29 - 0.724 = 3.2342; the 70 to 99
                    // band repeats this equation.
                    pParameter.setPredictedValue((-6.3318 + 0.0588 * pPatient.getHeigth() - 0.0181 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-6.3318 + 0.0588 * pPatient.getHeigth() - 0.0181 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // Adding 1.373 - 0.01494 h subtracts eRV's female under-11 equation from
                    // fVC's. Height 130 gives 1.8414 - 0.5692 = 1.2722.
                    pParameter.setPredictedValue((-3.7486 + 0.0430 * pPatient.getHeigth() + 1.373 - 0.01494 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    // The added 0.761 - 0.01632 h + 0.017 a is eRV's female equation for ages 11
                    // and over with its sign flipped.
                    pParameter.setPredictedValue((-4.4470 + 0.0416 * pPatient.getHeigth() + 0.0699 * pPatient.getAge() + 0.761 - 0.01632 * pPatient.getHeigth() + 0.017 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: 3.4066 - 1.28784 = 2.11876 before correction.
                    pParameter.setPredictedValue((-3.1947 + 0.0444 * pPatient.getHeigth() - 0.0169 * pPatient.getAge() + 0.761 - 0.01632 * pPatient.getHeigth() + 0.017 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // fVC's oldest female equation minus the same eRV equation. Height 160 and age
                    // 75 give 2.5991 - 0.5752 = 2.0239.
                    pParameter.setPredictedValue((-0.1889 + 0.0313 * pPatient.getHeigth() - 0.0296 * pPatient.getAge() + 0.761 - 0.01632 * pPatient.getHeigth() + 0.017 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                break;
        }
        pParameter.setParameterName("IC");
    }

    /********************VC***************************/
    public void vC(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Numbers match fVC band for band, and only the name differs.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    pParameter.setPredictedValue((-3.3756 + 0.0409 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.580685);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.353);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((-6.8865 + 0.0590 * pPatient.getHeigth() + 0.0739 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.774466);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4708);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-8.7818 + 0.0844 * pPatient.getHeigth() - 0.0298 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-1.050168);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.6384);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue((-3.7486 + 0.0430 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.613256);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.3728);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-4.4470 + 0.0416 * pPatient.getHeigth() + 0.0699 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.8180585);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4973);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-3.1947 + 0.0444 * pPatient.getHeigth() - 0.0169 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.7946995);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.4831);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.1889 + 0.0313 * pPatient.getHeigth() - 0.0296 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-0.9450525000000001);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/0.5745);
                }
                break;
        }
        pParameter.setParameterName("VC");
    }

    /********************ERV***************************/
    public void eRV(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Only the predicted value and name are written. Males 12 and over share one linear
        // equation across three bands, as do females 11 and over. The youngest male band uses a
        // difference of two powers of height.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // Math.pow with non-integer exponents: height 140 gives about 1.5005 - 0.7250
                    // = 0.7754. A height of 0 gives 0, and a negative height makes Math.pow return
                    // NaN.
                    pParameter.setPredictedValue(((Math.pow(pPatient.getHeigth(),3.298))/7974482) - ((Math.pow(pPatient.getHeigth(),3.099))/6172840));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    // At height 170 and age 16: -2.45 + 4.352 - 0.1872 = 1.7148; the next two
                    // bands repeat this equation.
                    pParameter.setPredictedValue((-2.4500 + 0.0256 * pPatient.getHeigth() - 0.01170 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-2.4500 + 0.0256 * pPatient.getHeigth() - 0.01170 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-2.4500 + 0.0256 * pPatient.getHeigth() - 0.01170 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // At height 130: -1.373 + 1.9422 = 0.5692, the same figure iC subtracts for
                    // females under 11.
                    pParameter.setPredictedValue((-1.3730 + 0.01494 * pPatient.getHeigth()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    // At height 162 and age 35: -0.761 + 2.64384 - 0.595 = 1.28784. iC's female
                    // bands subtract this equation.
                    pParameter.setPredictedValue((-0.7610 + 0.01632 * pPatient.getHeigth() - 0.0170 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-0.7610 + 0.01632 * pPatient.getHeigth() - 0.0170 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.7610 + 0.01632 * pPatient.getHeigth() - 0.0170 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                break;
        }
        pParameter.setParameterName("ERV");
    }

    /********************MVV***************************/
    public void mVV(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Only the predicted value and name are written. Children of both genders share 1.5 h -
        // 134 with no age term, and adults have gender-specific linear equations.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // Height 150 gives 225 - 134 = 91. Below a height of about 89.33 the result
                    // turns negative, and nothing here stops that.
                    pParameter.setPredictedValue(1.5 * pPatient.getHeigth() - 134);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue(1.5 * pPatient.getHeigth() - 134);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: -37.948 + 208.705 - 32.6484 = 138.1086; the 70 to
                    // 99 band repeats this equation.
                    pParameter.setPredictedValue((-37.948 + 1.1926 * pPatient.getHeigth() - 0.81621 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-37.948 + 1.1926 * pPatient.getHeigth() - 0.81621 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue(1.5 * pPatient.getHeigth() - 134);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue(1.5 * pPatient.getHeigth() - 134);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: -4.869 + 136.38456 - 23.97605 = 107.5395.
                    pParameter.setPredictedValue((-4.869 + 0.84188 * pPatient.getHeigth() - 0.68503 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-4.869 + 0.84188 * pPatient.getHeigth() - 0.68503 * pPatient.getAge()));
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                }
                break;
        }
        pParameter.setParameterName("MVV");
    }

    /********************PEF60***************************/
    public void pEF60(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // pEF's equations multiplied by 60. Each z-score divisor is also 60 times pEF's (1.653 ×
        // 60 = 99.18), and each LLN offset is still 1.645 times its divisor.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    // The ×60 scaling happens before ethniGroupCorrection, so the correction
                    // receives the scaled figure. Height 140 and age 10 give 4.52 × 60 = 271.2.
                    pParameter.setPredictedValue((-8.0600 + 0.0780 * pPatient.getHeigth() + 0.1660 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-163.15109999999999);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/99.18);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((-8.0600 + 0.0780 * pPatient.getHeigth() + 0.1660 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-163.15109999999999);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/99.18);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // At height 175 and age 40: 9.057 × 60 = 543.42. If uncorrected, the LLN is
                    // 543.42 - 205.0986 = 338.3214.
                    pParameter.setPredictedValue((-5.9930 + 0.0940 * pPatient.getHeigth() - 0.0350 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-205.0986);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/124.67999999999999);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-5.9930 + 0.0940 * pPatient.getHeigth() - 0.0350 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-205.0986);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/124.67999999999999);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    // At height 130 and age 9: 3.867 × 60 = 232.02, with the LLN 132.1593 below
                    // the corrected value.
                    pParameter.setPredictedValue((-3.9160 + 0.0490 * pPatient.getHeigth() + 0.1570 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-132.1593);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/80.34);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-3.9160 + 0.0490 * pPatient.getHeigth() + 0.1570 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-132.1593);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/80.34);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 and age 35: 6.328 × 60 = 379.68.
                    pParameter.setPredictedValue((-0.7350 + 0.0490 * pPatient.getHeigth() - 0.0250 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-158.4135);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/96.3);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.7350 + 0.0490 * pPatient.getHeigth() - 0.0250 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-158.4135);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/96.3);
                }
                break;
        }
        pParameter.setParameterName("PEF60");
    }

    /********************PIF60***************************/
    public void pIF60(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // Numbers match pEF60 band for band, and only the name differs.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<12){
                    pParameter.setPredictedValue((-8.0600 + 0.0780 * pPatient.getHeigth() + 0.1660 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-163.15109999999999);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/99.18);
                }
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((-8.0600 + 0.0780 * pPatient.getHeigth() + 0.1660 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-163.15109999999999);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/99.18);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-5.9930 + 0.0940 * pPatient.getHeigth() - 0.0350 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-205.0986);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/124.67999999999999);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-5.9930 + 0.0940 * pPatient.getHeigth() - 0.0350 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-205.0986);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/124.67999999999999);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=0 && pPatient.getAge()<11){
                    pParameter.setPredictedValue((-3.9160 + 0.0490 * pPatient.getHeigth() + 0.1570 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-132.1593);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/80.34);
                }
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    pParameter.setPredictedValue((-3.9160 + 0.0490 * pPatient.getHeigth() + 0.1570 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-132.1593);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/80.34);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    pParameter.setPredictedValue((-0.7350 + 0.0490 * pPatient.getHeigth() - 0.0250 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-158.4135);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/96.3);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    pParameter.setPredictedValue((-0.7350 + 0.0490 * pPatient.getHeigth() - 0.0250 * pPatient.getAge())*60);
                    pParameter.setPredictedValue(MIR_ATS_EthnicCorrection.ethniGroupCorrection(pParameter,pPatient));
                    pParameter.setLlnValue(pParameter.getPredictedValue()-158.4135);
                    if(pParameter.getMeasuredValue()>0)
                        pParameter.setzScoreValue((pParameter.getMeasuredValue()-pParameter.getPredictedValue())/96.3);
                }
                break;
        }
        pParameter.setParameterName("PIF60");
    }

    /********************ELA***************************/
    public void eLA(Patient pPatient, SpiroParameter pParameter) throws Exception {

        // ELA differs from every other method. Its value is the age at which the band's fEV1
        // equation predicts the measured FEV1 (through ethniGroupCorrectionELA) at this height:
        // (FEV1 - intercept - heightCoef * height) / ageCoef. No ethniGroupCorrection step
        // follows. Males under 12 and females under 11 have no branch, so the predicted value
        // stays as it was. Only the predicted value and the name are ever written.
        switch(pPatient.getGender()){
            //Male
            case Patient.GENDER_MALE:
                // No positive-measurement check here, so a zero measured value is still corrected
                // and turned into an age. The patient's real age only selects the branch, and the
                // result need not fall inside it. Height 170 with a corrected value of 3.0 gives
                // (3.0 + 6.1181 - 8.823) / 0.0636 = 4.64.
                if(pPatient.getAge()>=12 && pPatient.getAge()<25) {
                    pParameter.setPredictedValue((MIR_ATS_EthnicCorrection.ethniGroupCorrectionELA(pParameter.getMeasuredValue(),pPatient) + 6.1181 - 0.0519 * pPatient.getHeigth())/0.0636);
                }
                if(pPatient.getAge()>=25 && pPatient.getAge()<70){
                    // The divisor is negative because fEV1's adult age slope is, so a higher value
                    // gives a lower age. Height 175 with a corrected value of 3.5 gives (3.5 +
                    // 6.5147 - 11.6375) / -0.0292 = 55.58.
                    pParameter.setPredictedValue((MIR_ATS_EthnicCorrection.ethniGroupCorrectionELA(pParameter.getMeasuredValue(),pPatient) + 6.5147 - 0.0665 * pPatient.getHeigth())/-0.0292);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Same inversion as the 25 to 70 branch, matching fEV1's repeated equation.
                    pParameter.setPredictedValue((MIR_ATS_EthnicCorrection.ethniGroupCorrectionELA(pParameter.getMeasuredValue(),pPatient) + 6.5147 - 0.0665 * pPatient.getHeigth())/-0.0292);
                }
                break;
            //Female
            case Patient.GENDER_FEMALE:
                if(pPatient.getAge()>=11 && pPatient.getAge()<20) {
                    // At height 160 with a corrected value of 3.0: (3.0 + 3.7622 - 5.616) / 0.0694
                    // = 16.52.
                    pParameter.setPredictedValue((MIR_ATS_EthnicCorrection.ethniGroupCorrectionELA(pParameter.getMeasuredValue(),pPatient) + 3.7622 - 0.0351 * pPatient.getHeigth())/0.0694);
                }
                if(pPatient.getAge()>=20 && pPatient.getAge()<70){
                    // At height 162 with a corrected value of 2.5: (2.5 + 1.821 - 5.3784) / -0.019
                    // = 55.65.
                    pParameter.setPredictedValue((MIR_ATS_EthnicCorrection.ethniGroupCorrectionELA(pParameter.getMeasuredValue(),pPatient) + 1.8210 - 0.0332 * pPatient.getHeigth())/-0.0190);
                }
                if(pPatient.getAge()>=70 && pPatient.getAge()<=99) {
                    // Inverts fEV1's oldest female equation, whose intercept is positive, hence
                    // the subtraction of 2.654. Height 160 with a corrected value of 1.8 gives
                    // (1.8 - 2.654 - 2.288) / -0.0397 = 79.14.
                    pParameter.setPredictedValue((MIR_ATS_EthnicCorrection.ethniGroupCorrectionELA(pParameter.getMeasuredValue(),pPatient) - 2.654 - 0.0143 * pPatient.getHeigth())/-0.0397);
                }
                break;
        }
        pParameter.setParameterName("ELA");
    }
}
