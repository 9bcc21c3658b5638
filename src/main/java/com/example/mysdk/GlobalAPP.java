/*
 * Holds one eagerly created shared instance with a single Object array reference, plus a static
 * decimal rounding helper.
 */
package com.example.mysdk;

public class GlobalAPP {
    private static GlobalAPP ourInstance = new GlobalAPP();
    private Object[] objectValue;
    public static GlobalAPP getInstance() {return ourInstance;}

    private GlobalAPP() {}

    //The custom setter function.
    public void setObject(Object[] objValue){
        this.objectValue = objValue;
    }

    //The custom getter function.
    public Object[] getObject() {return this.objectValue;}

    /**
     * Rounds half up at the given places: round(1.25, 1) scales to 12.5, Math.round gives 13, and
     * the result is 1.3; negative places throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long)Math.pow(10,places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double)tmp/factor;
    }
}
