/*
 * Handles WebView chrome events for a hybrid page: JavaScript dialogs, the prompt channel into
 * native code, geolocation consent, fullscreen video and file choosing. onJsPrompt is the bridge
 * entry: resolveLongString expands messages whose payload was parked in caches, the page's JS
 * bridge handles the call, and its answer returns to JavaScript as the prompt value.
 * onShowCustomView and onHideCustomView form a pair sharing customView, customViewContainer,
 * customViewCallback and savedVisibility. Show hides the title bar and turns landscape; hide
 * restores the title bar and turns portrait.
 */
package app.webview.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quaralia.ejs.api.StorageApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.config.AppConfig;
import app.core.common.framework.task.TaskRunner;
import app.ejs.control.WebLoaderControl;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class WebChromeBridge extends WebChromeClient {

	public FrameLayout customViewContainer; // 全屏时放置视频内容的FrameLayout

	/**
	 * The fullscreen view now shown, or null; while it is set, a further show request is refused.
	 */
	public View customView;

	public WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * Title bar visibility captured in onShowCustomView and restored in onHideCustomView.
	 */
	public int savedVisibility = View.GONE;

	public WebViewHost host;

	public TaskRunner taskRunner;

	/**
	 * Read from the host's bridge context in the constructor, so that context must already exist
	 * when this object is built.
	 */
	public final BaseView pageControl;

	/**
	 * Static, so it is shared by every instance; set true whenever a fullscreen view is shown.
	 */
	public static boolean customViewActive = false;

	public WebChromeBridge(WebViewHost host) {
		this.host = host;
		this.pageControl = host.getBridgeContext().getPageControl();
	}

	/**
	 * Messages without the prefix are returned unchanged. For a prefixed message, the text after
	 * "veryLongString?" is parsed as JSON mapping names to string lists, and the values stored
	 * under the "storageKey" list are joined in list order. Example: {"storageKey":["k1","k2"]}
	 * with cached "ab" and "cd" yields "abcd". Any parse or lookup error returns the original
	 * message.
	 */
	public final String resolveLongString(String message) {
		String callingJsStr = message;
		// 超长字符串：按 storageKey 从缓存中取出并拼接
		if (message.startsWith("EpointJSBridge://veryLongString")) {
			// 15 is the length of "veryLongString?", so the substring starts just after the
			// question mark.
			String ckey = message.substring(message.indexOf("veryLongString?") + 15);
			try {
				com.google.gson.Gson gson = new com.google.gson.Gson();
				Type mapType = new TypeToken<Map<String, List<String>>>() {
				}.getType();
				Map<String, List<String>> paramMap = gson.fromJson(ckey, mapType);
				if (paramMap.containsKey("storageKey")) {
					StringBuilder jsonStr = new StringBuilder();
					final List<String> keys = paramMap.get("storageKey");
					if (keys != null) {
						for (String s : keys) {
							// remove makes each in-memory entry single use.
							String value = StorageApi.longCacheMap.remove(s);
							if (value != null)
								jsonStr.append(value);
						}
						//如果从StorageApi缓存map里没有取到
						if (jsonStr.toString().isEmpty()) {
							for (String key : keys) {
								String value = AppConfig.getString("ejs_" + key);
								if (value != null)
									jsonStr.append(value);
							}

						}
					}
					if (taskRunner == null) {
						taskRunner = new TaskRunner();
					}
					// The persisted copies are deleted in the background whichever source supplied
					// the text.
					taskRunner.execute(new Callable() {
						@Override
						public Object call() throws Exception {
							//最后再统一删除缓存
							for(String key : keys){
								AppConfig.remove("ejs_" + key);
							}
							return null;
						}
					},null);
					callingJsStr = jsonStr.toString();
				}
			} catch (Exception e) {
			}
		}
		return callingJsStr;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
		final String origin = s;
		final GeolocationPermissions.Callback permissionCallback = callback;
		Context context = pageControl.getRootLayout().getContext();
		// Allow grants this origin permission without retaining it (third argument false); Deny
		// refuses it the same way.
		DialogUtil.showConfirmDialog(context, null, origin + " 请求获取您的位置信息，是否允许？", false,
				"允许", "拒绝",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						permissionCallback.invoke(origin, true, false);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						permissionCallback.invoke(origin, false, false);
					}
				});
		super.onGeolocationPermissionsShowPrompt(s, callback);
	}

	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		if (customView == null) {
			return;
		}
		// The view is detached and the container hidden before the callback is told; exceptions
		// from the callback are ignored so the title bar and orientation are still restored.
		customView.setVisibility(View.GONE);
		customViewContainer.removeView(customView);
		customView = null;
		customViewContainer.setVisibility(View.GONE);
		try{
			customViewCallback.onCustomViewHidden();
		}catch (Exception e){

		}
		pageControl.getTitleBar().getRootView().setVisibility(savedVisibility);
		Activity activity;
		Context context = customViewContainer.getContext();
		if(context instanceof Activity){
			activity = (Activity) context;
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Returning true keeps the WebView from showing its own dialog. The JsResult is completed by
	 * the OK button or by cancelling the dialog, either of which unblocks the script.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		//处理alert警告框
		DialogUtil.showAlert(view.getContext(), null, message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 返回javaScript框中按钮的点击状态;
						result.confirm();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		//可处理确认对话框confirm；返回true表示表示本次请求已经被处理，否则会执行默认动作，所以一般返回true
		DialogUtil.showConfirmDialog(view.getContext(), null, message,false,
				"确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 返回javaScript框中按钮的点击状态;
						result.confirm();

					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Every prompt is handled as a bridge call and never shown as a dialog.
		String callingJsStr = resolveLongString(message);

		if (host.getBridgeContext().getWebloaderControl() != null) {
			String returnStr = host.getBridgeContext().getWebloaderControl().getJsBridge().callJava(host.getBridgeContext(), callingJsStr);
			// The string from callJava becomes the return value of the page's prompt call.
			result.confirm(returnStr);
			return true;
		}
		// Without a web loader control, the page is replaced by WebLoaderControl.FALLBACK_URL and
		// the prompt is completed with no value, so the script is not left waiting.
		host.getBridgeContext().getEjsWebView().loadUrl(WebLoaderControl.FALLBACK_URL);
		result.confirm();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
		host.onProgressChanged(view, progress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// The title is reported with the WebView's current URL.
		host.onReceivedTitle(view.getUrl(), title);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		customViewActive = true;
		// The container is created on the first fullscreen request, added over the root layout at
		// full size, and reused afterwards.
		if (customViewContainer == null) {
			View containerView = pageControl.getRootLayout();
			if (containerView instanceof ViewGroup) {
				customViewContainer = new FrameLayout(containerView.getContext());
				ViewGroup parent = (ViewGroup) containerView;
				parent.addView(customViewContainer,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
		if (customView != null) {
			// A view already showing means this request is refused straight away by reporting it
			// hidden.
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customView.setVisibility(View.VISIBLE);
		customViewCallback = callback;

		customViewContainer.addView(customView);
		customViewContainer.setVisibility(View.VISIBLE);
		customViewContainer.bringToFront();// 将视图放在最前面
		View titleView = pageControl.getTitleBar().getRootView();
		// Saved before the title bar is hidden, so onHideCustomView restores the same state.
		savedVisibility = titleView.getVisibility();
		Activity activity;
		Context context = customViewContainer.getContext();
		titleView.setVisibility(View.GONE);
		if(context instanceof Activity){
			activity = (Activity) context;
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	}

	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// Returning true tells the WebView the chooser is handled, so filePathCallback belongs to
		// the host's handler from here on.
		host.getFileChooser().openFileChooser(webView,filePathCallback,fileChooserParams);
		return true;
	}
}
