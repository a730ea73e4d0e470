// Stand-in for the analytics SDK's network client type (com.netease.mobidroid, not served by any
// registry). The stand-in tracker keeps its events in memory and sends nothing, so the client is
// never asked to connect.
package com.netease.mobidroid;

public interface DAClient {
}
