package com.tencent.rtmp;

public class TXLog
{
  /**
   * Each message gets the thread id and a fixed line of -1, e.g. "thread ID:12|line:-1|text".
   */
  private static void wrietLogMessage(int paramInt, String paramString1, String paramString2) {
    TXRtmpApi.onLogCallback(paramInt, paramString1, "thread ID:" + Thread.currentThread().getId() + "|line:" + -1 + "|" + paramString2);
  }
  
  public static void d(String paramString1, String paramString2) {
    // Levels run e=1, w=2, i=3, d=4; the number rises as severity falls.
    wrietLogMessage(4, paramString1, paramString2); }

  public static void e(String paramString1, String paramString2) { wrietLogMessage(1, paramString1, paramString2); } 
  
  public static void i(String paramString1, String paramString2) { wrietLogMessage(3, paramString1, paramString2); } 
  
  public static void w(String paramString1, String paramString2) { wrietLogMessage(2, paramString1, paramString2); }
}
