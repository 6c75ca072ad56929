package com.sylato.bean;

/**
 * The cut of a source video in a VideoEditInfo.
 */
public class CutInfo {
}
