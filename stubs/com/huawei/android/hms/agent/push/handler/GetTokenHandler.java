package com.huawei.android.hms.agent.push.handler;

/**
 * Stand-in for HMS 2.x's token request callback (see HMSAgent in stubs/).
 */
public interface GetTokenHandler {
    void onResult(int rtnCode);
}
