/*
 * Selects which of two parallel sets of expression data in Expressions to use: the plain set or
 * the one with the _mic suffix. Every getter creates a fresh SDKConfig and branches on its
 * isInternalVersion flag. The arrays, maps and text helpers that callers combine all come from the
 * same variant because they all read that one flag.
 */
package com.zennoza.tm.tminner.util.decodeMessage;

import com.zennoza.tm.tminner.SDKConfig;

import java.util.Map;

public class ExpressionsUtils {
    /**
     * Returns the expression image ids for the variant chosen by isInternalVersion.
     */
    public static int[] getExpressionImages(){
        SDKConfig sdkConfig = new SDKConfig();
        if(sdkConfig.isInternalVersion){

            return Expressions.expressionImgs;
        }else {

            return Expressions.expressionImgs_mic;
        }
    }

    /**
     * NotificationMessageUtils.replaceEmotion loops over these names and looks each one up in
     * getZnExpressionMap, so the names and that map must belong to the same variant; both read the
     * same flag.
     */
    public static String[] getExpressionsImgNames(){
        SDKConfig sdkConfig = new SDKConfig();
        if(sdkConfig.isInternalVersion){

            return Expressions.expressionImgNames;
        }else {

            return Expressions.expressionImgNames_mic;
        }
    }

    /**
     * Returns the panel-specific image set, which is kept separate from getExpressionImages and
     * switches on the same flag.
     */
    public static int[] getExpressionImgs_panel(){
        SDKConfig sdkConfig = new SDKConfig();
        if(sdkConfig.isInternalVersion){

            return Expressions.expressionImgs_panel;
        }else {

            return Expressions.expressionImgs_panel_mic;
        }
    }

    public static String[] getExpressionImgNames_panel(){
        SDKConfig sdkConfig = new SDKConfig();
        if(sdkConfig.isInternalVersion){

            return Expressions.expressionImgNames_panel;
        }else {

            return Expressions.expressionImgNames_panel_mic;
        }
    }


    /**
     * Maps expression names to their display text; replaceEmotion substitutes these values into
     * notification text.
     */
    public static Map<String, String> getZnExpressionMap(){
        SDKConfig sdkConfig = new SDKConfig();
        if(sdkConfig.isInternalVersion){

            return Expressions.znExpressionMap;
        }else {

            return Expressions.znExpressionMap_mic;
        }
    }


    /**
     * Returns the raw Map built by the chosen Expressions factory method; the map is not cached
     * here, so each call runs the factory again.
     */
    public static Map onCreateFaceMap(){
        SDKConfig sdkConfig = new SDKConfig();
        if(sdkConfig.isInternalVersion){

            return Expressions.createFaceMap();
        }else {

            return Expressions.createFaceMap_mic();
        }
    }

    /**
     * Passes the text unchanged to the variant's phraseSendText, so both variants must accept the
     * same input.
     */
    public static String phraseSendText(String text){
        SDKConfig sdkConfig = new SDKConfig();
        if(sdkConfig.isInternalVersion){

            return Expressions.phraseSendText(text);
        }else {

            return Expressions.phraseSendText_mic(text);
        }
    }

    /**
     * Passes the content to the variant's getFromatedText and returns its result as is.
     */
    public static String getFromatedText(String content){
        SDKConfig sdkConfig = new SDKConfig();
        if(sdkConfig.isInternalVersion){

            return Expressions.getFromatedText(content);
        }else {

            return Expressions.getFromatedText_mic(content);
        }
    }


}
