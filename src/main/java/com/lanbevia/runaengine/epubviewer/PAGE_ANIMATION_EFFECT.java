/*
 * Converts the page animation effect to codes and digit strings: NONE is 0 and CURL is 2, and no
 * constant here has code 1.
 */
package com.lanbevia.runaengine.epubviewer;

public enum PAGE_ANIMATION_EFFECT
{
    NONE,
    CURL;

       public static PAGE_ANIMATION_EFFECT fromInteger(int x)
       {
           switch (x)
           {
           case 0:
               return NONE;
           case 2:
               return CURL;
           }
           // Any other code, including 1, maps to NONE.
           return NONE;
       }

       public static int toInteger(PAGE_ANIMATION_EFFECT value)
       {
           switch (value)
           {
           case NONE:
               return 0;
           case CURL:
               return 2;
           }
           return 0;
       }
       
       public static String toString(PAGE_ANIMATION_EFFECT value)
       {
           switch (value)
           {
           case NONE:
               return "0";
           case CURL:
               return "2";
           }
           return "0";
       }
}
