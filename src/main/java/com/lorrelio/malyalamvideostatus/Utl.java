/*
 * Shared static settings; CurrentPath holds the grid item last tapped in VideoPlayerActivity.
 */
package com.lorrelio.malyalamvideostatus;

public class Utl {
    public static String pass = "YOUR_SERVER_PASSWORD";
    public static String id = "WeeMate_Malayalam_Video_Status";
    public static String server = "http://localhost:8080/";
    /**
     * Built once when the class initialises, so changing id later leaves it unchanged.
     */
    public static String thumb_id = id+"/thumbs";
    public static String CurrentPath;
}
