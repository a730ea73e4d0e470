// Stands in for the NetEase IM SDK (NIM): call media data reported to the state observer (a device; no content).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatSessionStats {
}
