/*
 * Process-wide static holder for a password, application number, mobile number, email and
 * application status. Values stay until they are overwritten by a setter. Only the application
 * number has a getter.
 */
package com.briderio.rrscs.smartgaganG2C.user;

public class UserData {
    private static String password;
    private static String appNo,mobileNo,email,applicationStatus;

    public static String getAppNo(){
        return appNo;
    }
    public static void setPassword(String pwd){

        password=pwd;

    }
    public static void setApplicationStatus(String appStatus){
        applicationStatus=appStatus;

    }

    public static void setAppNo(String no){
        appNo=no;

    }

    public static void setMobileNo(String number){
        mobileNo=number;
    }

    public static void setEmail(String mail){
        email=mail;

    }

}
