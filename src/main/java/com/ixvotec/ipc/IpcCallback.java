package com.ixvotec.ipc;

/**
 * Client side of an IPC call: names the server-side handler that IpcProvider runs for it.
 */
public interface IpcCallback {
    int getIpcId();
}
