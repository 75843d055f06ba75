/*
 * Forwards log calls to TXRtmpApi.onLogCallback with numeric levels (e 1, w 2, i 3, d 4),
 * prefixing each message with the calling thread's ID and a fixed line value of -1.
 */
package com.tencent.rtmp;

public class TXLog
{
  private static void writeLogMessage(int level, String tag, String msg) {
    TXRtmpApi.onLogCallback(level, tag, "thread ID:" + Thread.currentThread().getId() + "|line:" + -1 + "|" + msg);
  }
  
  public static void d(String tag, String msg) {
    writeLogMessage(4, tag, msg); }

  public static void e(String tag, String msg) { writeLogMessage(1, tag, msg); } 
  
  public static void i(String tag, String msg) { writeLogMessage(3, tag, msg); } 
  
  public static void w(String tag, String msg) { writeLogMessage(2, tag, msg); }
}
