/*
 * Holds the outcome of a delta lookup: a list of string/integer pairs, the latest version name and
 * which delta parser to use. It is a plain mutable holder, so getters return exactly what was last
 * set and nothing is validated.
 */
package com.allerio.android.net.container;

import android.util.Pair;

import java.util.ArrayList;

public class DeltaReturn 
{
    public static final int DELTA_PARSER_LIVE = 0;
    public static final int DELTA_PARSER_VERSION_1 = 1;
    public static final int DELTA_PARSER_VERSION_2 = 2;
    /**
     * A negative code, kept outside the 0 to 2 range that the parser version constants use.
     */
    public static final int DELTA_PARSER_DONT_PARSE = -555;
    
    private ArrayList<Pair<String, Integer>> mDeltas;
    private String mLatestVersionName;
    
    /**
     * Stays DELTA_PARSER_LIVE (0) until setDeltaParserVersion is called, and that setter accepts
     * any int, not only these constants.
     */
    private int mUseDeltaParser = DELTA_PARSER_LIVE;
    
    public ArrayList<Pair<String, Integer>> getDeltas() 
    {
        return mDeltas;
    }
    
    public void setDeltas(ArrayList<Pair<String, Integer>> aDeltas) 
    {
        mDeltas = aDeltas;
    }
    
    public String getLatestVersionName() 
    {
        return mLatestVersionName;
    }
    
    public void setLatestVersionName(String aLatestVersionName) 
    {
        mLatestVersionName = aLatestVersionName;
    }

    public int getDeltaParserVersion() 
    {
        return mUseDeltaParser;
    }

    public void setDeltaParserVersion(int aUseDeltaParser) 
    {
        mUseDeltaParser = aUseDeltaParser;
    }
}
