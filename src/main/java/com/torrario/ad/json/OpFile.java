package com.torrario.ad.json;

/**
 * the op server's settings
 */
public class OpFile {
    /** the stats URL */
    public String op_stat;
}
