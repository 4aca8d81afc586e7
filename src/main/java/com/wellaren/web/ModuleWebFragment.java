/*
 * Shows one module's web content in a WebView inside the hosting activity, loading either a remote
 * URL or stored HTML depending on the module's type. onCreate looks up the Web and Module records
 * by the ModuleId argument, and onViewCreated configures the WebView, attaches ChromeClient,
 * PageClient and JsBridge, and loads the first content. For each navigated URL, PageClient's
 * shouldOverrideUrlLoading decides whether to open it in another activity, download it or let the
 * WebView continue. PageClient writes the isFirstPage and redirected flags, and
 * onPrepareOptionsMenu reads them to choose between Refresh and Cancel. ChromeClient stores the
 * file chooser callbacks, and onActivityResult answers them under request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.ErrorLogger;
import com.wellaren.common.ThemeManager;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.util.MimeHelper;
import com.wellaren.util.UriHelper;
import com.learn.cooking.oomo.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public final class ModuleWebFragment extends Fragment {
	private ApplicationContext appContext;
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * URL most recently seen by shouldOverrideUrlLoading after its early checks. An immediate
	 * repeat of the same URL is swallowed, and onResume clears the field.
	 */
	private String lastUrl;
	private Long moduleId;
	private Web web;
	private Module module;
	/**
	 * Pending callback from the openFileChooser variants. It is answered and then cleared in
	 * onActivityResult.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Pending callback from onShowFileChooser. It is answered with a one-element array or null,
	 * then cleared in onActivityResult.
	 */
	private ValueCallback<Uri[]> uploadMessageLollipop;
	/**
	 * Set by PageClient.onReceivedError when a generated error page replaces the content. Refresh
	 * then loads the module's original content instead of reloading the error page.
	 */
	private boolean hasError;
	/**
	 * isFirstPage and redirected are updated by PageClient on navigation, start and finish. While
	 * isFirstPage is true and redirected is false, the menu shows Refresh; otherwise it shows
	 * Cancel.
	 */
	boolean isFirstPage = true;
	boolean redirected = false;

	/**
	 * Base URL given to every inline HTML load. Links that start with it are caught in
	 * shouldOverrideUrlLoading and opened in WebBrowserActivity.
	 */
	private String baseUrl = "http://wellaren_base";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Bundle.getLong returns 0 when ModuleId is absent. Later code calls the Web and Module
		// records directly, so the argument must resolve to both.
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		moduleId = getArguments().getLong("ModuleId");
		web = appContext.dataManager.getWeb(moduleId);
		module = appContext.dataManager.getModule(moduleId);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
		// Without this call the fragment gets no onCreateOptionsMenu or onPrepareOptionsMenu
		// callbacks, and the toolbar navigation items never appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The returned view is attached by the fragment manager; onViewCreated then finds the
		// WebView and progress bar inside it.
		return inflater.inflate(R.layout.web_toolbar, null);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// All setup up to the first load shares one try. An exception is logged, and the fragment
		// keeps whatever setup had finished, possibly with no content loaded.
		try {
			progressBar = view.findViewById(R.id.web_progress);
			// 100 matches the 0 to 100 progress range that ChromeClient.onProgressChanged feeds
			// into this bar.
			progressBar.setMax(100);

			webView = view.findViewById(R.id.web);

			// JavaScript and storage
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
				webView.getSettings().setDomStorageEnabled(true);
			}

			// Form data and passwords are not saved. Scripts may run but cannot open windows on
			// their own, and the user agent comes from the application context.
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setSavePassword(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webView.getSettings().setUserAgentString(appContext.userAgent);

			// Zoom
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);

			// Plugin
			webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			// With multiple windows unsupported, links that target a new window load in this same
			// WebView.
			webView.getSettings().setSupportMultipleWindows(false);

			webView.getSettings().setLoadWithOverviewMode(false);

			// Geolocation
			webView.getSettings().setGeolocationEnabled(false);

			// Hide Zoom Control
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				webView.getSettings().setDisplayZoomControls(false);
			}

			// WideView
			webView.getSettings().setUseWideViewPort(false);

			// Scrollbar
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			webView.setWebChromeClient(new ChromeClient((AppCompatActivity) getActivity()));
			webView.setWebViewClient(new PageClient());
			webView.setFocusableInTouchMode(true);
			webView.setFocusable(true);
			webView.setHorizontalScrollBarEnabled(false);

			// Gives the WebView focus on press or release so fields in the page can take keyboard
			// input. Returning false leaves the event for the WebView's own handling.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}

					return false;
				}
			});

			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// Handles responses the WebView does not display. Below Gingerbread the URL
					// goes to an ACTION_VIEW activity. Otherwise, if write permission is held, it
					// is queued with DownloadManager. If not, permission is requested with code
					// 123 and nothing is queued on this call.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
					} else {
						final String [] perm = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
						if (EasyPermissions.hasPermissions(getActivity(), perm)) {
							appContext.fileManager.prepareDownloadDirectory();
							DownloadManager dm = (DownloadManager) appContext
									.getSystemService(Context.DOWNLOAD_SERVICE);
							Request request = new DownloadManager.Request(
									Uri.parse(url));
							// getFileName gets null as its first argument and works from the URL
							// and MIME type. The same name becomes the destination, the
							// notification title and the toast text.
							String fileName = appContext.fileManager.getFileName(null, url, mimetype);
							request.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							} else {
								request.setShowRunningNotification(true);
							}
							// The Wi-Fi-only preference limits the download to Wi-Fi; otherwise
							// mobile data is allowed too. Roaming is disallowed in both cases.
							if (appContext.preferences.isWifiOnly()) {
								request.setAllowedNetworkTypes(Request.NETWORK_WIFI);
							} else {
								request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
							}

							request.setAllowedOverRoaming(false);
							request.setTitle(fileName);
							request.setDescription(url);
							request.setMimeType(mimetype);
							dm.enqueue(request);
							Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName,
									Toast.LENGTH_LONG).show();
						} else {
							EasyPermissions.requestPermissions(getActivity(),
							        123,
							        perm);
						}
					}
				}
			});

			// Page scripts reach JsBridge as the global object "WellaRen".
			webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");

			// Cookie setup has its own try, so a failure is logged without skipping the content
			// load below. Third-party cookies are allowed per WebView from API 21, where that
			// setting exists.
			try {
				CookieSyncManager.createInstance(getActivity());
				CookieManager cm = CookieManager.getInstance();
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
					cm.setAcceptThirdPartyCookies(webView, true);
				}
				CookieSyncManager.getInstance().sync();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// A saved state restores the WebView's history and page instead of loading the module
			// again, and hasError keeps its default of false.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				// Type "Link" means web.getData() is a URL, loaded with an Accept-Language header
				// from LocaleHelper. Any other type treats the data as an HTML string loaded under
				// baseUrl.
				if (web.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<>();
					extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
					webView.loadUrl(web.getData(), extraHeaders);
				} else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
				hasError = false;
			}

			// Tracks the module by GUID on each view creation, including restored ones, if no
			// earlier step threw.
			appContext.moduleTracker.track(module.getGuid());
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView along with the fragment. Below Honeycomb, WebView.onPause is not
		// public API, so it is looked up and invoked by reflection. A failure there only prints
		// the stack trace.
		if (webView != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				webView.onPause();
			} else {
				try {
					Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Clearing lastUrl lets the first link tapped after returning go through, even if it
		// matches the URL that left this screen.
		lastUrl = null;
		if (webView != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				webView.onResume();
			} else {
				try {
					Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The cast requires the host to be MainActivity. The Up button is enabled again on every
		// resume.
		ActionBar appActionBar = ((MainActivity)getActivity()).getSupportActionBar();
		appActionBar.setDisplayHomeAsUpEnabled(true);
		appActionBar.setHomeButtonEnabled(true);

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Back, Cancel and Forward act on the WebView directly, then invalidate the menu so
		// onPrepareOptionsMenu recomputes which items show.
		switch (item.getItemId()) {
		case R.id.menu_backward:
			webView.goBack();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_cancel:
			webView.stopLoading();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_forward:
			webView.goForward();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_refresh:

			// After an error, the current page is the generated error page. So the module's
			// original content is loaded again and hasError cleared. Without an error, a Link
			// module reloads the current page, and inline HTML is loaded again from web.getData().
			if (hasError) {
				if (web.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<>();
					extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
					webView.loadUrl(web.getData(), extraHeaders);
				} else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
				hasError = false;
			} else {
				if (web.getType().equals("Link")) {
					webView.reload();
				} else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
			}

			getActivity().supportInvalidateOptionsMenu();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.web_fragment_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Back and Forward show only when the WebView has history in that direction. A null
		// webView hides both.
		if (webView != null && webView.canGoBack()) {
			menu.findItem(R.id.menu_backward).setVisible(true);
		} else {
			menu.findItem(R.id.menu_backward).setVisible(false);
		}
		if (webView != null && webView.canGoForward()) {
			menu.findItem(R.id.menu_forward).setVisible(true);
		} else {
			menu.findItem(R.id.menu_forward).setVisible(false);
		}

		// Refresh shows while the page has settled with no redirect chain, and Cancel replaces it
		// during navigation. Example: a link tap runs onPageStarted, which sets isFirstPage to
		// false, so Cancel shows until onPageFinished sets it back to true.
		if (isFirstPage && !redirected) {
			menu.findItem(R.id.menu_cancel).setVisible(false);
			menu.findItem(R.id.menu_refresh).setVisible(true);
		} else {
			menu.findItem(R.id.menu_cancel).setVisible(true);
			menu.findItem(R.id.menu_refresh).setVisible(false);
		}

		MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
		MenuItem menuCancel = menu.findItem(R.id.menu_cancel);
		MenuItem menuForward = menu.findItem(R.id.menu_forward);
		MenuItem menuBack = menu.findItem(R.id.menu_backward);

		// Icons follow the current theme so they stay visible against a dark or light action bar.
		if (appContext.themeManager.getTheme() == ThemeManager.Theme.DARK) {
			menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			menuCancel.setIcon(R.drawable.holo_dark_navigation_cancel);
			menuForward.setIcon(R.drawable.holo_dark_navigation_forward);
			menuBack.setIcon(R.drawable.holo_dark_navigation_back);
		} else {
			menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			menuCancel.setIcon(R.drawable.holo_light_navigation_cancel);
			menuForward.setIcon(R.drawable.holo_light_navigation_forward);
			menuBack.setIcon(R.drawable.holo_light_navigation_back);
		}

		// Refresh's final visibility depends on module type alone. A Link module shows it and
		// inline HTML hides it, whatever the block above set.
		if (web.getType().equals("Link")) {
			menuRefresh.setVisible(true);
		} else {
			menuRefresh.setVisible(false);
		}

		super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// saveState writes the WebView's history into the bundle that onViewCreated later passes
		// to restoreState.
		webView.saveState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	@SuppressWarnings({ "deprecation", "resource" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 is the file chooser started by ChromeClient. UriHelper turns the picked
		// content URI into a file path, which is returned as a file URI. A cancelled pick or
		// missing data sends null, so the page's chooser ends without a file.
		if (requestCode == 1) {
			if (uploadMessage != null) {
				Uri result = null;
				if (intent != null && resultCode == Activity.RESULT_OK) {
					result = intent.getData();
				}

				if (result != null) {
					String filePath = UriHelper.getPath(getActivity(), result);
					File file = new File(filePath);
					Uri outUri = Uri.fromFile(file);
					uploadMessage.onReceiveValue(outUri);
				} else {
					uploadMessage.onReceiveValue(null);
				}
			}

			// Each callback that is set gets its own answer: a single URI for the older entry
			// points, or a one-element array for onShowFileChooser.
			if (uploadMessageLollipop != null) {
				Uri result = null;
				if (intent != null && resultCode == Activity.RESULT_OK) {
					result = intent.getData();
				}

				if (result != null) {
					String filePath = UriHelper.getPath(getActivity(), result);
					File file = new File(filePath);
					Uri outUri = Uri.fromFile(file);
					uploadMessageLollipop.onReceiveValue(new Uri[]{outUri});
				} else {
					uploadMessageLollipop.onReceiveValue(null);
				}
			}

			// Both callbacks are cleared after answering, so a later result cannot reach a stale
			// callback.
			uploadMessage = null;
			uploadMessageLollipop = null;
		}
	}

	/**
	 * Receives progress, title, video and file chooser events from the WebView. It writes the
	 * outer fragment's upload callback fields and drives its progressBar.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	final class ChromeClient extends WebChromeClient {
		private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		private ProgressBar progressView;
		private ApplicationContext appContext;
		private AppCompatActivity activity;

		public ChromeClient(AppCompatActivity activity) {
			this.activity = activity;
			// The application context from this activity is used later to build the video loading
			// ProgressBar.
			appContext = (ApplicationContext) this.activity.getApplicationContext();
		}

		/**
		 * The three openFileChooser overloads are not declared in WebChromeClient's public API;
		 * older WebView versions call them by name. Each ignores the accept type and capture hints
		 * and opens a chooser for any file type under request code 1.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(
				WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// Returning true tells the WebView that the callback was kept and will be answered in
			// onActivityResult. FileChooserParams is ignored, so every chooser accepts any type.
			uploadMessageLollipop = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
			return true;
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Created on first request and reused for later videos.
			if (progressView == null) {
				progressView = new ProgressBar(appContext);
			}
			return progressView;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Progress from 0 to 99 shows the bar at that value. At 100 the bar is hidden and
			// reset to 0, so the next load starts from empty.
			if (progress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			} else {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			try {
				// An empty title keeps the current action bar title. The try catches failures such
				// as a title arriving after the fragment has detached.
				if (!TextUtils.isEmpty(title)) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * Decides how each navigation is handled, replaces failed loads with a generated error page,
	 * and keeps isFirstPage and redirected in step with page start and finish.
	 */
	final class PageClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Shows the WebView's error description, then sets hasError so Refresh loads the
			// original content. Finally it builds a page from the localized not-found strings.
			Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
			hasError = true;
			String page = "<html><head><meta charset=\"utf-8\">"
					+ " <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">"
					+ " <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
					+ " <title>" + getString(R.string.page_not_found) + "</title>"
					+ " <style type=\"text/css\">"
					+ " body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif}"
					+ " .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;}"
					+ " .container{width:95%;vertical-align:middle;}"
					+ " div.material404 h1{color:#FFFFFF;font-size:1.75em;}"
					+ " div.material404 p{color:#FFFFFF;font-size:1.4em;}"
					+ " @media only screen and (min-width : 990px) {"
					+ " .container{width:80%;}"
					+ "div.material404 h1{color:#FFFFFF;font-size:3em;}"
					+ "div.material404 p{color:#FFFFFF;font-size:2.0em;}"
					+ " }"
					+ " </style> </head> <body>"
					+ " <center> <div class=\"container\"> ";

			page = page
					+ "<center><div class=\"material404\"><h1>"
					+ getString(R.string.page_not_found)
					+ "</h1>"
					+ " <br /> <p>"
					+ getString(R.string.page_not_found_desc)
					+ "<br></p>"
					+ "</div></center>";

			page = page + " <br />" + " </div> </center>"
					+ " </body> </html>";

			// Uses the outer webView field rather than the view parameter. Both are the same
			// WebView, because this client is set only on it.
			webView.loadDataWithBaseURL(baseUrl, page, "text/html", "UTF-8", "");
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The first navigation from a settled page only clears isFirstPage; a second one
			// before onPageFinished marks a redirect. Example: a tap sees isFirstPage true and
			// sets it to false. A server redirect then calls this again with isFirstPage false,
			// which sets redirected.
			if (!isFirstPage) {
				redirected = true;
			}
			isFirstPage = false;

			// These checks run before the lastUrl duplicate check, so they act on every call. A
			// URL ending in simple-loading.html is dropped. The RSS feed and the listed share and
			// comment-service URLs open in an external ACTION_VIEW activity.
			if (url.endsWith("simple-loading.html")) {
				return true;
			} else if (url.endsWith("/latest.rss")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (url.contains("//redirect.disqus.com")
					|| url.startsWith("https://www.facebook.com/sharer.php")
					|| url.startsWith("https://twitter.com/intent/tweet?url=")) {
				// Protocol-relative links get an explicit scheme
				String externalUrl = url.startsWith("//") ? "http:" + url : url;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
				startActivity(intent);
				return true;
			} else if (url.equals("http://disqus.com/")
					|| url.equals("http://disqus.com/account/")
					|| url.startsWith("http://docs.disqus.com/kb")) {
				String externalUrl = url.startsWith("//") ? "http:" + url : url;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
				startActivity(intent);
				return true;
			}

			if (url == null) {
				return false;
			}
			// The same URL twice in a row is swallowed, so a repeated navigation does not start a
			// second activity. onResume resets this.
			if (lastUrl != null && lastUrl.equals(url)) {
				return true;
			}
			lastUrl = url;

			try {
				// Store links go straight to an ACTION_VIEW activity.
				if (url != null && url.startsWith("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}

				try {
					// The length check keeps the ID non-empty. For example,
					// "wellaren.youtube:abc123" yields ID "abc123" and opens "vnd.youtube:abc123".
					if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {

						String videoID = url.substring("wellaren.youtube:".length());
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
						intent.putExtra("VIDEO_ID", videoID);
						startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				try {
					// Video links drop the prefix and open ExoMediaPlayerActivity with the rest as
					// the URL. Starting from the application context requires
					// FLAG_ACTIVITY_NEW_TASK.
					if (url.startsWith("wellaren.video:")) {
						String videoUrl = url.replace("wellaren.video:", "");
						Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
						intent.putExtra("URL", videoUrl);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					// A failure still returns true, so the link is not loaded in the WebView
					// either. The audio branch below does the same.
					return true;
				}

				try {
					// Audio links pass the URL as both source arguments to the shared media
					// player, mark it as audio and open MediaPlayerActivity.
					if (url.startsWith("wellaren.audio:")) {
						String audioUrl = url.replace("wellaren.audio:", "");
						appContext.mediaPlayer.setSource(audioUrl, audioUrl);
						appContext.mediaPlayer.setVideo(false);
						Intent intent = new Intent(
								getActivity(),
								MediaPlayerActivity.class);
						startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return true;
				}

				try {
					if (url.startsWith(baseUrl)) {
						Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url.replace(baseUrl, "http://"));
						getActivity().startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				try {
					if (url.startsWith("wtai://wp/")
							&& url.startsWith("wtai://wp/mc;")) {
						Intent intent = new Intent(
								Intent.ACTION_VIEW, Uri
								.parse("tel:"
										+ url.substring("wtai://wp/mc;"
										.length())));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return false;
				}

				try {
					if (url.startsWith("tel:")) {
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return false;
				}

				// about: URLs are left for the WebView to load itself.
				if (url.startsWith("about:")) {
					return false;
				}

				if (url.startsWith("mailto:")) {
					// mailto: links go to an ACTION_SENDTO activity, which receives the full URL.
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(i);
					return true;
				}

				// During a redirect chain, the URL is loaded here with the Accept-Language header
				// instead of taking the branches below, so each hop keeps the header. If this load
				// throws, the checks below still run.
				if (redirected) {
					try {
						Map<String, String> extraHeaders = new HashMap<>();
						extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
						view.loadUrl(url, extraHeaders);
						return true;
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}

				// Other schemes are parsed as intent URIs. A parse failure returns false and
				// leaves the URL to the WebView.
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					// If this is not a link we can deal with
					Intent intent;
					try {
						intent = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException ex) {
						Log.w("Browser",
								"Bad URI " + url + ": " + ex.getMessage());
						return false;
					}

					// check whether an installed application can handle this
					// intent
					// without a generic or/and another browser
					try {
						// When no activity resolves and the intent names a package, a store search
						// for that package opens instead. With no package, the launch attempt
						// below still runs.
						if (appContext.getPackageManager().resolveActivity(intent,
								0) == null) {
							// if it cannot then try to find the package on
							// market

							String packagename = intent.getPackage();
							if (packagename != null) {
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://search?q=pname:"
												+ packagename));
								marketIntent
										.addCategory(Intent.CATEGORY_BROWSABLE);
								marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appContext.startActivity(marketIntent);
								return true;
							}
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
						return false;
					}
					// The BROWSABLE category, a cleared component and a cleared selector limit the
					// launch to activities that accept links from a browser.
					if (intent != null) {
						// Let only browsable activities handle the intent
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
					}

					try {
						// With request code -1 nothing comes back. The call returns false when
						// this activity is the one that would handle the intent. A false result or
						// ActivityNotFoundException falls through to the ACTION_VIEW attempt at
						// the end.
						if (getActivity().startActivityIfNeeded(intent, -1)) {
							return true;
						}
					} catch (ActivityNotFoundException ex) {
						// Nothing can handle it.
						ErrorLogger.log(ex);
					}
				} else {

					// http and https links are sorted by the MIME type MimeHelper gives for the
					// URL. Video, audio and image types open WebActionActivity. Example:
					// application/pdf is downloaded as in the download listener, while
					// application/xhtml+xml or a null type opens WebBrowserActivity.
					String mimeType = MimeHelper.getMimeType(url);

					if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))) {
						Intent intent = new Intent(getActivity(), WebActionActivity.class);
						intent.putExtra("URL", url);
						getActivity().startActivity(intent);
					} else if (mimeType == null ||
							!mimeType.contains("application") ||
							mimeType.contains("xhtml") ||
							Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						// Open in the in-app browser
						Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url);
						getActivity().startActivity(intent);
					} else {
						final String[]  perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
						if (EasyPermissions.hasPermissions(getActivity(), perm)) {
							appContext.fileManager.prepareDownloadDirectory();
							DownloadManager dm = (DownloadManager) getActivity()
									.getSystemService(Context.DOWNLOAD_SERVICE);
							Request request = new DownloadManager.Request(
									Uri.parse(url));
							String fileName = appContext.fileManager.getFileName(null, url, mimeType);
							request.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							} else {
								request.setShowRunningNotification(true);
							}
							if (appContext.preferences.isWifiOnly()) {
								request.setAllowedNetworkTypes(Request.NETWORK_WIFI);
							} else {
								request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
							}

							request.setAllowedOverRoaming(false);
							request.setTitle(fileName);
							request.setDescription(url);
							request.setMimeType(mimeType);
							dm.enqueue(request);
							Toast.makeText(
									appContext,
									getString(R.string.downloading) + ": " + fileName,
									Toast.LENGTH_LONG).show();
						} else {
							EasyPermissions.requestPermissions(getActivity(),
									123,
									perm);
						}
					}

					// Every http or https link that reaches this branch returns true, so none of
					// them loads inside this WebView.
					return true;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// if all else fails open in a browser
			try {
				// Reached when an earlier step threw or an intent launch returned false. If this
				// launch fails, false lets the WebView load the URL itself.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getActivity().startActivity(intent);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}

			return true;
		}

		/**
		 * Loads the module's original content the same way onViewCreated does. Errors are only
		 * logged.
		 */
		private void reloadContent(WebView view) {
			try {
				if (web.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<>();
					extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
					view.loadUrl(web.getData(), extraHeaders);
				} else {
					view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Any page start counts as leaving the settled page, so the menu switches to Cancel
			// until onPageFinished.
			isFirstPage = false;

			if (getActivity() != null) {
				getActivity().supportInvalidateOptionsMenu();
			}

			if (url.equals(baseUrl)) {
				// The base page needs no further handling
			} else if (url.startsWith("http://comment")) {
				reloadContent(view);
			} else if (url.startsWith("http://disqus.com/_ax/google/complete/") ||
					url.startsWith("http://disqus.com/_ax/facebook/complete/") ) {
				super.onPageStarted(view, url, favicon);
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Without a redirect, a finished load marks the WebView as back on a settled first
			// page. That shows Refresh instead of Cancel in onPrepareOptionsMenu.
			if (!redirected) {
				isFirstPage = true;
			}

			// After a redirect chain the flag is cleared and the page settles as well. Either way
			// the menu is rebuilt.
			if (!isFirstPage || redirected) {
				redirected = false;
				isFirstPage = true;
			}
			if (getActivity() != null) {
				getActivity().supportInvalidateOptionsMenu();
			}

			// At the logout page all cookies are cleared. The module content is then reloaded and
			// history cleared, so Back cannot return to the signed-in pages.
			if (url.startsWith("http://disqus.com/logout")) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				reloadContent(view);
				webView.clearHistory();
			} else if (url.startsWith("http://disqus.com/next/login-success/") ||
					url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
				// After the login-success or completion pages, the module content is loaded again
				// and the earlier history dropped.
				reloadContent(view);
				webView.clearHistory();
			}
		}
	}

	public final class JsBridge {
		Context context;

		@JavascriptInterface
		public void showToast(String message) {
			// The toast uses the activity captured when the bridge was built, with the page's text
			// as given.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public String getDisplayTheme() {
			// Returns the current theme's primary background color, so page scripts can match the
			// app's theme.
			return appContext.themeManager.themeStyle.PrimaryBgColor;
		}

		/**
		 * The context is the fragment's activity at the time onViewCreated ran.
		 */
		JsBridge(Context context) {
			this.context = context;
		}
	}


}
