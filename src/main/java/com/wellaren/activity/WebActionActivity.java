package com.wellaren.activity;

/**
 * Shows the video, audio or image at the "URL" extra, which a WebView plays or shows itself.
 */
public class WebActionActivity extends WebBrowserActivity {
}
