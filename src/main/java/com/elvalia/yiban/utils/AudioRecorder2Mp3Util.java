package com.elvalia.yiban.utils;

/**
 * 录音转mp3的工具。PublishVoiceActivity 只声明了它的字段，录音直接用 MP3Recorder 完成，
 * 所以这里没有成员。
 */
public class AudioRecorder2Mp3Util {
}
