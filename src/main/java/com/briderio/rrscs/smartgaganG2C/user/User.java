/*
 * Keeps the signed-in user's details in static fields with static getters and setters, so every
 * caller shares one set of values. Each getter returns null until its matching setter has run.
 */
package com.briderio.rrscs.smartgaganG2C.user;

public class User {

    private static String userPwd,emailId,userMobNo,userAppNo,status;
    public void User(){

    }

    public static String getUserPwd() {
        return userPwd;
    }

    public static String getStatus() {

        return status;
    }

    public static String getUserEmailId() {

        return emailId;
    }

    /**
     * The map dialog compares this value with the application number read from each saved KML
     * file.
     */
    public static String getUserAppNo() {

        return userAppNo;
    }

    public static String getUserMobNo() {

        return userMobNo;
    }


    public static void setUserPwd(String arg) {

         userPwd=arg;
    }

    public static void setStatus(String arg) {

         status=arg;
    }

    public static void setUserAppNo(String arg) {

        userAppNo=arg;
    }

    public static void setUserMobNo(String arg) {

         userMobNo=arg;
    }

    public static void setUserEmailId(String arg) {

         emailId=arg;
    }


}
