package com.example.mysdk;

/**
 * GLI-2012 equations with the Other/mixed group's terms (a6 in M, p5 in S).
 */
public class GLI_Other extends GLI_Caucasian {

    public GLI_Other() {
        super(4);
    }
}
