/*
 * Callback with success and failure handlers, each receiving a string result.
 */
package com.velralin.networkcalls;

public interface APIResponse {
    void onSuccess(String result);
    void onFailure(String result);
}
