package com.example.mysdk;

/**
 * GLI-2012 equations with the South-East Asian group's terms (a5 in M, p4 in S).
 */
public class GLI_South_East_Asia extends GLI_Caucasian {

    public GLI_South_East_Asia() {
        super(3);
    }
}
