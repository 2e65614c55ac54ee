/*
 * Adapts the X5 core's view callbacks to CrossWebView. Each touch, scroll and over-scroll callback
 * is passed unchanged to the matching tbs_ method on the one view given at construction, and that
 * method's answer is returned as is, so all the handling is decided in CrossWebView.
 */
package com.calledor.consultant.ui;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;

/**
 * The X5 core's extension: hands its touch and scroll events to CrossWebView's tbs_* methods.
 */
public class CrossWebViewEventHandler extends ProxyWebViewClientExtension {
    /**
     * The view every callback is forwarded to; one handler serves one view.
     */
    private final CrossWebView m_webView;

    public CrossWebViewEventHandler(CrossWebView webView) {
        m_webView = webView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, View view) {
        // The boolean comes straight from CrossWebView and tells the core whether the touch was
        // consumed.
        return m_webView.tbs_onTouchEvent(event, view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event, View view) {
        return m_webView.tbs_onInterceptTouchEvent(event, view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event, View view) {
        return m_webView.tbs_dispatchTouchEvent(event, view);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        // All over-scroll limits and the touch flag are passed through untouched; the answer
        // decides whether the core treats the scroll as clamped.
        return m_webView.tbs_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent, view);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
        m_webView.tbs_onScrollChanged(l, t, oldl, oldt, view);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
        m_webView.tbs_onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
    }

    @Override
    public void computeScroll(View view) {
        m_webView.tbs_computeScroll(view);
    }
}
