package com.example.mysdk;

/**
 * GLI-2012 equations with the North-East Asian group's terms (a4 in M, p3 in S).
 */
public class GLI_North_East_Asia extends GLI_Caucasian {

    public GLI_North_East_Asia() {
        super(2);
    }
}
