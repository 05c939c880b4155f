/*
 * Stand-in for the Tencent COS SDK's TransferConfig (com.tencent.cos.xml.transfer), which is not
 * served: the stand-in uploads in one piece, so there is nothing to configure.
 */
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
