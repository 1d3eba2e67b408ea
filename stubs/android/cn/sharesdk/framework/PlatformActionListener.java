package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformActionListener. Sharing goes to Android's share chooser, which
 * reports no outcome, so nothing is called back.
 */
public interface PlatformActionListener {
}
