package com.huawei.android.hms.agent.common.handler;

/**
 * Stand-in for HMS 2.x's connect callback (see HMSAgent in stubs/).
 */
public interface ConnectHandler {
    void onConnect(int rst);
}
