/*
 * Base class for every screen. In onCreate it joins the AppManager stack, takes the shared Volley
 * queue, builds the dialog helpers and a loading dialog, and registers with EventBus when a
 * subclass declares @Subscribe methods. Requests go through request, which posts to Urls.HOST,
 * unwraps the status envelope and posts a Message to a Handler, using the caller's type as what.
 * When the server reports an expired session, the failed call is parked in task and taskTarget,
 * baseLogin signs in again, and loginHandler replays the call. Helpers for uploads, full-URL GETs,
 * sharing and payment sit alongside.
 */
package com.elvalia.yiban.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MultipartRequest;
import com.android.volley.toolbox.StringRequest;
import com.elvalia.yiban.activity.MainActivity;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.app.AppManager;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.utils.DialogUtils;
import com.elvalia.yiban.utils.PopUtils;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.ShareAction;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Set in onCreate, so subclasses can use it only after calling super.onCreate.
	 */
	public AppContext application;
	private RequestQueue mRequestQueue;
	/**
	 * Default target for getStringVolley and uploadImage, which read it when the call is made, and
	 * for getStringVolleyOther, which reads it only when the reply arrives.
	 */
	public MyHandler requestHandler;
	public ProgressDialog loadingDialog;
	public DialogUtils mDialogUtils;
	public PopUtils mPopUtils;
	private MyHandler loginHandler;
	/**
	 * Only one call can wait for a replay: a second expired-session reply that arrives before the
	 * re-login answers overwrites both fields.
	 */
	private Task task;
	private Handler taskTarget;
	private boolean eventBus;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(this);
		mRequestQueue = VolleyUtil.mRequestQueue;
		mDialogUtils = new DialogUtils(this, application);
		mPopUtils = new PopUtils(this, application);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("加载中...");
		loginHandler = new MyHandler(this){
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
					case TaskType.LOGIN_LOGIN:
						Login login = Login.getLogin((String)msg.obj);
						Log.v("login1",login.toString());
						application.saveLoginInfo(login);
						SPUtils.put(application, "login", true);
						MainActivity.login_flag = 1;
						// re-run the request that failed because the session had expired
						if(task != null){
							// The replay uses the values stored with the expired-session reply,
							// where object_type was raised to at least 0. On the repeat, an empty
							// data array is therefore not reported as TaskType.NULL, and a network
							// failure is only logged.
							request(task.getUrl(),task.getParams(),task.getType(),task.getObject_type(),taskTarget);
							// Cleared so that a later login reply does not replay the same call
							// again.
							task = null;
						}
						break;
				}
			}
		};
		// an activity with @Subscribe methods receives events while it exists
		for (Class<?> c = getClass(); c != BaseActivity.class && !eventBus; c = c.getSuperclass()) {
			// Only methods declared in subclasses of BaseActivity are checked, from the runtime
			// class upward, and the loop stops at the first annotated one; registering and
			// unregistering both depend on this one flag.
			for (Method method : c.getDeclaredMethods()) {
				if (method.isAnnotationPresent(Subscribe.class)) {
					eventBus = true;
					break;
				}
			}
		}
		if (eventBus) {
			EventBus.getDefault().register(this);
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		if (eventBus) {
			EventBus.getDefault().unregister(this);
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		AppManager.getAppManager().removeActivity(this);
	}

	/**
	 * 对话框、分享等操作的回调，由子类按tag处理
	 */
	public void refresh(Object... param) {
	}

	public void showLoadingDialog() {
		// Does nothing when the activity is finishing or the dialog is already up, so repeated
		// calls show a single dialog.
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void baseLogin(){
		Map<String, String> params = new HashMap<>();
		params.put("name",(String) SPUtils.get(application,"login_name",""));
		params.put("pwd",(String) SPUtils.get(application,"login_password",""));
		params.put("token",UmengRegistrar.getRegistrationId(application));
		// Uses the name and password saved under login_name and login_password, plus the push
		// registration id. object_type -1 lets a network failure here reach the waiting screen
		// through the check in onErrorResponse.
		request("login/login", params, TaskType.LOGIN_LOGIN, -1, loginHandler);
	}

	public void getStringVolley(final String url, final Map<String, String> params, final int type){
		request(url, params, type, -1, requestHandler);
	}

	public void getStringVolley(final String url, final Map<String, String> params, final int type, final int object_type){
		request(url, params, type, object_type, requestHandler);
	}

	/**
	 * POST Urls.HOST + url; the reply goes to target (this activity's or a fragment's requestHandler).
	 * status 0: "data" as an object (object_type -1, the 3-argument form, where "data":[] gives
	 * TaskType.NULL; or 0) or as an array (1). status 1: TaskType.ERROR with "code    msg"; code 0001
	 * (the session is gone): log in again with the saved name and password, then repeat the call.
	 */
	public void request(final String url, final Map<String, String> params, final int type, final int object_type, final Handler target){
		Log.i("url",Urls.HOST+url);
		Log.i("params",params.toString());
		StringRequest stringRequest = new StringRequest(Request.Method.POST,Urls.HOST+url,
				new Response.Listener<String>() {
					@Override public void onResponse(String response) {
						Log.i("response",response);
						try {
							Message msg = new Message();
							JSONObject object = new JSONObject(response);
							switch (object.getInt("status")){
								case 0:
									// A plain text match on the raw reply, so only the exact form
									// "data":[] with no spaces is caught.
									if(object_type == -1 && response.contains("\"data\":[]")){
										msg.what = TaskType.NULL;
										target.sendMessage(msg);
										return;
									}
									// object_type 1 reads an array and 0 or -1 reads an object; a
									// larger value leaves obj null but still sends what = type.
									if(object_type == 1){
										msg.obj = object.getJSONArray("data").toString();
									}else if(object_type <= 0){
										msg.obj = object.getJSONObject("data").toString();
									}
									msg.what = type;
									break;
								case 1:
									if(object.getString("code").equals("0001")){
										SPUtils.put(application,"login",false);
										// With no saved name nothing can sign in again, so only
										// MainActivity.login_flag is set, for MainActivity to act
										// on.
										if(SPUtils.get(application,"login_name","").equals("")){
											MainActivity.login_flag = object_type == -1 ? 2 : 1;
										} else {
											// taskTarget is where the replayed reply, or a failed
											// re-login, will be sent.
											task = new Task(url,params,type,Math.max(object_type, 0));
											taskTarget = target;
											baseLogin();
										}
									} else if(object.getString("code").equals("0111")){
									} else {
										// The text is the code, four spaces, then msg.
										msg.obj = object.getString("code")+"    "+object.getString("msg");
										msg.what = TaskType.ERROR;
									}
									break;
							}
							// Reached for every status. Where no branch set them, as on the
							// expired-session path or for a status other than 0 or 1, what stays 0
							// and obj stays null.
							target.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not JSON, or that lacks a field read above, ends
							// here as TaskType.ERROR with a fixed message.
							target.sendMessage(target.obtainMessage(TaskType.ERROR, "数据异常"));
						}
					}
				},
				new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						// Only calls made with -1 report network failures; for the others the
						// failure is logged and the target hears nothing.
						if(object_type != -1){
							Log.i("VolleyRequestError", String.valueOf(error.getMessage()));
							return;
						}
						Message msg = new Message();
						msg.obj = "网络异常";
						msg.what = TaskType.ERROR;
						// a failed re-login is told to the screen whose call it was repeating
						(target == loginHandler ? taskTarget : target).sendMessage(msg);
					}
				}){
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				return application.getHeader();
			}
			@Override protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
			@Override protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Runs on every reply before the listener, so the newest session cookie is already
				// stored when a handler sends its next request.
				saveCookie(response);
				return super.parseNetworkResponse(response);
			}
		};
		mRequestQueue.add(stringRequest);
	}

	/**
	 * 请求完整地址（第三方接口），原样返回应答
	 */
	public void getStringVolleyOther(String url, Map<String, String> params, final int type){
		// Sent as a GET to the URL exactly as given, without Urls.HOST, the status parsing or the
		// saved cookie; the raw body goes to requestHandler.
		Log.i("url",url);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,url,
				new Response.Listener<String>() {
					@Override public void onResponse(String response) {
						Log.i("response",response);
						Message msg = new Message();
						msg.obj = response;
						msg.what = type;
						requestHandler.sendMessage(msg);
					}
				},
				new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						Message msg = new Message();
						msg.obj = "网络异常";
						msg.what = TaskType.ERROR;
						requestHandler.sendMessage(msg);
					}
				});
		mRequestQueue.add(stringRequest);
	}

	public void uploadImage(String url, String fileName, File file, HashMap<String, String> map, final int type) {
		upload(url, fileName, file, map, type, requestHandler);
	}

	/**
	 * multipart POST of one file; the uploaded FileImage (or TaskType.TIMEOUT / ERROR) goes to target
	 */
	public void upload(String url, String fileName, File file, HashMap<String, String> map, final int type, final Handler target) {
		// Any network failure is reported as TaskType.TIMEOUT, not ERROR. Unlike request, this
		// method triggers no re-login and saves no cookie, and on success obj carries a parsed
		// FileImage rather than a string.
		MultipartRequest multipartRequest = new MultipartRequest(Urls.HOST + url,
				new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						Log.v("uploadImage","error");
						Message msg = new Message();
						msg.what = TaskType.TIMEOUT;
						target.sendMessage(msg);
					}
				}, new Response.Listener<String>() {
			@Override public void onResponse(String response) {
				Log.i("response", response);
				try {
					Message msg = new Message();
					JSONObject object = new JSONObject(response);
					switch (object.getInt("status")){
						case 0:
							msg.obj = FileImage.getImage(object.getJSONObject("data").toString());
							msg.what = type;
							break;
						case 1:
							msg.obj = object.getString("code")+"    "+object.getString("msg");
							msg.what = TaskType.ERROR;
							break;
					}
					target.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					target.sendMessage(target.obtainMessage(TaskType.ERROR, "数据异常"));
				}
			}
		}, fileName, file, map) {
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				return application.getHeader();
			}
		};
		mRequestQueue.add(multipartRequest);
	}

	private void saveCookie(NetworkResponse response) {
		// Keeps only the text before the first ';', which is the name=value pair, and drops the
		// attributes: "sid=a; Path=/" is stored as "sid=a".
		String cookie = response.headers.get("Set-Cookie");
		if(cookie != null){
			Log.i("cookies",cookie);
			String[] cookies = cookie.split(";");
			SPUtils.put(application, "cookie", cookies[0]);
		}
	}

	/**
	 * 友盟分享：标题、内容、图片、链接
	 */
	public void shareUm(String title, String text, UMImage image, String url) {
		// Offers four platforms, and umShareListener shows the outcome as a toast.
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ)
				.withTitle(title)
				.withText(text)
				.withMedia(image)
				.withTargetUrl(url)
				.setCallback(umShareListener)
				.open();
	}

	/**
	 * 微信支付：res 为服务器下单后返回的订单信息，支付结果由 wxapi.WXPayEntryActivity 收到
	 */
	public void startWeixinPay(String res) {
		PayReq req = new PayReq();
		req.prepayId = res;
		WXAPIFactory.createWXAPI(this, null).sendReq(req);
	}

	private UMShareListener umShareListener = new UMShareListener() {
		@Override public void onResult(SHARE_MEDIA platform) {
			ToastUtil.showShort(application, "分享成功");
		}
		@Override public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtil.showShort(application, "分享失败");
		}
		@Override public void onCancel(SHARE_MEDIA platform) {
			ToastUtil.showShort(application, "分享取消");
		}
	};

	public static class MyHandler extends Handler {
		/**
		 * Holds the activity through a weak reference, so messages still queued after the screen
		 * closes do not keep it alive; subclasses override handleMessage to act on replies.
		 */
		private final WeakReference<BaseActivity> mActivity;

		public MyHandler(BaseActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = mActivity.get();
		}
	}
}
