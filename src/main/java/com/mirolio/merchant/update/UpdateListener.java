/*
 * Callback pair that signals when an update starts and when it stops.
 */
package com.mirolio.merchant.update;

/**
 * 描述：升级监听接口
 */
public interface UpdateListener {

    void start();

    void stop();
}
