// Stand-in for Huawei HMS Core's com.huawei.hmf.tasks.OnFailureListener, because Huawei's artifacts aren't served here.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
