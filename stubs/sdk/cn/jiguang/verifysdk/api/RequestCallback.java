package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the one-click sign-in SDK's callback (see JVerificationInterface).
 */
public interface RequestCallback<T> {
    void onResult(int code, T message);
}
