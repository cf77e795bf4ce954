package com.torrario.ad.json.op;

/**
 * the op push: pushed between start and end ("MM/dd/yyyy HH:mm"), every interval seconds
 */
public class OpPush {
    public String start;
    public String end;
    public int interval;
    public PushContent[] contents;
}
