package com.sylato.bean;

/**
 * An audio track added to a video in a VideoEditInfo.
 */
public class AudioInfo {
}
