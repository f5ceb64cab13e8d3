/*
 * Maps the platform-reported manufacturer string to one DeviceModel constant, so callers can
 * branch on a fixed set of values instead of raw text.
 */
package com.mitenia.parentclient.util;

import android.os.Build;

public class DeviceUtils {
    /**
     * Each constant matches one lowercase token tested in getDeviceModel; unknow is the fallback
     * when no token is found.
     */
    public enum DeviceModel{
        xiaomi,huawei,oppo,samsung,htc,meizu,vivo,gionee,letv,coolpad,lenovo,zte,oneplus,unknow
    }

    /**
     * Lowercases the manufacturer and tests each token with indexOf, in branch order. The match is
     * by substring, not equality, and the first branch that hits wins, so a string holding two
     * tokens yields the earlier one. The manufacturer is read again for every branch.
     */
    public static DeviceModel getDeviceModel() {
        if(getDeviceManufacturer().toLowerCase().indexOf("xiaomi")!=-1){
            return DeviceModel.xiaomi;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("huawei")!=-1){
            return DeviceModel.huawei;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("oppo")!=-1){
            return DeviceModel.oppo;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("samsung")!=-1){
            return DeviceModel.samsung;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("htc")!=-1){
            return DeviceModel.htc;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("meizu")!=-1){
            return DeviceModel.meizu;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("vivo")!=-1){
            return DeviceModel.vivo;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("gionee")!=-1){
            return DeviceModel.gionee;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("letv")!=-1){
            return DeviceModel.letv;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("coolpad")!=-1){
            return DeviceModel.coolpad;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("lenovo")!=-1){
            return DeviceModel.lenovo;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("zte")!=-1){
            return DeviceModel.zte;
        }else if(getDeviceManufacturer().toLowerCase().indexOf("oneplus")!=-1){
            return DeviceModel.oneplus;
        }else
            return DeviceModel.unknow;
    }

    /**
     * Returns Build.MANUFACTURER unchanged; getDeviceModel does its own case folding.
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }
}
