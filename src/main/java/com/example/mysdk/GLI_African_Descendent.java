package com.example.mysdk;

/**
 * GLI-2012 equations with the African-American group's terms (a3 in M, p2 in S).
 */
public class GLI_African_Descendent extends GLI_Caucasian {

    public GLI_African_Descendent() {
        super(1);
    }
}
