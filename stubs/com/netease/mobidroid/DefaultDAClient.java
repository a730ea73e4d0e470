// Stand-in for the analytics SDK's default network client (com.netease.mobidroid, not served by
// any registry). Nothing is sent from this machine.
package com.netease.mobidroid;

public class DefaultDAClient implements DAClient {
}
