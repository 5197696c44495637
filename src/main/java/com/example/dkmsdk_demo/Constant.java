/*
 * Holds the demo's shared constants: a fixed integer, a 32-character hex string, several download
 * URLs served from one host, and a jump link.
 */
package com.example.dkmsdk_demo;

public class Constant {
    public final static int CONTENT_LEN = 100390841;
    public static final String APK_MD5 = "0ff0a0ab8a84bce5e0325913ba031265";
    // 测试下载地址
    public static final String DOWNLOAD_URL = "http://192.168.10.249:8080/testInstall.apk";
    /**
     * These download links use the same host and port as DOWNLOAD_URL and differ only in the file
     * name.
     */
    public static final String DOWNLOAD_URL_1 = "http://192.168.10.249:8080/com.dl2.dldl.a.dkm_douluo2.apk";
    public static final String DOWNLOAD_URL_2 = "http://192.168.10.249:8080/com.wzcq.wzcq.f.dkm_wangzhechuanqi.apk";
    public static final String DOWNLOAD_URL_3 = "http://192.168.10.249:8080/com.zzcq.htby.cm.dkm.apk";
    public static final String DOWNLOAD_URL_4 = "http://192.168.10.249:8080/com.zzcq.rxlc.y.dkm.apk";
    //测试跳转链接
    public static final String DOWNLOAD_JUMP_URL = "http://www.baidu.com";
}
