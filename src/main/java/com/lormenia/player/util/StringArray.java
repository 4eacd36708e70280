/*
 * Joins a string array with a single-character delimiter when printed. The array is kept by
 * reference, so later changes to it show in toString.
 */
package com.lormenia.player.util;

public class StringArray
{
    private String[] mStringArray = null;
    private char mDelim;

    public StringArray(String[] source, char delim)
    {
        mStringArray = source;
        mDelim = delim;
    }

    /**
     * Puts the delimiter only between items, so {a, b, c} with ',' gives a,b,c. A null or empty
     * array gives an empty string, and null items print as null.
     */
    @Override
    public String toString()
    {
        StringBuilder strBuild = new StringBuilder();

        if (mStringArray != null)
        {
            for (int i = 0; i < mStringArray.length; i++)
            {
                if (i > 0)
                {
                    strBuild.append(mDelim);
                }
                strBuild.append(mStringArray[i]);
            }
            return strBuild.toString();
        }

        return "";
    }
}
