/*
 * Stand-in for the Alibaba netspeed library's log holder (com.alibaba.netspeed.network.Log), which
 * is not served; of it, com.alibaba.netspeed.network.Utils (a fragment of that library in the tree)
 * calls only updateLogClient. No log service is here, so there is no client to rebuild.
 */
package com.alibaba.netspeed.network;

class Log {
    static void updateLogClient() {
    }
}
