/*
 * Names integer command codes numbered from 12100, so callers can pass constants instead of raw
 * numbers.
 */
package com.ralnevio.documentreader.api.enums;

import androidx.annotation.Keep;

/**
 * The androidx Keep annotation tells code shrinking tools to retain this class.
 */
@Keep
public class eProcessGLCommands {
    public static final int ePC_ProcMgr_SetLicense = 12100;
    public static final int ePC_ProcMgr_Process = 12101;
    public static final int ePC_ProcMgr_ProcessAsync = 12102;
    public static final int ePC_ProcMgr_Init = 12103;
    public static final int ePC_ProcMgr_ProcessImage = 12104;
    public static final int ePC_ProcMgr_StartNewDocument = 12105;
    public static final int ePC_ProcMgr_StartNewPage = 12106;
    public static final int ePC_ProcMgr_Unload = 12107;
    /**
     * The values are not contiguous, because 12108 and 12110 have no constant here, so code must
     * not assume consecutive numbers.
     */
    public static final int ePC_ProcMgr_CheckDatabase = 12109;
    public static final int ePC_ProcMgr_ComparePortraits = 12111;
}
