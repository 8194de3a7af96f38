/*
 * Gates log output on a single process-wide LogLevel that setLogLevel changes and every call
 * reads. A message reaches android.util.Log, with the fixed prefix joined to the caller's tag,
 * only when the current level's ordinal is at least the level the call needs. The level starts at
 * OFF, so nothing prints until it is raised.
 */
package com.ixvetia.vmall.sdk.android.common.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "huawei_imax_sdk_android->";
    // 0:OFF,1:ERROR,2:WARNING,3:INFO,4:ALL
    public enum LogLevel{
        OFF,ERROR,WARNING,INFO,ALL
    };
    /**
     * Static and shared by all callers, so changing it affects logging everywhere in the process.
     */
    private static LogLevel logLevel = LogLevel.OFF;
    
    public static LogLevel getLogLevel() {
            return logLevel;
    }
    
    public static void setLogLevel(LogLevel logLevel) {
            Logger.logLevel = logLevel;
    }
    
    public static void error(String curTag,String msg){
        // The check depends on enum declaration order: ERROR messages print at ERROR, WARNING,
        // INFO or ALL.
        if(logLevel.ordinal() >= LogLevel.ERROR.ordinal()){
                Log.e(TAG+curTag, msg);
        }
    }
    
    public static void warning(String curTag,String msg){
            if(logLevel.ordinal() >= LogLevel.WARNING.ordinal()){
                    Log.v(TAG+curTag, msg);
            }
    }
    
    public static void info(String curTag,String msg){
            if(logLevel.ordinal() >= LogLevel.INFO.ordinal()){
                    Log.v(TAG+curTag, msg);
            }
    }   
    
    public static void info(LogLevel level, String curTag,String msg){
            // The caller chooses the threshold. For example, level ALL prints only when logLevel
            // is ALL, and level OFF always prints because every ordinal is at least 0.
            if(logLevel.ordinal() >= level.ordinal()){
                    Log.v(TAG+curTag, msg);
            }
    }       
    
    
}
