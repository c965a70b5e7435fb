// Stand-in for OkGo's Progress (com.lzy.okgo, not served): the fields this app reads.
package com.lzy.okgo.model;

public class Progress {

    public static final int LOADING = 2;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    /** Share of the file received, 0 to 1. */
    public float fraction;
    public long currentSize;
    public long totalSize;
    /** Bytes per second. */
    public long speed;
    public long date;
    public int status;
    public String filePath;
}
